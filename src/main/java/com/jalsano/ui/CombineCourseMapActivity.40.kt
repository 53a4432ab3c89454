package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.ble.BleProvider
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class CombineCourseMapActivity : ReactActivity() {

    var btnShortcutReconnect: AppCompatButton? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior<ConstraintLayout>? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    var isActivityRunning = true
    private var reconnectJob: Job? = null
    private var surveyDataModel: CourseSurveyDataModel? = null
    private var answerDataModel = arrayListOf<ArrayList<AnswerDataModel>>()
    var holeWriteJob: Job? = null
    var writeDistanceJob: Job? = null
    var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerGoBluetoothGatt: BluetoothGatt? = null

    private var serialNo: String? = null

    // Removes the device whose serial number matches serialNo and disconnects it.
    private fun removeFleetDevices() {
        // 4 = collapsed
        bottomSheetBehavior?.state = 4
        // Matches serial numbers case-insensitively and takes only the first match. A null
        // serialNo matches nothing, so the call does nothing.
        val deviceModel = GlobalParams.deviceDetailsModel?.devices?.firstOrNull {
            it.serialNumber.equals(serialNo, ignoreCase = true)
        }
        deviceModel?.let { model ->
            GlobalParams.deviceDetailsModel?.devices?.remove(model)
            // A null slug or one not in DeviceSlug throws here, after the device is already
            // removed from the list. The caller's catch logs it.
            when (DeviceSlug.valueOf(model.slug!!)) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice = null
                    // Both write jobs are cancelled so no further hole or distance writes run for
                    // the removed device.
                    holeWriteJob?.cancel()
                    writeDistanceJob?.cancel()
                    mSpeakerBluetoothGatt = null
                }

                DeviceSlug.ringer -> {
                    GlobalParams.mRingerDevice = null
                    mRingerBluetoothGatt = null
                }

                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice = null
                    mSpeakerGoBluetoothGatt = null
                }

                else -> {
                }
            }
            BleProvider.disconnect(model.androidSerialNumber!!) {}
            attachDeviceFragment()
            // serialNo is cleared only when a matching device was found and handled.
            serialNo = null
        }
    }

    private fun observeFleetDevices() {
        // The channel name is prefixed with the user id, so only this user's delete events arrive.
        SocketManager.onMessageReceived(
            "${GlobalParams.courseDetailsModel.userId}deleteFleetDevice"
        ) {
            // removeFleetDevices changes views and the bottom sheet, so it runs on the UI thread.
            runOnUiThread {
                try {
                    // The payload must be JSON with a "serialnumber" key. Malformed input throws
                    // and is only logged.
                    serialNo = JSONObject(it).getString("serialnumber")
                    removeFleetDevices()
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }
    }

    private var reconnectObserver: Observer<ReconnectStatus>? = null
    var viewerViewModel: ViewerViewModel? = null
    private fun observeReconnectionAll() {
        reconnectObserver = Observer {
            when (it) {
                ReconnectStatus.TIMEOUT -> {
                    btnShortcutReconnect?.isClickable = true
                    btnShortcutReconnect?.isEnabled = true
                    btnShortcutReconnect?.text = getString(R.string.reconnect)
                }
                ReconnectStatus.RECONNECT -> {
                    // Any running reconnect is cancelled first so that at most one reconnect
                    // coroutine is active.
                    reconnectJob?.cancel()
                    reconnectJob = lifecycleScope.launch {
                        reconnectCoroutine(this@CombineCourseMapActivity)
                    }
                }
                ReconnectStatus.DISCONNECTED -> {
                    clShortcutReconnect?.visibility = View.VISIBLE
                }
                ReconnectStatus.CONNECTED -> {
                    reconnectJob?.cancel()
                    // The button is reset only if the reconnect banner was showing.
                    if (clShortcutReconnect?.visibility == View.VISIBLE) {
                        clShortcutReconnect?.visibility = View.GONE
                        btnShortcutReconnect?.isClickable = true
                        btnShortcutReconnect?.isEnabled = true
                        btnShortcutReconnect?.text = getString(R.string.reconnect)
                    }
                }
                else -> {

                }
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field so
        // the same instance can be removed. If viewerViewModel is null, nothing is registered.
        viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private var dialog: Dialog? = null

    private fun setUpBatteryOptimizationDialog() {
        // Shown only when the app is not exempt from battery optimization and the activity is
        // still running.
        if (!isIgnoreBatteryOptimization(this) && isActivityRunning) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)
            val dialogButtonNo: AppCompatButton =
                dialog.findViewById(R.id.btn_close) as AppCompatButton
            val showDialogTitle: TextView =
                dialog.findViewById(R.id.for_optimum) as TextView
            val btnShow: AppCompatButton = dialog.findViewById(R.id.btn_turn_on)
            val btnSkip: AppCompatButton = dialog.findViewById(R.id.btn_skip)
            // The skip button stays hidden even though its text is set below.
            btnSkip.visibility = View.GONE
            showDialogTitle.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnShow.text = GlobalParams.languageModel?.turn_on
            dialogButtonNo.text = GlobalParams.languageModel?.close
            dialogButtonNo.setOnClickListener {
                dialog.dismiss()
            }
            btnShow.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI opens this app's own details page in system settings.
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)
            // Passing the flag as both value and mask turns blur-behind on without touching other
            // flags.
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND
            )
            dialog.show()
        }
    }

    private fun courseSurveyApiCall(lang: String) {
        try {
            CustomApiCallWithHeader(
                this@CombineCourseMapActivity,
                "https://api.golfservice.example/api/survey-master/list?lang=" + lang.replace("-","") + "&courseId=" + GlobalParams.courseDetailsModel.courseId,
                JsonObject(),
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only a 200 response is handled. Other statuses and onFailure leave
                        // surveyDataModel unchanged.
                        if (statusCode == 200) {
                            try {
                                surveyDataModel = MyUtils().getObjectFromJson(
                                    response,
                                    CourseSurveyDataModel::class.java
                                ) as CourseSurveyDataModel?
                                if (!GlobalParams.userSettingModel.isSurveyShow || surveyDataModel?.show_survey_popup == false) {
                                    surveyDataModel = null
                                    return
                                }
                                if (surveyDataModel?.data?.isNotEmpty() == true) {
                                    for (i in surveyDataModel?.data!!.indices) {
                                        val answer = arrayListOf<AnswerDataModel>()
                                        if (surveyDataModel?.data!![i]?.answer?.isNotEmpty() == true) {
                                            for (j in surveyDataModel?.data!![i]?.answer!!) {
                                                answer.add(
                                                    AnswerDataModel(
                                                        j?.option ?: "",
                                                        "",
                                                        false,
                                                        j?.value ?: 1.0
                                                    )
                                                )
                                            }
                                        } else {
                                            // A question with no options still gets one blank
                                            // placeholder answer with value 0.0, so every question
                                            // has a non-empty answer list.
                                            answer.add(AnswerDataModel("", "", false, 0.0))
                                        }

                                        // Inserts each question's answer list at index i, so
                                        // position i matches question i only while this list
                                        // starts out empty.
                                        answerDataModel.add(i, answer)
                                    }
                                } else {
                                    surveyDataModel = null
                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(error: Exception?) {

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
