/*
 * Package-private ValsaFenWebView subclass that adds only a private Context field.
 */
package com.valsafen.android.internal.global;

import android.content.Context;

import com.valsafen.android.internal.ValsaFenWebView;

class GlobalBase extends ValsaFenWebView {

  private Context context;

}
