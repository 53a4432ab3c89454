package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.toClubMaxDistance
import com.jalsano.utils.toClubMinDistance
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class CourseMapActivity : ReactActivity() {

    private var registerDialog: Dialog? = null
        private set

    private var dialog: Dialog? = null

    var file: File? = null

    var course3DViewer: Course3DViewer? = null
        private set

    var courseCurrentHoleIndex: Int = 0

    private var broadcastReceiver: BroadcastReceiver? = null

    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>() // Auto detect hole
    private val clubList = ArrayList<ClubSelectionModel>()
    private var clubDataList = ArrayList<ClubDataModel>()

    var realmDataBaseProvider: RealmDataBaseProvider? = null

    private var golfClubModel: GolfClubModel? = null

    var tapStartLocation: Location? = null
    var currentLocation: Location? = null
    var isTapPresentOnViewer: Boolean = false
    var isDestroyManually: Boolean = false
    var isRoundEnding = true

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    var viewerViewModel: ViewerViewModel? = null

    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    private fun initRegisterDialog() {
        registerDialog = Dialog(this)
        registerDialog?.setContentView(R.layout.pause_round_dialog_layout)
        registerDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        registerDialog?.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        registerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val ok = registerDialog?.findViewById<AppCompatButton>(R.id.btn_ok)
        val cancel = registerDialog?.findViewById<AppCompatButton>(R.id.btn_cancel)
        val texTitle = registerDialog?.findViewById<TextView>(R.id.h1)

        texTitle?.text = GlobalParams.languageModel?.to_connect_your
        ok?.text = GlobalParams.languageModel?.ok
        cancel?.text = GlobalParams.languageModel?.cancel
        ok?.setOnClickListener {
            mSpeakerBluetoothGatt?.let {
                lifecycleScope.launch {
                    disconnectSpeakerGatt(this@CourseMapActivity, it)
                }
            }
            mPlayerPlus2BluetoothGatt?.let {
                lifecycleScope.launch {
                    disconnectPlayerPlus2Gatt(this@CourseMapActivity, it)
                }
            }
            // Both flags are set before navigating, and the Bluetooth disconnects run in their own
            // coroutines without being awaited.
            isRoundEnding = true

            isDestroyManually = true

            val map = Arguments.createMap().apply {
                putInt("event", 304)

                putString(
                    "id",
                    GlobalParams.courseDetailsModel.roundId
                )

            }
            // The dialog is dismissed before handing event 304 and the round id to React Native.
            registerDialog?.dismiss()
            navigateToReactNative(map)

        }
        cancel?.setOnClickListener {
            registerDialog?.dismiss()
        }
        // The observer follows this activity's lifecycle, and the isShowing check keeps repeated
        // emissions from reopening a dialog that is already open.
        viewerViewModel?.onShowRegisterDialog?.observe(this) {
            if (registerDialog != null && !registerDialog!!.isShowing) {
                registerDialog?.show()
            }
        }
    }

    /**
     * The viewer is switched to screenshot mode with auto zoom off and the location marker hidden.
     * The 50 ms pause lets a frame render before courseScreenshot is read. The marker is shown
     * again and the upload call runs even when no screenshot was produced.
     */
    private fun captureCourseImage() {
        CoroutineScope(Dispatchers.Main).launch {
            course3DViewer?.getViewer()?.setAutoZoomEnabled(false)
            course3DViewer?.getViewer()?.renderer?.screenShot = true
            course3DViewer?.getViewer()?.setLocationVisible(false)
            // Give the renderer a frame to produce the screenshot
            delay(50)
            if (course3DViewer?.getViewer()?.renderer?.courseScreenshot != null) {
                val bmp: Bitmap =
                    Bitmap.createBitmap(course3DViewer?.getViewer()?.renderer?.courseScreenshot!!)
                // The millisecond timestamp gives each capture its own cache file, and file always
                // points at the latest one.
                val fileName = System.currentTimeMillis().toString() + ".jpeg"
                file = File(cacheDir, fileName)
                file?.createNewFile()
                val bos = ByteArrayOutputStream()
                // JPEG quality is on a 0 to 100 scale, so 60 trades detail for a smaller upload.
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                val bitMapData = bos.toByteArray()
                val fos = FileOutputStream(file)
                fos.write(bitMapData)
                fos.flush()
                fos.close()
            }
            course3DViewer?.getViewer()?.setLocationVisible(true)
            sendCoursePictureApiCall()
        }
    }

    private fun updateUserHoleVisit(index: Int?, isAsync: Boolean = true) {

        index?.let { idx ->
            try {
                // Comparing with false skips the update both for visited holes and when the hole
                // entry is null.
                if (realmRoundDetailsModel?.roundData?.get(idx)?.isHoleVisited() == false) {
                    if (isAsync) {
                        realmDataBaseProvider?.changeIsHoleVisit(
                            GlobalParams.courseDetailsModel.roundId,
                            realmRoundDetailsModel?.roundData?.get(idx)?.get_id()!!
                        )
                    } else {
                        realmDataBaseProvider?.changeIsHoleVisitNotAsync(
                            GlobalParams.courseDetailsModel.roundId,
                            realmRoundDetailsModel?.roundData?.get(idx)?.get_id()!!
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun onReceiveBroadcastFromViewer() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if (intent?.action == "ViewerTapIntent") {
                        // Without a GPS fix, start the tap from the current hole's tee box
                        tapStartLocation = currentLocation ?: Location("").apply {
                            latitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                            longitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                        }
                        tapStartLocation?.let {
                            val tapStartBundle = Bundle()
                            tapStartBundle.putInt("first", 0)
                            it.extras = tapStartBundle
                        }
                        isTapPresentOnViewer = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        broadcastReceiver = receiver
        ContextCompat.registerReceiver(
            this@CourseMapActivity,
            receiver,
            IntentFilter("ViewerTapIntent"),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    private fun calculateClubData() {
        // The lists are rebuilt only when there is club data. Otherwise the viewer below receives
        // whatever clubDataList already held.
        if (golfClubModel != null && golfClubModel?.data != null && golfClubModel?.data!!.isNotEmpty()) {
            clubDataList.clear()
            clubList.clear()
            golfClubModel?.data!!.forEach {
                // Only selected clubs reach the viewer.
                if (it.isSelected) {
                    val item = ClubDataModel().apply {
                        clubTittle = it.title
                        clubName = it.short_title
                        announcementName = it.announcement_name
                        // Distances are rounded to whole units, so 152.6 becomes 153. The min and
                        // max bounds come from the same distance adjusted by club title.
                        distance = it.distance.roundToInt()
                        minDistance = it.distance.toClubMinDistance(it.title).roundToInt()
                        maxDistance = it.distance.toClubMaxDistance(it.title).roundToInt()
                    }
                    clubDataList.add(item)
                }
            }
            addClubData(golfClubModel!!)
        }

        course3DViewer?.getViewer()?.setClubData(clubDataList)

    }
}
