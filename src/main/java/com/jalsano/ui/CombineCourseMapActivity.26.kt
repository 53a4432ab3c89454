package com.jalsano.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GolfClubModel
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.utils.toClubMaxDistance
import com.jalsano.utils.toClubMinDistance
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()
    private var clubDataList = ArrayList<ClubDataModel>()
    private val clubList: ArrayList<ClubSelectionModel> = ArrayList()
    private var golfClubModel: GolfClubModel? = null
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var courseCurrentHoleIndex: Int = 0
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var file: File? = null
    var course3DViewer: Course3DViewer? = null
    var tapStartLocation: Location? = null
    var isTapPresentOnViewer: Boolean = false
    var currentLocation: Location? = null


    /**
     * Hides the location marker and raises the renderer's screenshot flag, waits for a frame, then
     * writes the shot as a JPEG named by the current millis into cacheDir.
     */
    private fun captureCourseImage() {
        CoroutineScope(Dispatchers.Main).launch {

            course3DViewer?.viewer?.setAutoZoomEnabled(false)
            course3DViewer?.viewer?.renderer?.screenShot = true
            course3DViewer?.viewer?.setLocationVisible(false)
            // Give the renderer time to produce the screenshot
            delay(50)
            if (course3DViewer?.viewer?.renderer?.courseScreenshot != null) {
                val bitmap =
                    Bitmap.createBitmap(course3DViewer?.viewer?.renderer?.courseScreenshot!!)
                setFile(File(cacheDir, "${System.currentTimeMillis()}.jpeg"))
                getFile()?.createNewFile()

                val bos = ByteArrayOutputStream()
                // A quality of 60 on the 0–100 scale keeps the cached file small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                val bitmapdata = bos.toByteArray()

                val fos = FileOutputStream(getFile()!!)
                fos.write(bitmapdata)
                fos.flush()
                fos.close()

            }
            course3DViewer?.viewer?.setLocationVisible(true)
            // Runs even when no screenshot was available, so the file may be null or still point
            // at an earlier capture.
            sendCoursePictureApiCall()

        }
    }

    private fun updateUserHoleVisit(index: Int?) {

        try {
            // Hole entries are read at hole index + 9. Any failure, such as an out-of-range index
            // or a null id, is caught and only logged, so the visit is not recorded.
            if (index != null && (realmRoundDetailsModel?.roundData?.get(index + 9)
                    ?.isHoleVisited == false)
            ) {
                realmDataBaseProvider?.changeIsHoleVisit(
                    realmRoundDetailsModel?.get_id() ?: "",
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.get_id()!!
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun onReceiveBroadcastFromViewer() {

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if (intent?.action == "ViewerTapIntent") {

                        // Fall back to the current hole's tee box when no location is known
                        tapStartLocation = currentLocation ?: Location("").also {

                            // A missing tee-box coordinate becomes 0.0. An out-of-range hole index
                            // throws and is caught below.
                            it.latitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                            it.longitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0

                        }

                        tapStartLocation?.also {
                            it.extras = Bundle().also { bundle ->
                                bundle.putInt("first", 0)
                            }
                        }
                        isTapPresentOnViewer = true

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Registered as exported, so this action is accepted from outside the app as well.
        ContextCompat.registerReceiver(
            this,
            receiver,
            IntentFilter("ViewerTapIntent"),
            ContextCompat.RECEIVER_EXPORTED
        )
    }


    private fun calculateClubData() {
        if (golfClubModel?.data != null && golfClubModel?.data?.isNotEmpty() == true) {
            // Both lists are cleared first so repeated calls don't duplicate clubs. When data is
            // null or empty they are kept, and the viewer is given the previous list.
            clubDataList.clear()
            clubList.clear()
            golfClubModel?.data!!.forEach { club ->
                if (club.isSelected) {

                    val model = ClubDataModel().also {
                        it.clubTittle = club.title
                        it.clubName = club.short_title
                        it.announcementName = club.announcement_name
                        it.distance = club.distance.roundToInt()
                        it.minDistance = club.distance
                            .toClubMinDistance(club.title).roundToInt()
                        it.maxDistance = club.distance
                            .toClubMaxDistance(club.title).roundToInt()
                    }
                    clubDataList.add(model)
                }

            }
            addClubData(golfClubModel!!)
        }
        course3DViewer?.viewer?.setClubData(clubDataList)
    }

}
