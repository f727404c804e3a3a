package com.valsafen.android.core.player.track;

/**
 * Bridge object is responsible for providing quality entity on JavaScript implementation.
 */
public interface QualityBridge {
    String getCodecs();
    int getId();
    String getName();
    String getLabel();
    int getBandwidth();
    int getAverageBandwidth();
    boolean getAvailable();
    /**
     * The listener receives the quality itself on update, so one listener can serve several
     * qualities.
     */
    void setEventsListener(QualityBridge.EventsListener eventsListener);

    interface EventsListener {
        void onUpdateQualityEvent(QualityBridge quality);
    }
}
