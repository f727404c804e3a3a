/*
 * Bridges both SurfaceHolder and TextureView surface lifecycles to one SurfaceUser, so either kind
 * of view can feed it. A surface is handed over when it appears, and null is handed over when it
 * goes away. Size and frame updates are ignored.
 */
package com.valsafen.android.internal;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.valsafen.mediacodec.bridge.SurfaceUser;

public class SurfaceLifecycleListener implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
  private final SurfaceUser controller;

  public SurfaceLifecycleListener(final SurfaceUser controller) {
    this.controller = controller;
  }

  @Override
  public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    // We don't care here
  }

  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
    controller.setSurface(holder.getSurface());
  }

  @Override
  public void surfaceDestroyed(final SurfaceHolder holder) {
    controller.setSurface(null);
  }

  @Override
  public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
    // A TextureView supplies a SurfaceTexture, so it is wrapped in a new Surface each time one
    // becomes available.
    controller.setSurface(new Surface(surface));
  }

  @Override
  public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
    // We don't care here
  }

  @Override
  public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
    controller.setSurface(null);
    // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    // We don't care here
  }
}
