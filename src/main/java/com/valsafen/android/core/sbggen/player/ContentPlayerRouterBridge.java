/*
 * Routes every ContentPlayer call into the JavaScript player in player.bundle.js through the
 * NativeScript runtime. The constructor binds this instance to its JavaScript counterpart. Each
 * method then boxes its arguments into an Object array and calls callJSMethod with the JavaScript
 * method name and the expected return class, casting the result back. No state is kept in Java, so
 * every getter reflects whatever the JavaScript side returns at call time.
 */
package com.valsafen.android.core.sbggen.player;

import com.valsafen.android.core.player.ContentPlayer;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.tns.JavaScriptImplementation;
import com.tns.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class ContentPlayerRouterBridge implements ContentPlayer, NativeScriptHashCodeProvider {

    /**
     * Binds this instance to its JavaScript implementation as soon as it is built, before any of
     * the methods below dispatch through callJSMethod.
     */
    public ContentPlayerRouterBridge() {
        com.tns.Runtime.initInstance(this);
    }

    /**
     * The method name string must match a function on the JavaScript object; renaming the Java
     * method alone does not change which function is called. The callback is handed over as is,
     * and since the call returns void, any outcome reaches the caller only through it.
     */
    @Override
    public void play(com.valsafen.android.core.player.Callback arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "play", void.class, args);
    }

    /**
     * Takes no arguments, so an empty array is sent; the call returns once callJSMethod does.
     */
    @Override
    public void pause() {
        Object[] args = new Object[] { };
        com.tns.Runtime.callJSMethod(this, "pause", void.class, args);
    }

    @Override
    public void reset(com.valsafen.android.core.player.Callback arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "reset", void.class, args);
    }

    @Override
    public void destroy(com.valsafen.android.core.player.Callback arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "destroy", void.class, args);
    }

    /**
     * The returned object is cast to SurfaceUser; a JavaScript value of another type would make
     * the cast throw ClassCastException.
     */
    @Override
    public com.valsafen.mediacodec.bridge.SurfaceUser getSurfaceUser() {
        return (com.valsafen.mediacodec.bridge.SurfaceUser)com.tns.Runtime.callJSMethod(this, "getSurfaceUser", com.valsafen.mediacodec.bridge.SurfaceUser.class, new Object[] { });
    }

    /**
     * Uses the boxed Long so a null from JavaScript passes through as null, unlike the primitive
     * getters below.
     */
    @Override
    public Long getCurrentProgramDateTime() {
        return (Long)com.tns.Runtime.callJSMethod(this, "getCurrentProgramDateTime", Long.class, new Object[] { });
    }

    /**
     * The primitive long is autoboxed to Long when placed in the argument array.
     */
    @Override
    public void setCurrentProgramDateTime(long arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setCurrentProgramDateTime", void.class, args);
    }

    /**
     * The listener is passed to JavaScript as a Java object; event delivery depends on the
     * JavaScript side calling its methods.
     */
    @Override
    public void setEventsListener(com.valsafen.android.core.player.ContentPlayer.EventsListener arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
    }

    @Override
    public MediaTrackListBridge getAudioTracks() {
        return (MediaTrackListBridge)com.tns.Runtime.callJSMethod(this, "getAudioTracks", MediaTrackListBridge.class, new Object[] { });
    }

    @Override
    public MediaTrackListBridge getVideoTracks() {
        return (MediaTrackListBridge)com.tns.Runtime.callJSMethod(this, "getVideoTracks", MediaTrackListBridge.class, new Object[] { });
    }

    @Override
    public TextTrackListBridge getTextTracks() {
        return (TextTrackListBridge)com.tns.Runtime.callJSMethod(this, "getTextTracks", TextTrackListBridge.class, new Object[] { });
    }

    @Override
    public AbrControllerBridge getAbr() {
        return (AbrControllerBridge)com.tns.Runtime.callJSMethod(this, "getAbr", AbrControllerBridge.class, new Object[] { });
    }

    @Override
    public String getPreload() {
        return (String)com.tns.Runtime.callJSMethod(this, "getPreload", String.class, new Object[] { });
    }

    @Override
    public void setPreload(String arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setPreload", void.class, args);
    }

    @Override
    public TimeRanges getBuffered() {
        return (TimeRanges)com.tns.Runtime.callJSMethod(this, "getBuffered", TimeRanges.class, new Object[] { });
    }

    /**
     * The source string and callback are passed positionally, so their order in the array is the
     * order the JavaScript function receives them.
     */
    @Override
    public void setSource(String arg0, com.valsafen.android.core.player.Callback arg1) {
        Object[] args = new Object[] { arg0, arg1 };
        com.tns.Runtime.callJSMethod(this, "setSource", void.class, args);
    }

    /**
     * The Object result is unboxed to double, so a null return from JavaScript would throw
     * NullPointerException here; the same holds for every primitive getter.
     */
    @Override
    public double getDuration() {
        Object[] args = new Object[] { };
        return (double)com.tns.Runtime.callJSMethod(this, "getDuration", double.class, args);
    }

    @Override
    public TimeRanges getPlayed() {
        return (TimeRanges)com.tns.Runtime.callJSMethod(this, "getPlayed", TimeRanges.class, new Object[] { });
    }

    @Override
    public TimeRanges getSeekable() {
        return (TimeRanges)com.tns.Runtime.callJSMethod(this, "getSeekable", TimeRanges.class, new Object[] { });
    }

    @Override
    public boolean isPaused() {
        Object[] args = new Object[] { };
        return (boolean)com.tns.Runtime.callJSMethod(this, "isPaused", boolean.class, args);
    }

    @Override
    public double getCurrentTime() {
        Object[] args = new Object[] { };
        return (double)com.tns.Runtime.callJSMethod(this, "getCurrentTime", double.class, args);
    }

    /**
     * The double is boxed to Double for the argument array, as are the other primitive setter
     * arguments.
     */
    @Override
    public void setCurrentTime(double arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setCurrentTime", void.class, args);
    }

    @Override
    public boolean isSeeking() {
        Object[] args = new Object[] { };
        return (boolean)com.tns.Runtime.callJSMethod(this, "isSeeking", boolean.class, args);
    }

    @Override
    public double getPlaybackRate() {
        Object[] args = new Object[] { };
        return (double)com.tns.Runtime.callJSMethod(this, "getPlaybackRate", double.class, args);
    }

    @Override
    public void setPlaybackRate(double arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setPlaybackRate", void.class, args);
    }

    @Override
    public boolean isEnded() {
        Object[] args = new Object[] { };
        return (boolean)com.tns.Runtime.callJSMethod(this, "isEnded", boolean.class, args);
    }

    @Override
    public double getVolume() {
        Object[] args = new Object[] { };
        return (double)com.tns.Runtime.callJSMethod(this, "getVolume", double.class, args);
    }

    @Override
    public void setVolume(double arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setVolume", void.class, args);
    }

    @Override
    public boolean isMuted() {
        Object[] args = new Object[] { };
        return (boolean)com.tns.Runtime.callJSMethod(this, "isMuted", boolean.class, args);
    }

    @Override
    public void setMuted(boolean arg0) {
        Object[] args = new Object[] { arg0 };
        com.tns.Runtime.callJSMethod(this, "setMuted", void.class, args);
    }

    /**
     * The ready state comes back as an int chosen by the JavaScript player; Java does no range
     * check.
     */
    @Override
    public int getReadyState() {
        Object[] args = new Object[] { };
        return (int)com.tns.Runtime.callJSMethod(this, "getReadyState", int.class, args);
    }

    @Override
    public int getVideoWidth() {
        Object[] args = new Object[] { };
        return (int)com.tns.Runtime.callJSMethod(this, "getVideoWidth", int.class, args);
    }

    @Override
    public int getVideoHeight() {
        Object[] args = new Object[] { };
        return (int)com.tns.Runtime.callJSMethod(this, "getVideoHeight", int.class, args);
    }

    /**
     * Both objects are passed by reference to the JavaScript side in a single argument array.
     */
    @Override
    public void initJs(PlayerConfiguration arg0, MediaPlayerContainer arg1) {
        Object[] args = new Object[] { arg0, arg1 };
        com.tns.Runtime.callJSMethod(this, "initJs", void.class, args);
    }

    /**
     * Calls Object.equals, since this class extends Object directly, so comparison is by identity;
     * this satisfies NativeScriptHashCodeProvider.
     */
    @Override
    public boolean equals__super(java.lang.Object other) {
        return super.equals(other);
    }

    /**
     * Likewise returns Object's identity hash code.
     */
    @Override
    public int hashCode__super() {
        return super.hashCode();
    }

}
