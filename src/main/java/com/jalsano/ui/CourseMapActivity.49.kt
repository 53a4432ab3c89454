package com.jalsano.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.RoundDetailsModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.socket.SocketManager
import com.jalsano.utils.isGPSEnabled
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.jalsano.utils.toTrackJson
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PrefUtils
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class CourseMapActivity : ReactActivity() {

    private var alertLocationDialog: AlertDialog? = null
    var courseCurrentHoleIndex = 0
    private var dialog: Dialog? = null
    private var holeData: RoundDetailsModel.RoundData? = null
    private var isPreviousRoundAvailable = false
    var isViewerLoaded = false
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var receiver: BroadcastReceiver? = null
    var isActivityRunning = true

    // Marks the local round as ended when another team member ends theirs.
    private fun observeUserEndRound() {
        // The channel name is the team id followed by "endround", so only end-round events for
        // this team reach this handler.
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}endround") {
            runOnUiThread {
                try {
                    // Messages that arrive before the viewer has loaded are dropped, not queued,
                    // so an early end-round from a teammate is never applied.
                    if (isViewerLoaded) {
                        val data = MyUtils().getObjectFromJson(it, RoundDetailsModel.Data::class.java)
                        // The sender also gets its own end-round message; only a different user's
                        // message marks the local round as ended.
                        if (data.userId != GlobalParams.courseDetailsModel.userId) {
                            // The current hole index is used as an index into the received
                            // roundData. If it is out of range, this throws, the catch below logs
                            // it, and the round is not marked ended.
                            holeData = data.roundData[courseCurrentHoleIndex]
                            realmDataBaseProvider?.setIsUserEndedTheRound(data._id)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setUpBatteryOptimizationDialog() {
        // Unlike setUpLocationTurnOnDialog, this checks no saved preference, so the dialog returns
        // on every call until the exemption is granted.
        if (isIgnoreBatteryOptimization(this).not() && isActivityRunning) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)

            val btnClose = dialog.findViewById<AppCompatButton>(R.id.btn_close)
            val btnAccept = dialog.findViewById<AppCompatButton>(R.id.btn_turn_on)
            val btnSkip = dialog.findViewById<AppCompatButton>(R.id.btn_skip)
            val forOptimum = dialog.findViewById<TextView>(R.id.for_optimum)
            // The hide option is removed here, so this dialog cannot be suppressed for good.
            btnSkip.visibility = View.GONE
            forOptimum.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnAccept.text = GlobalParams.languageModel?.turn_on
            btnClose.text = GlobalParams.languageModel?.close

            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            btnAccept.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI opens this app's own details page, not the general settings
                // list.
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
            }

            // A transparent window background lets the layout's own background show. The
            // MATCH_PARENT width makes the dialog fill the screen horizontally.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            dialog.show()
        }
    }

    fun setUpLocationTurnOnDialog() {
        // The battery dialog appears only when the app is not exempt from battery optimization,
        // the activity is running, and the user has not chosen to hide it before. When it appears,
        // the GPS check waits until it is dismissed so the two dialogs never stack. Otherwise the
        // GPS alert is shown straight away.
        if (isIgnoreBatteryOptimization(this).not() && isActivityRunning &&
            PrefUtils().getBatteryOptimization(this).not()) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)

            val btnClose = dialog.findViewById<AppCompatButton>(R.id.btn_close)
            val btnAccept = dialog.findViewById<AppCompatButton>(R.id.btn_turn_on)
            val btnSkip = dialog.findViewById<AppCompatButton>(R.id.btn_skip)
            val forOptimum = dialog.findViewById<TextView>(R.id.for_optimum)
            btnSkip.visibility = View.VISIBLE
            forOptimum.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnAccept.text = GlobalParams.languageModel?.turn_on
            btnClose.text = GlobalParams.languageModel?.close

            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            btnAccept.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
            }
            btnSkip.setOnClickListener {
                dialog.dismiss()
                // Saving true makes the condition above fail on later calls, so this dialog stays
                // hidden for good and the GPS alert is shown directly instead.
                PrefUtils().saveBatteryOptimization(true, this)
            }

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            // This runs on every dismissal, whether by close, turn on, hide or back. GPS is
            // checked again at that moment, not when the dialog opened.
            dialog.setOnDismissListener {
                if (isGPSEnabled(this).not()) {
                    val alert = AlertDialog.Builder(this).create()
                    alert.setTitle("Location Services Are Off")
                    alert.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel") { _, _ ->
                        alert.dismiss()
                    }
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Settings") { _, _ ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        alert.dismiss()
                    }
                    alert.show()
                }
            }
            dialog.show()
        } else if (isGPSEnabled(this).not() && isActivityRunning) {
            val alert = AlertDialog.Builder(this).create()
            alert.setTitle("Location Services Are Off")
            alert.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel") { _, _ ->
                alert.dismiss()
            }
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Settings") { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                alert.dismiss()
            }
            alert.show()
        }

        // This notice and the USGA one below do not depend on the branches above, so they can open
        // on top of the battery or GPS dialogs and on top of each other.
        if (GlobalParams.courseDetailsModel.isCombine && isPreviousRoundAvailable.not()) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.guest_dialog_layout)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

            val h1 = dialog.findViewById<TextView>(R.id.h1)
            val h2 = dialog.findViewById<TextView>(R.id.h2)
            val h3 = dialog.findViewById<TextView>(R.id.h3)
            h1.visibility = View.GONE
            h2.visibility = View.GONE
            h3.visibility = View.VISIBLE

            val btnOky = dialog.findViewById<AppCompatButton>(R.id.btn_okay)

            btnOky.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        if (GlobalParams.courseDetailsModel.USGA) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.guest_dialog_layout)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            val h1 = dialog.findViewById<TextView>(R.id.h1)
            val h2 = dialog.findViewById<TextView>(R.id.h2)
            val h3 = dialog.findViewById<TextView>(R.id.h3)
            h1.visibility = View.GONE
            h2.visibility = View.VISIBLE
            h3.visibility = View.GONE

            h2.text = GlobalParams.languageModel?.use_of_club_suggestion_feature
            val btnOky = dialog.findViewById<AppCompatButton>(R.id.btn_okay)
            btnOky?.text = GlobalParams.languageModel?.ok
            btnOky.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    private fun registerLocationBroadcastReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    runOnUiThread {
                        try {
                            // isActivityRunning stops the alert from opening after the activity
                            // has stopped running.
                            if (isGPSEnabled(this@CourseMapActivity).not() && isActivityRunning) {
                                // PROVIDERS_CHANGED can fire several times in a row. The null
                                // check keeps it to one alert, and clearing the field on dismiss
                                // lets the next change show a new one.
                                if (alertLocationDialog == null) {
                                    alertLocationDialog = AlertDialog.Builder(this@CourseMapActivity).create()
                                    alertLocationDialog?.setTitle("Location Services Are Off")
                                    alertLocationDialog?.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
                                    alertLocationDialog?.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { _, _ ->
                                        alertLocationDialog?.dismiss()
                                    }
                                    alertLocationDialog?.setButton(AlertDialog.BUTTON_POSITIVE, "Settings") { _, _ ->
                                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    }
                                    alertLocationDialog?.setOnDismissListener {
                                        alertLocationDialog = null
                                    }
                                    alertLocationDialog?.show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // The receiver is not exported, so other apps cannot send to it, while the system's
        // provider-change broadcast still arrives.
        ContextCompat.registerReceiver(this, receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Only hole entries whose isSyncTrail flag is false are sent. For example, 18 entries with 5
     * unsynced give a "data" array of 5. If no round or database is available, the array is empty
     * and is still posted.
     */
    private fun syncTrailUserData() {
        val roundData = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
        val localRoundData = JsonArray()
        val roundListData = roundData?.roundData ?: listOf()
        roundListData.forEach {
            if (it.isSyncTrail.not()) {
                localRoundData.add(it.toTrackJson())
            }
        }

        val jsonObj = JsonObject().apply {
            add("data", localRoundData)
        }

        CustomApiCallWithHeader(this,
            "https://api.fairwaypro.example/api/user-golf-round/trail/line",
            jsonObj, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            SyncTrailUserDataCallback())
    }

}
