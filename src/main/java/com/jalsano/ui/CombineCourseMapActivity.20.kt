/*
 * Keeps the course screen and the connected Bluetooth devices in step with live GPS distances from
 * the 3D course viewer. Each update refreshes the short scorecard's playing hole on the UI thread,
 * stores the raw front, center and back distances, and converts them for the two device models. It
 * then picks a suggested club from the center distance. Finally it sends the distances to each
 * connected device whose hole, distance and settings writes are all idle.
 */
package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.view.View
import android.widget.TextView
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.getUserSmallTittleClub
import com.jalsano.utils.showToast
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import kotlin.math.roundToInt

class CombineCourseMapActivity : ReactActivity() {

    /**
     * Registers the listener once, and every later GPS update runs this whole block.
     */
    private fun distanceChangeListener() {
        // Holds the last hole number sent to the scorecard, and the closure keeps it between
        // callbacks. Zero means no hole has been sent yet.
        var oneTime = 0
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { mFront, mCenter, mBack ->

            runOnUiThread {
                //scorecard changes
                if (oneTime == 0 || oneTime != realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole) {
                    scoreCardShort?.changePlayingHole(
                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole ?: 1
                    )
                    oneTime = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole ?: 0
                }
            }

            front = mFront!!
            center = mCenter!!
            back = mBack!!

            //playerTypeChanges
            playerPlusCourseDataModel?.apply {

                // Only when both true-distance settings are on is the model's value added before
                // rounding. For example, 150.0 plus 4.6 is 154.6, which rounds to 155.
                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlusDevice)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlusDevice)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlusDevice)
                }
            }


            //plyaerPlus2Changes
            playerPlus2CourseDataModel?.apply {

                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlus2Device)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlus2Device)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlus2Device)
                }
            }


            // The club lookup always gets meters, so the center distance is converted first when
            // the unit setting is not "meters".
            if (GlobalParams.userSettingModel.metrics == "meters") {
                userSuggestClub = getUserSmallTittleClub(mCenter, clubDataList)
            } else {
                userSuggestClub = getUserSmallTittleClub(toMeters(mCenter), clubDataList)
            }


            //playertype Changes
            if (mSpeakerBluetoothGatt != null && !isHoleWriting && !isDistanceWriting && !settingsWriting) {
                writeDistance()
            }
            if (mPlayerPlus2BluetoothGatt != null && !isHoleWriting2 && !isDistanceWriting2 && !settingsWriting2) {
                writeDistance2()
            }
        }
    }
}
