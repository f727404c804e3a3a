package com.valsafen.mediacodec;

public final class R {}
