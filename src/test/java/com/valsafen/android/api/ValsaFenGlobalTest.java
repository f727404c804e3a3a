/*
 * Robolectric tests of ValsaFenGlobal. The shared instance is one per process, whatever Context
 * asks for it. Its web view settings reach the web view that a web-view-mode ValsaFenView builds.
 */
package com.valsafen.android.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valsafen.stubs.webview.ShadowRhinoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ValsaFenGlobalTest {
    @Test
    public void theProcessHasOneInstance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asking with the application and asking with an activity must give the same object, so
        // the instance does not depend on the Context passed in.
        assertSame(ValsaFenGlobal.getSharedInstance(RuntimeEnvironment.getApplication()), ValsaFenGlobal.getSharedInstance(activity));
    }

    @Test
    @Config(shadows = ShadowRhinoWebView.class)
    public void theWebViewPlayerBuildsItsWebViewWithTheWebViewSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValsaFenGlobal global = ValsaFenGlobal.getSharedInstance(activity);

        // Each view is built after the setting changes and destroyed at once. The shadow records
        // the debugging flag the view's web view set, so checking both true and false shows the
        // setting is read when the view is built.
        global.getWebViewSettings().setChromeDebugEnabled(true);
        new ValsaFenView(activity, null, true).onDestroy();
        assertTrue(ShadowRhinoWebView.isWebContentsDebuggingEnabled());

        global.getWebViewSettings().setChromeDebugEnabled(false);
        new ValsaFenView(activity, null, true).onDestroy();
        assertFalse(ShadowRhinoWebView.isWebContentsDebuggingEnabled());
    }
}
