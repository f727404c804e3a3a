/*
 * Exercises ContentProtectionIntegrationRegistry's bookkeeping and notifications. Registering
 * while a callback is attached notifies it with a ContentProtectionIntegrationInit. A newly added
 * callback is immediately replayed the registrations currently held. A removed callback hears
 * nothing more. A second registration for the same integration id and key system replaces the
 * first one rather than adding a new entry.
 */
package com.valsafen.android.internal.contentprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;
import com.valsafen.android.internal.util.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProtectionIntegrationRegistryTest {

    @Test
    public void keepsOneIntegrationPerIdAndKeySystemAndTellsSubscribers() {
        ContentProtectionIntegrationRegistry registry = new ContentProtectionIntegrationRegistry();
        List<ContentProtectionIntegrationInit> told = new ArrayList<>();
        ResultCallback<ContentProtectionIntegrationInit> player = told::add;
        ContentProtectionIntegrationFactory first = new ContentProtectionIntegrationFactory() {};
        ContentProtectionIntegrationFactory second = new ContentProtectionIntegrationFactory() {};
        ContentProtectionIntegrationFactory playReady = new ContentProtectionIntegrationFactory() {};

        registry.registerIntegration("vendor", KeySystemId.WIDEVINE, first);
        // addCallback replays the one existing registration, so told gets first here. The two
        // registrations below then add second and playReady, which gives the three entries
        // asserted.
        registry.addCallback(player);
        // Same id and key system as first, so the player is still told, but first is replaced in
        // the registry, as the later subscriber shows.
        registry.registerIntegration("vendor", KeySystemId.WIDEVINE, second);
        registry.registerIntegration("vendor", KeySystemId.PLAYREADY, playReady);

        assertEquals(3, told.size());
        assertSame(first, told.get(0).getIntegrationFactory());
        assertSame(second, told.get(1).getIntegrationFactory());
        assertEquals(KeySystemId.PLAYREADY, told.get(2).getKeySystemId());
        assertEquals("vendor", told.get(2).getIntegrationId());

        // a later subscriber learns what is registered now: the replacement and the other key system
        List<ContentProtectionIntegrationInit> registered = new ArrayList<>();
        registry.addCallback(registered::add);
        // Two, not three: the replaced factory is not replayed, and the replay lists the WIDEVINE
        // replacement before PLAYREADY.
        assertEquals(2, registered.size());
        assertSame(second, registered.get(0).getIntegrationFactory());
        assertSame(playReady, registered.get(1).getIntegrationFactory());

        // After removal, told stays at 3 while registered, still attached, goes from 2 to 3 on the
        // new id.
        registry.removeCallback(player);
        registry.registerIntegration("other", KeySystemId.WIDEVINE, first);
        assertEquals(3, told.size());
        assertEquals(3, registered.size());
    }
}
