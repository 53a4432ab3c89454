/*
 * Checks what MainApplication's onCreate has already done by the time the test runs. Klaviyo holds
 * the expected API key, and golf_round.realm is the default Realm file. ShadowSoLoader lets
 * onCreate run without native libraries.
 */
package com.jalsano

import com.klaviyo.analytics.Klaviyo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class MainApplicationTest {

    @Test
    fun onCreateSetsUpKlaviyoAndTheRoundDatabase() {
        // Robolectric creates the manifest's application and runs its onCreate before the test.
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertEquals("LuhztW", Klaviyo.getApiKey())
        assertEquals("golf_round.realm", Realm.getDefaultConfiguration().realmFileName)
    }
}
