/*
 * Robolectric tests of NetworkHelper and PlatformHelper against shadowed system services. Online
 * state comes from the active NetworkInfo. The network type comes from the active network's
 * transport capabilities. Wi-Fi locks follow onConnect and onDisconnect. The pixel ratio and the
 * mobile flag come from display density and the touchscreen feature.
 */
package com.valsafen.android.core.jsenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The shadow lets each test choose what ConnectivityManager reports.
     */
    private final ShadowConnectivityManager shadowCm = shadowOf(cm);

    /**
     * Builds capabilities that have exactly the given transports and installs them for the current
     * active network, replacing the previous set. Anything that reads the active network's
     * capabilities then sees only these.
     */
    private void transports(int... types) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int type : types) {
            shadowOf(caps).addTransportType(type);
        }
        shadowCm.setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void networkHelperAnswersFromTheConnectivityService() {
        // A connected Wi-Fi NetworkInfo makes isOnline true. The "wifi" answer comes from the
        // Wi-Fi transport installed next.
        shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        transports(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkHelper helper = new NetworkHelper(app);
        assertTrue(helper.isOnline());
        assertEquals("wifi", helper.getNetworkType());

        // A disconnected NetworkInfo and no active NetworkInfo at all (null) must both make
        // isOnline false.
        shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(helper.isOnline());
        shadowCm.setActiveNetworkInfo(null);
        assertFalse(helper.isOnline());
    }

    @Test
    public void wifiLocksAreHeldWhileConnectedOverWifi() {
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        NetworkHelper helper = new NetworkHelper(app);
        // Connecting over cellular takes no Wi-Fi lock.
        transports(NetworkCapabilities.TRANSPORT_CELLULAR);
        helper.onConnect();
        assertEquals(0, wifi.getActiveLockCount());

        transports(NetworkCapabilities.TRANSPORT_WIFI);
        // onConnect is called twice, so the count below also shows that a repeated connect does
        // not take the locks again.
        helper.onConnect();
        helper.onConnect();
        // the low-latency and the high-performance lock, once
        assertEquals(2, wifi.getActiveLockCount());
        // Two disconnects after two connects end at zero. The second one, with nothing held, must
        // not fail.
        helper.onDisconnect();
        helper.onDisconnect();
        assertEquals(0, wifi.getActiveLockCount());
    }

    @Test
    public void networkTypeFollowsTheTransportOrder() {
        NetworkHelper helper = new NetworkHelper(app);
        // With both Wi-Fi and Ethernet present, the answer is "ethernet", because Ethernet is
        // checked before Wi-Fi.
        transports(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET);
        assertEquals("ethernet", helper.getNetworkType());
        transports(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("cellular", helper.getNetworkType());
        // A VPN-only network matches none of the recognised transports, which gives "unknown".
        transports(NetworkCapabilities.TRANSPORT_VPN);
        assertEquals("unknown", helper.getNetworkType());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void platformHelperReadsDensityAndTouchscreen() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        PlatformHelper helper = new PlatformHelper(app);
        assertEquals(2.0f, helper.getDevicePixelRatio(), 0f);
        assertFalse(helper.isMobile());
        // A new helper is built after the feature is turned on, so the test holds whether the
        // feature is read once or on every call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        assertTrue(new PlatformHelper(app).isMobile());
    }
}
