package com.valsafen.android.subtitles;

public final class R {
    public static final class id {
        public static final int none = com.valsafen.android.dist.R.id.none;
    }
}
