package com.jalsano

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.realm.RealmRoundDetailsModel
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class TestPackageTest {

    @Test
    fun hostRegistersTheFiveModulesByTheirJsNames() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val context = JsContext(app)
        // single fails if the host lists no TestPackage or lists more than one.
        val local = app.reactNativeHost.appPackages.single { it is TestPackage }

        assertEquals(
            listOf("BleReactModule", "FaceReactModule", "OtaReactModule", "RealmReactModule", "TestReactModule"),
            local.createNativeModules(context).map { it.name }
        )
        assertTrue(local.createViewManagers(context).isEmpty())
    }

    @Test
    fun roundSyncWithNoStoredRoundAnswersJavaScriptWithAnEmptyRoundId() {
        val realm = realmModuleWithNoRounds()
        val answers = ArrayList<Any?>()

        realm.syncAllRoundApiCall("token", Callback { answers.addAll(it) })
        // The callback runs on the main looper, which is drained before answers is read.
        shadowOf(Looper.getMainLooper()).idle()

        // With no round stored, the callback gets exactly one argument: an empty round id.
        assertEquals(listOf(""), answers)
    }

    @Test
    fun combinedRoundSyncSendsTheNetScoresOfAHole() {
        val servers = startStandIns()
        try {
            val realm = realmModuleWithNoRounds()
            // Nine holes of the first course, then the second course's first: 8 on its par 4, 7 net.
            val kinds = listOf("ace", "albatross", "eagle", "birdie", "par", "bogey", "double_bogey", "triple_bogey", "over")
            // Every count field a hole carries starts at 0, so only the fields put afterwards set
            // the tenth hole apart.
            val zeros = (listOf("strokes", "net_strokes", "putts", "fairwayLeft", "fairwayCenter", "fairwayRight")
                + listOf("green", "left", "right", "long", "short").map { "approach_position_$it" }
                + kinds.map { "user_$it" } + kinds.map { "net_user_$it" }).associateWith { 0 }
            // n=1..9 give holes 1..9, and n=10 gives (10-1)%9+1 = 1 again, the second course's
            // first hole. Only that tenth entry is completed.
            val holes = JSONArray((1..10).map { n ->
                JSONObject(zeros + mapOf("_id" to "h$n", "roundId" to "r1", "hole" to (n - 1) % 9 + 1, "par" to 4,
                    "isCompleted" to (n == 10), "allShots" to JSONArray()))
            })
            // Index 9 is the tenth entry. 8 strokes on par 4 is four over, counted as "over",
            // while 7 net is three over, a triple bogey.
            holes.getJSONObject(9).put("strokes", 8).put("net_strokes", 7).put("user_over", 1).put("net_user_triple_bogey", 1)
            // createObjectFromJson stores the round, with its roundData holes, in Realm inside the
            // transaction.
            Realm.getDefaultInstance().executeTransaction {
                it.createObjectFromJson(RealmRoundDetailsModel::class.java,
                    JSONObject(mapOf("_id" to "r1", "courseId" to "SL0001", "isCombineActivate" to true, "roundData" to holes)))
            }

            realm.syncAllRoundApiCall("token-alex", Callback { })
            awaitMain { servers.appApi.rounds.isNotEmpty() }

            val sent = servers.appApi.rounds.values.single()["roundData"].asJsonArray.map { it.asJsonObject }.single { it["strokes"]?.asInt == 8 }
            assertEquals(1, sent["net_user_triple_bogey"].asInt)
            // The net result is counted as a triple bogey only, not also as "over".
            assertEquals(0, sent["net_user_over"].asInt)
        } finally {
            servers.stopAll()
        }
    }

    /** The host's RealmReactModule, its database opened and emptied. */
    private fun realmModuleWithNoRounds(): RealmReactModule {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val realm = app.reactNativeHost.appPackages.single { it is TestPackage }
            .createNativeModules(JsContext(app)).single { it.name == "RealmReactModule" } as RealmReactModule
        // The main looper is run after initRealm, so work posted there is finished before the
        // provider is read.
        realm.initRealm()
        shadowOf(Looper.getMainLooper()).idle()
        // Clears rows left by earlier tests; the ?. skips this when the provider is null.
        realm.realmDataBaseProvider?.deleteAll()
        return realm
    }
}
