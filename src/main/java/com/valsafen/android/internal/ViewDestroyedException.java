package com.valsafen.android.internal;

/**
 * Thrown when the ValsaFenView held by a {@link ValsaFenViewHolder} has been destroyed.
 */
public class ViewDestroyedException extends Exception {
}
