package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.ble.BleProvider
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayMakerBleReadNWrite
import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.LeftSideDrawerAdapter
import com.jalsano.ui.fragments.main.DevicesFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.UserSpeedCalculator
import com.jalsano.utils.isUserInteractionEnabled
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import java.util.ArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {
  private val bleProvider = BleProvider
  private var playerPlusBleWrite: PlayerPlusBleWrite? = null
  private var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
  private var mSpeakerBluetoothGatt: BluetoothGatt? = null
  private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
  private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
  private var mRingerBluetoothGatt: BluetoothGatt? = null

  private var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
  private var playerPlusCourseDataModel: DeviceCourseDataModel? = null
  private var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
  private var myTtsUtils: MyTtsUtils? = null
  private var reconnectJob: Job? = null
  private var realmDataBaseProvider: RealmDataBaseProvider? = null
  private var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
  private var userSpeedCalculator: UserSpeedCalculator? = null
  private var viewerViewModel: ViewerViewModel? = null

  // left side drawer
  private var drawerItemList = ArrayList<EditWidgets>()
  private var drawerAdapter: LeftSideDrawerAdapter? = null
  private var recDrawer: RecyclerView? = null
  private var rlEditWidgets: RelativeLayout? = null
  private var imgArrow: ShapeableImageView? = null
  private var booleanValues = false
  /**
   * When expanded with more than 6 items the drawer shows 3.5 items and scrolls; with 6 or fewer
   * it is round(size / 2) items wide and fixed, e.g. 5 items gives 2.5, which rounds to 3;
   * collapsed it is always one item wide.
   */
  private fun leftSideDrawer(size: Int) {
    drawerAdapter =
      LeftSideDrawerAdapter(drawerItemList, size) { slug ->
        if (booleanValues) {
          leftSideDrawer(2)
          imgArrow?.rotation = 0f
          rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
        }
        selectWidget(slug)
      }

    recDrawer?.adapter = drawerAdapter

    if (booleanValues) {
      if (size > 6) {
        recDrawer?.let { setRecyclerViewWidth(it, 3, true) }

        recDrawer?.isNestedScrollingEnabled = true
        recDrawer?.let { isUserInteractionEnabled(it, true) }
      } else {
        recDrawer?.let { setRecyclerViewWidth(it, (size / 2.0).roundToInt()) }
        recDrawer?.isNestedScrollingEnabled = false
        recDrawer?.let { isUserInteractionEnabled(it, false) }
      }
    } else {
      recDrawer?.let { setRecyclerViewWidth(it, 1) }
      recDrawer?.isNestedScrollingEnabled = false
      recDrawer?.let { isUserInteractionEnabled(it, false) }
    }
  }
  internal fun calculateSpeedAndUpdateCommute(location: Location) {
    currentUserRealmRoundDetailsModel?.let { model ->
      val isUpdatedCommute = model.isUpdatedCommute
      // Only -1 skips the driving check; null or any other value still lets the commute be marked
      // DRIVING.
      if (isUpdatedCommute == null || isUpdatedCommute != -1) {
        userSpeedCalculator?.run {
          if (isUserDriving(location)) {
            // Update commute status to DRIVING and sync at 1
            realmDataBaseProvider?.updateSyncCommute(
              model._id!!,
              "DRIVING",
              1
            )
          }
        }
      }
    }
  }

  // Sizes the drawer to fit the given number of measured items, optionally plus half an item
  private fun setRecyclerViewWidth(recyclerView: RecyclerView, numberOfItems: Int, halfView: Boolean = false) {
    // One item is inflated and measured without constraints to get the item width, e.g. 100 px
    // with 3 items and halfView gives 350 px.
    val itemView = LayoutInflater.from(this).inflate(R.layout.item_edit_widgets_layout, null)
    val viewHolder = LeftSideDrawerAdapter.ViewH(itemView)
    viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val size = viewHolder.itemView.measuredWidth
    val layoutParams = recyclerView.layoutParams
    layoutParams.width = if (halfView){
      size * numberOfItems + (size / 2)
    }else{
      size * numberOfItems
    }
    recyclerView.layoutParams = layoutParams
  }

  private fun attachDeviceFragment() {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.replace(
      R.id.device_fragment_container,
      DevicesFragment()
    ).commit()
    fragmentTransaction.addToBackStack(null)
  }

  private fun initBLE() {
    onDeviceConnectedListener()
    onServiceDiscovered()
    onWriteCompleteListener()
    onCharacteristicChangeListener()
    onBluetoothStateChangeListener()

    observeSettingWrite()
    observeReconnectionAll()

    // The gatt references are cleared so a repeated call never reuses handles from an earlier run
    // before the lookups below.
    playerPlusBleWrite = PlayerPlusBleWrite()
    playerPlusBleWrite2 = PlayerPlus2BleWrite()
    mSpeakerBluetoothGatt = null
    mRingerBluetoothGatt = null
    mSpeakerGoBluetoothGatt = null
    mPlayMakerBluetoothGatt = null
    mPlayerPlus2BluetoothGatt = null
    if (bleProvider.isInitialized) {
      // viewerViewModel must already be set, or this throws.
      bleProvider.setViewModel(viewerViewModel!!)

      GlobalParams.mPlayerPlusDevice?.let { device ->
        playerPlusCourseDataModel = DeviceCourseDataModel()
        mSpeakerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mSpeakerBluetoothGatt?.let { gatt ->
          playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
          playerPlusBleWrite2?.initBleServicesAndCharacteristic(gatt)
        }
        if (mSpeakerBluetoothGatt == null) {
          // Only one reconnect job is kept, so a later device that also needs reconnecting cancels
          // this one.
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            reconnectPlayerPlus(device, this@CourseMapActivity)
          }
        }
      }

      GlobalParams.mRingerDevice?.let { device ->
        mRingerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mRingerBluetoothGatt?.let { gatt -> RingerBleWrite.initServicesCharacteristic(gatt) }

        // Android GATT runs one request at a time, so the two notification setups are spaced 50 ms
        // apart instead of being sent back to back.
        lifecycleScope.launch(Dispatchers.IO) {
          mRingerBluetoothGatt?.let { gatt ->
            RingerBleWrite.setRingerSettingNotification(gatt)
            delay(50)
            RingerBleWrite.setRingerAnnouncementNotification(gatt)
          }
        }
      }

      GlobalParams.mPlayerGoDevice?.let { device ->
        mSpeakerGoBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mSpeakerGoBluetoothGatt?.let {
          PlayerGoBleWrite.setNotification(it)
        }
        if (mSpeakerGoBluetoothGatt == null) {
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            reconnectPlayerGo(device, this@CourseMapActivity)
          }
        }
      }

      GlobalParams.mPlayMakerDevice?.let { device ->
        mPlayMakerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        // This is called even when no gatt was found for the serial number, so it receives null
        // then.
        PlayMakerBleReadNWrite.initServicesCharacteristic(mPlayMakerBluetoothGatt)
      }
      GlobalParams.mPlayerPlus2Device?.let { device ->
        playerPlus2CourseDataModel = DeviceCourseDataModel()
        mPlayerPlus2BluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mPlayerPlus2BluetoothGatt?.let { gatt ->
          playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
          playerPlusBleWrite2?.initBleServicesAndCharacteristic(gatt)
        }
        if (mPlayerPlus2BluetoothGatt == null) {
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            reconnectPlayerPlus2(
              device,
              this@CourseMapActivity
            )
          }
          // PlayMaker notifications are set here only when the PlayerPlus2 gatt is missing.
          mPlayMakerBluetoothGatt?.let {
            PlayMakerBleReadNWrite.initServicesCharacteristic(it)
            PlayMakerBleReadNWrite.setPlaymakerSettingNotification(it)
          }
        }
      }
    } else {
      // With no React context the provider stays uninitialised and nothing else happens.
      GlobalParams.reactContext?.let {
        bleProvider.init(it)
        bleProvider.setViewModel(viewerViewModel!!)
      }
    }
  }

  private fun initTTS() {
    myTtsUtils = MyTtsUtils
    // A first setup requires the device language to be non-null; later calls fall back to 0.
    if (myTtsUtils!=null && !myTtsUtils!!.isInitialized) {

      myTtsUtils?.init(this)
      GlobalParams.mPlayerPlusDevice?.let { device -> myTtsUtils?.setUpTTsLanguage(device.language!!) }
    }
    else{
      GlobalParams.mPlayerPlusDevice?.let { device -> myTtsUtils?.setUpTTsLanguage(device.language ?: 0) }

    }
  }
}
