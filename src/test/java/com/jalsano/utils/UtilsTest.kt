/*
 * Tests helpers in com.jalsano.utils: JSON to React Native map conversion, minute and BMI
 * arithmetic, last-hole checks for FRONT 9 rounds, and word and hazard-code mappings. Robolectric
 * applies shadows only to instrumented classes, which is why com.facebook.react.bridge is listed
 * next to ShadowArguments.
 */
package com.jalsano.utils

import com.facebook.react.bridge.ReadableType
import com.elritor.viewer.drawing.DrawingConstant
import com.jalsano.ShadowArguments
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(
    application = android.app.Application::class,
    shadows = [ShadowArguments::class],
    instrumentedPackages = ["com.facebook.react.bridge"]
)
class UtilsTest {

    // reqCourseList hands the course-list response to JS through convertJsonToMap
    @Test
    fun courseListResponseReachesJsWithItsNestingAndTypes() {
        // Covers each JSON kind at least once: a boolean, a nested object, ints, positive and
        // negative doubles, a string array, an empty array, a null and a string.
        val response = """{"success":true,"data":{"total":2,"courses":[
            {"_id":"c1","name":"North Links","holes":18,"lat":51.5,"tees":["White","Red"],"city":null},
            {"_id":"c2","name":"Pine Hill","holes":9,"lat":-33.25,"tees":[],"city":"Perth"}]}}"""

        val map = Utils().convertJsonToMap(Utils().convertStringToJSON(response))

        assertTrue(map.getBoolean("success"))
        val data = map.getMap("data")!!
        assertEquals(2, data.getInt("total"))
        val courses = data.getArray("courses")!!
        assertEquals(2, courses.size())
        val first = courses.getMap(0)
        assertEquals("North Links", first.getString("name"))
        assertEquals(18, first.getInt("holes"))
        assertEquals(51.5, first.getDouble("lat"), 0.0)
        assertEquals(listOf("White", "Red"), first.getArray("tees")!!.toArrayList())
        // A JSON null is kept as a key of ReadableType.Null and is not dropped from the map.
        assertTrue(first.hasKey("city"))
        assertEquals(ReadableType.Null, first.getType("city"))
        val second = courses.getMap(1)
        assertEquals(-33.25, second.getDouble("lat"), 0.0)
        assertEquals(0, second.getArray("tees")!!.size())
        // isNull is false for a real string, which shows that the null type above is not simply
        // reported for every entry.
        assertFalse(second.isNull("city"))
    }

    @Test
    fun minutesAndBodyMassAreWorkedOutFromTheirUnits() {
        // The expected value is 3 × 30 = 90 minutes, which is 90 × 60,000 = 5,400,000 ms.
        assertEquals(90L * 60_000, 3.minutesToMilliseconds(30))
        // 5 ft 10 in and 160 lb: 72.6 kg over (1.778 m)^2
        assertEquals(22.96, 70.calculateBMI(160), 0.01)
    }

    // The team leaderboard lists first the players who have scored their round's last hole
    @Test
    fun aFrontNineRoundEndsOnItsNinthHole() {
        // Builds a FRONT 9 round with the given number of holes, where only the first nine (i < 9)
        // are completed.
        fun realmRound(holes: Int) = RealmRoundDetailsModel().apply {
            roundType = "FRONT 9"
            roundData = RealmList<RealmRoundDataModel>().apply { repeat(holes) { i -> add(RealmRoundDataModel().apply { isCompleted = i < 9 }) } }
        }
        // Both the 9-hole and the 18-hole round must pass, so holes 10 to 18 being incomplete must
        // not count against a front-nine round.
        assertTrue(realmRound(9).checkLastHoleScore())
        assertTrue(realmRound(18).checkLastHoleScore())
        // The tournament response model must give the same answer as the Realm model for the same
        // 18-hole data.
        val tournamentRound = TournamentRoundDetailsAllResponseModel.Data(roundType = "FRONT 9",
            roundData = ArrayList(List(18) { i -> TournamentRoundDetailsAllResponseModel.Data.RoundData(isCompleted = i < 9) }))
        assertTrue(tournamentRound.checkLastHoleScore())
    }

    @Test
    fun wordsAndHazardCodesReadAsTheirOtherMappingsDo() {
        // The double space survives, so each word is capitalised in place and gaps are not
        // collapsed.
        assertEquals("Front Greenside  Bunker", "front greenside  bunker".capitalizeWords())
        // FGB is the front greenside bunker of toHazardIconValue and the hazard names
        assertEquals(DrawingConstant.HolePolygonState.SandTrap, "FGB".hazardPolygon)
    }
}
