/*
 * Caches the GATT services and characteristics of a connected golf display device and offers one
 * method per value the app reads, writes or subscribes to. initBleServicesAndCharacteristic looks
 * up each service by a UUID string from the companion object. It passes each service it finds to a
 * per-service init method, which fills that group's characteristic fields. Every read, write and
 * notification method then checks its cached characteristic and, when one is present, hands the
 * caller's BluetoothGatt to a new BleReadWriteProvider; when the characteristic is absent, the
 * call quietly does nothing. The init method therefore has to run on a gatt whose services are
 * already known before the other methods can have any effect.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.jalsano.utils.StringUtils
import com.jalsano.utils.convertToByteArray
import java.util.UUID

/**
 * Holds no BluetoothGatt of its own: each method takes the gatt from its caller, so the cached
 * characteristics should come from the same connection that is later passed in.
 */
class PlayerPlusBleWrite {
    
    /**
     * Service handles are set by initBleServicesAndCharacteristic. All of them except the date
     * time one are overwritten on every call, and become null when the gatt is null or lacks that
     * service.
     */
    private var mDeviceDateTimeDisplayService: BluetoothGattService? = null
    private var mGolfDistanceDisplayService: BluetoothGattService? = null
    private var mDeviceInformationService: BluetoothGattService? = null
    private var mGolfDisplaySettingService: BluetoothGattService? = null
    private var mDeviceBatteryService: BluetoothGattService? = null
    /**
     * Resolved from FirmwareUpdateServiceCharacterUUID, which is used here as a service UUID even
     * though its name ends like the characteristic names.
     */
    private var mFirmwareUpdateService: BluetoothGattService? = null
    
    
    // Device Date Time Display Service
    private var mDateTimeWriteCharacter: BluetoothGattCharacteristic? = null
    
    // Golf Distance  Display Service
    private var mHoleWriteCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The front, center and back distances go out as decimal text through the String overload of
     * writeBleData.
     */
    private var mFrontDistanceCharacter: BluetoothGattCharacteristic? = null
    private var mCenterDistanceCharacter: BluetoothGattCharacteristic? = null
    private var mBackDistanceCharacter: BluetoothGattCharacteristic? = null
    private var mHCPWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mPARWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mDrivingDistanceWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mScoreWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mHoleVisitWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTotalScoreWriteCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The four hazard distance slots match the four icon slots below by index. Each slot has its
     * own field, UUID, lookup line and write method, with no shared dispatch.
     */
    private var mHazardWriteCharacteristic1: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic2: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic3: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic4: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic1: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic2: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic3: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic4: BluetoothGattCharacteristic? = null
    /**
     * Receives a ByteArray that the caller has already built; this class does not convert it.
     */
    private var mUserSuggestedClubWriteCharacteristic: BluetoothGattCharacteristic? = null
    
    // Device Setting Service
    private var mTotalHoleWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTimeFormatWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mUnitWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mBrightnessWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mDisplayModeWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mCenterDistanceOnlyWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mLanguageWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTimezoneWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mLowPowerModeWriteCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Serves both as a write target in writeForActionButton and as a notification source in
     * setActionButtonNotification.
     */
    private var mActionButtonWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mSinglePressWriteCharacteristic: BluetoothGattCharacteristic? = null
    
    
    // Device Info Service
    private var mFirmwareVersionCharacteristic: BluetoothGattCharacteristic? = null
    private var mSerialNoCharacteristic: BluetoothGattCharacteristic? = null
    
    // Device Battery Service
    private var mBatteryReadCharacteristic: BluetoothGattCharacteristic? = null
    
    // Device Settings Service
    private var mDeviceModeChangeWriteCharacteristic: BluetoothGattCharacteristic? = null
    
    // Device Firmware Update Service
    private var mFirmwareUpdateCharacter: BluetoothGattCharacteristic? = null
    private var mFirmwareUpdateNotifyCharacter: BluetoothGattCharacteristic? = null
    
    /**
     * Must run after the gatt's services are available, because getService only returns services
     * the gatt already knows about. Each call resolves every handle again from the current
     * companion UUID strings, so changing one of those vars takes effect only on the next call.
     * With a null gatt, every service field except the date time one becomes null, and the
     * per-service init methods are skipped, so the characteristic fields keep whatever an earlier
     * call stored.
     */
    fun initBleServicesAndCharacteristic(mBluetoothGatt: BluetoothGatt?) {
        // The date time service is only replaced when the device actually offers it
        mBluetoothGatt?.getService(UUID.fromString(DeviceDateTimeDisplayServiceUUID))?.apply {
            mDeviceDateTimeDisplayService = this
            mDateTimeWriteCharacter = getCharacteristic(UUID.fromString(DateTimeWriteCharacterUUID))
        }
        
        // These UUID.fromString calls are outside any try block. A malformed service UUID string
        // throws out of this method, leaving the service fields after it unchanged and no
        // characteristics resolved.
        this.mGolfDistanceDisplayService = mBluetoothGatt?.getService(UUID.fromString(GolfDistanceDisplayServiceUUID))
        this.mDeviceInformationService = mBluetoothGatt?.getService(UUID.fromString(DeviceInfoServiceUUID))
        this.mGolfDisplaySettingService = mBluetoothGatt?.getService(UUID.fromString(GolfDisplaySettingServiceUUID))
        this.mDeviceBatteryService = mBluetoothGatt?.getService(UUID.fromString(DeviceBatteryServiceUUID))
        this.mFirmwareUpdateService = mBluetoothGatt?.getService(UUID.fromString(FirmwareUpdateServiceCharacterUUID))
        
        // Each service found fills only its own characteristic fields, so the order of these
        // blocks does not change the result. A missing service skips its init, and that group's
        // characteristic fields stay as they were.
        mDeviceBatteryService?.let {
            initDeviceBatteryLevelCharacteristic(it)
        }
        mGolfDistanceDisplayService?.let {
            initDisplayCharacteristic(it)
        }
        mGolfDisplaySettingService?.let {
            initDeviceSettingsCharacteristic(it)
        }
        mDeviceInformationService?.let {
            initDeviceInfoCharacteristic(it)
        }
        // Unlike the other init calls, this one runs lookups with no try block. A failure here
        // reaches the caller after all the other groups have already been set.
        mFirmwareUpdateService?.let {
            initFirmwareUpdateCharacteristic(it)
        }
    }
    
    /**
     * getCharacteristic returns null for a UUID the service does not offer, so a missing
     * characteristic leaves a null field and its write method becomes a no-op. The try block
     * catches parse errors from UUID.fromString: if the fourth lookup throws, the first three
     * fields hold new values while the rest keep their previous ones.
     */
    private fun initDisplayCharacteristic(mGolfService: BluetoothGattService) {
        try {
            mFrontDistanceCharacter =
                mGolfService.getCharacteristic(UUID.fromString(FrontDistWriteCharacterUUID))
            mCenterDistanceCharacter =
                mGolfService.getCharacteristic(UUID.fromString(MiddleDistWriteCharacterUUID))
            mBackDistanceCharacter =
                mGolfService.getCharacteristic(UUID.fromString(BackDistWriteCharacterUUID))
            mHoleWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(HoleWriteCharacterUUID))
            mHCPWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(HCPWriteCharacterUUID))
            mPARWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(PARWriteCharacterUUID))
            mScoreWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(ScoreWriteCharacterUUID))
            mDrivingDistanceWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(DrivingDistanceWriteCharacterUUID))
            mHazardWriteCharacteristic1 =
                mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter1UUID))
            mHazardWriteCharacteristic2 =
                mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter2UUID))
            mHazardWriteCharacteristic3 =
                mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter3UUID))
            mHazardWriteCharacteristic4 =
                mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter4UUID))
            mHazardIconWriteCharacteristic1 =
                mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter1UUID))
            mHazardIconWriteCharacteristic2 =
                mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter2UUID))
            mHazardIconWriteCharacteristic3 =
                mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter3UUID))
            mHazardIconWriteCharacteristic4 =
                mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter4UUID))
            mHoleVisitWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(HoleVisitWriteCharacterUUID))
            mTotalScoreWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(TotalScoreWriteCharacterUUID))
            mUserSuggestedClubWriteCharacteristic =
                mGolfService.getCharacteristic(UUID.fromString(UserSuggestedClubCharacterUUID))
        } catch (e: Exception) {
            // The error is only printed, so callers get no signal that the lookup stopped part
            // way.
            e.printStackTrace()
        }
    }
    
    /**
     * Follows the same lookup pattern as the display init, for the settings group. This service
     * also supplies the device mode characteristic that readDeviceLEDMode and changeDeviceMode
     * share.
     */
    private fun initDeviceSettingsCharacteristic(mDeviceSettingService: BluetoothGattService) {
        try {
            mDeviceModeChangeWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(DeviceModeChangeWriteCharacterUUID))
            mDisplayModeWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(DisplayModeWriteCharacterUUID))
            mCenterDistanceOnlyWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(CenterDistanceOnlyWriteCharacterUUID))
            mTimeFormatWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(TimeFormatWriteCharacterUUID))
            mDisplayModeWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(DisplayModeWriteCharacterUUID))
            mUnitWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(UnitWriteCharacterUUID))
            mBrightnessWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(BrightnessWriteCharacterUUID))
            mTimezoneWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(TimezoneWriteCharacterUUID))
            mLanguageWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(LanguageWriteCharacterUUID))
            mLowPowerModeWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(LowPowerModeWriteCharacterUUID))
            mActionButtonWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(ActionButtonWriteWriteCharacterUUID))
            mSinglePressWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(SinglePressCharacterUUID))
            // The total hole count comes from the settings service, while the per-hole values come
            // from the distance display service.
            mTotalHoleWriteCharacteristic =
                mDeviceSettingService.getCharacteristic(UUID.fromString(TotalHoleCharacterUUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * This class only reads these two device info fields and never writes them.
     */
    private fun initDeviceInfoCharacteristic(mDeviceInfoService: BluetoothGattService) {
        try {
            mFirmwareVersionCharacteristic =
                mDeviceInfoService.getCharacteristic(UUID.fromString(FirmwareReadCharacterUUID))
            mSerialNoCharacteristic =
                mDeviceInfoService.getCharacteristic(UUID.fromString(SerialNoReadCharacterUUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * The battery characteristic serves both readBatteryLevel and setBatteryNotification.
     */
    private fun initDeviceBatteryLevelCharacteristic(mDeviceBatteryService: BluetoothGattService) {
        try {
            mBatteryReadCharacteristic =
                mDeviceBatteryService.getCharacteristic(UUID.fromString(DeviceBatteryReadCharacterUUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Has no try block, so a malformed firmware UUID string throws to
     * initBleServicesAndCharacteristic and then on to its caller.
     */
    private fun initFirmwareUpdateCharacteristic(mFirmwareUpdateService: BluetoothGattService) {
        mFirmwareUpdateCharacter =
            mFirmwareUpdateService.getCharacteristic(UUID.fromString(FirmwareUpdateCharacterUUID))
        
        mFirmwareUpdateNotifyCharacter =
            mFirmwareUpdateService.getCharacteristic(UUID.fromString(FirmwareUpdateNotifyCharacterUUID))
    }
    
    
    // *********************************************************
    // Ble write operations
    // *********************************************************
    fun readFirmwareVersion(mBluetoothGatt: BluetoothGatt) {
        // Returns nothing, so any value read must be picked up outside this class. A new
        // BleReadWriteProvider is created for each call instead of being kept in a field.
        mFirmwareVersionCharacteristic?.let {
            BleReadWriteProvider().readBleData(mBluetoothGatt, it)
        }
    }
    
    fun readSerialNo(mBluetoothGatt: BluetoothGatt) {
        mSerialNoCharacteristic?.let {
            BleReadWriteProvider().readBleData(mBluetoothGatt, it)
        }
    }
    
    fun readBatteryLevel(mBluetoothGatt: BluetoothGatt) {
        mBatteryReadCharacteristic?.let {
            BleReadWriteProvider().readBleData(mBluetoothGatt, it)
        }
    }
    
    fun readDeviceLEDMode(mBluetoothGatt: BluetoothGatt) {
        // Reads the device mode characteristic, which is the same one changeDeviceMode writes to.
        mDeviceModeChangeWriteCharacteristic?.let {
            BleReadWriteProvider().readBleData(mBluetoothGatt, it)
        }
    }
    
    fun readDeviceLowPowerMode(mBluetoothGatt: BluetoothGatt) {
        // Reads the same characteristic that writeLowPowerMode writes.
        mLowPowerModeWriteCharacteristic?.let {
            BleReadWriteProvider().readBleData(mBluetoothGatt, it)
        }
    }
    
    
    /**
     * Takes the hole number first and the gatt second, the reverse of the other write methods. The
     * number goes out as decimal text: hole 7 reaches the String overload as "7", not as the Int
     * 7.
     */
    fun writeHoleNumber(mHoleNumber: Int, mBluetoothGatt: BluetoothGatt) {
        mHoleWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mHoleNumber.toString())
        }
    }
    
    /**
     * Distances use the String overload too: 152 becomes "152", and a negative value keeps its
     * sign, so -3 becomes "-3".
     */
    fun writeCenterDistance(mBluetoothGatt: BluetoothGatt, mCenterDistance: Int) {
        mCenterDistanceCharacter?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mCenterDistance.toString())
        }
    }
    
    fun writeFrontDistance(mBluetoothGatt: BluetoothGatt, mFrontDistance: Int) {
        mFrontDistanceCharacter?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mFrontDistance.toString())
        }
    }
    
    fun writeBackDistance(mBluetoothGatt: BluetoothGatt, mBackDistance: Int) {
        mBackDistanceCharacter?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mBackDistance.toString())
        }
    }
    
    /**
     * HCP, PAR, score and driving distance use the same text encoding as the distances.
     */
    fun writeHcp(mBluetoothGatt: BluetoothGatt, mHcpNumber: Int) {
        mHCPWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mHcpNumber.toString())
        }
    }
    
    fun writePar(mBluetoothGatt: BluetoothGatt, mParNumber: Int) {
        mPARWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mParNumber.toString())
        }
    }
    
    fun writeScore(mBluetoothGatt: BluetoothGatt, mScoreNumber: Int) {
        mScoreWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mScoreNumber.toString())
        }
    }
    
    fun writeDrivingDistance(mBluetoothGatt: BluetoothGatt, mDrivingDistance: Int) {
        mDrivingDistanceWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDrivingDistance.toString())
        }
    }
    
    /**
     * Hazard slots 1 to 4 each write one distance as text to their own characteristic. The caller
     * picks the slot by choosing which method to call.
     */
    fun writeHazard1(mBluetoothGatt: BluetoothGatt, mDistance: Int) {
        mHazardWriteCharacteristic1?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDistance.toString())
        }
    }
    
    fun writeHazard2(mBluetoothGatt: BluetoothGatt, mDistance: Int) {
        mHazardWriteCharacteristic2?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDistance.toString())
        }
    }
    
    fun writeHazard3(mBluetoothGatt: BluetoothGatt, mDistance: Int) {
        mHazardWriteCharacteristic3?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDistance.toString())
        }
    }
    
    fun writeHazard4(mBluetoothGatt: BluetoothGatt, mDistance: Int) {
        mHazardWriteCharacteristic4?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDistance.toString())
        }
    }
    
    /**
     * The icon pair is turned into bytes by the convertToByteArray extension from
     * com.jalsano.utils and written through the ByteArray overload.
     */
    fun writeHazardIcon1(mBluetoothGatt: BluetoothGatt, mIconNumber: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic1?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mIconNumber.convertToByteArray())
        }
    }
    
    fun writeHazardIcon2(mBluetoothGatt: BluetoothGatt, mIconNumber: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic2?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mIconNumber.convertToByteArray())
        }
    }
    
    fun writeHazardIcon3(mBluetoothGatt: BluetoothGatt, mIconNumber: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic3?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mIconNumber.convertToByteArray())
        }
    }
    
    fun writeHazardIcon4(mBluetoothGatt: BluetoothGatt, mIconNumber: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic4?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mIconNumber.convertToByteArray())
        }
    }
    
    /**
     * From here down, values pass as an Int to the Int overload with no toString. Hole completed 1
     * therefore reaches a different overload than writeHoleNumber's String "1".
     */
    fun writeHoleCompleted(mBluetoothGatt: BluetoothGatt, mHoleCompleted: Int) {
        mHoleVisitWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mHoleCompleted)
        }
    }
    
    /**
     * Like writeHoleCompleted, sends a raw Int: a total of 72 is passed as 72, not as "72".
     */
    fun writeTotalScore(mBluetoothGatt: BluetoothGatt, mTotalScore: Int) {
        mTotalScoreWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mTotalScore)
        }
    }
    
    /**
     * Writes to the display mode characteristic. Its handle is assigned twice during settings
     * init, and both assignments use the same UUID.
     */
    fun writePlayerDisplayMode(mBluetoothGatt: BluetoothGatt, mDisplayMode: Int) {
        mDisplayModeWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDisplayMode)
        }
    }
    
    fun writePlayerTimeFormat(mBluetoothGatt: BluetoothGatt, mTimeFormat: Int) {
        mTimeFormatWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mTimeFormat)
        }
    }
    
    fun writePlayerUnit(mBluetoothGatt: BluetoothGatt, mUnitSystem: Int) {
        mUnitWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mUnitSystem)
        }
    }
    
    /**
     * Turns on notifications through setBleNotificationCharacteristic, which takes the
     * characteristic first and the gatt second, unlike writeBleData.
     */
    fun setSinglePressNotification(mBluetoothGatt: BluetoothGatt) {
        mSinglePressWriteCharacteristic?.let {
            BleReadWriteProvider().setBleNotificationCharacteristic(it, mBluetoothGatt)
        }
    }
    
    /**
     * Subscribes to the action button characteristic that writeForActionButton also writes.
     */
    fun setActionButtonNotification(mBluetoothGatt: BluetoothGatt) {
        mActionButtonWriteCharacteristic?.let {
            BleReadWriteProvider().setBleNotificationCharacteristic(it, mBluetoothGatt)
        }
    }
    
    /**
     * The parameter is named mDisplayMode, but its value is written to the center distance only
     * characteristic, not the display mode one.
     */
    fun writePlayerCenterDistanceOnly(mBluetoothGatt: BluetoothGatt, mDisplayMode: Int) {
        mCenterDistanceOnlyWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDisplayMode)
        }
    }
    
    fun writePlayerLanguage(mBluetoothGatt: BluetoothGatt, mLanguage: Int) {
        mLanguageWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mLanguage)
        }
    }
    
    fun writeLowPowerMode(mBluetoothGatt: BluetoothGatt, mLowPowerMode: Int) {
        mLowPowerModeWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mLowPowerMode)
        }
    }
    
    fun writeForActionButton(mBluetoothGatt: BluetoothGatt, mButtonMode: Int) {
        mActionButtonWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mButtonMode)
        }
    }
    
    /**
     * Writes the characteristic that readDeviceLEDMode reads.
     */
    fun changeDeviceMode(mBluetoothGatt: BluetoothGatt, mDeviceMode: Int) {
        mDeviceModeChangeWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mDeviceMode)
        }
    }
    
    /**
     * Sent as an Int, unlike the text form used by writeHoleNumber.
     */
    fun writeTotalHole(mBluetoothGatt: BluetoothGatt, mTotalHoleNumber: Int) {
        mTotalHoleWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, mTotalHoleNumber)
        }
    }
    
    /**
     * The caller builds the full payload, and it reaches the ByteArray overload unchanged.
     */
    fun writeUserSuggestedClub(mBluetoothGatt: BluetoothGatt, byteArray: ByteArray) {
        mUserSuggestedClubWriteCharacteristic?.let {
            BleReadWriteProvider().writeBleData(mBluetoothGatt, it, byteArray)
        }
    }
    
    /**
     * Subscribes to the same hole characteristic that writeHoleNumber writes.
     */
    fun setHoleNotificationOn(mBluetoothGatt: BluetoothGatt) {
        mHoleWriteCharacteristic?.apply {
            BleReadWriteProvider().setBleNotificationCharacteristic(this, mBluetoothGatt)
        }
    }
    
    /**
     * Enables notifications on the battery characteristic, which readBatteryLevel can also read on
     * demand.
     */
    fun setBatteryNotification(mBluetoothGatt: BluetoothGatt) {
        mBatteryReadCharacteristic?.apply {
            BleReadWriteProvider().setBleNotificationCharacteristic(this, mBluetoothGatt)
        }
    }
    
    /**
     * Does not use the cached mDateTimeWriteCharacter. It passes the service and characteristic
     * UUID strings instead, so it calls the provider even before init or when the device lacks the
     * date time service, and the provider overload decides what happens then. The payload is built
     * from StringUtils.getByteArrayDateTime at the moment of the call.
     */
    fun writeDateAndTime(mBluetoothGatt: BluetoothGatt) {
        val stringUtils = StringUtils()
        BleReadWriteProvider().writeBleData(
            mBluetoothGatt,
            DeviceDateTimeDisplayServiceUUID,
            DateTimeWriteCharacterUUID,
            stringUtils.getByteArrayDateTime()
        )
        
    }
    
    /**
     * Every UUID here is a mutable var shared by all instances and read at lookup time.
     * Reassigning one affects only later calls to initBleServicesAndCharacteristic or
     * writeDateAndTime. UUID.fromString needs the 8-4-4-4-12 hex form, and a malformed value
     * throws during the lookup.
     */
    companion object {
        
        
        //Firmware Update Characters
        var FirmwareUpdateServiceCharacterUUID = "E49A25F8-F69A-11E8-8EB2-F2801F1B9FD1"
        /**
         * The firmware update service and its two characteristics are resolved in
         * initFirmwareUpdateCharacteristic.
         */
        var FirmwareUpdateCharacterUUID = "E49A25E0-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareUpdateNotifyCharacterUUID = "E49A28E1-F69A-11E8-8EB2-F2801F1B9FD1"
        
        var FirmwareLeUpdateServiceCharacterUUID = "E49A2023-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareLeUpdateCharacterUUID = "E49A2024-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareLeUpdateNotifyCharacterUUID = "E49A2025-F69A-11E8-8EB2-F2801F1B9FD1"
        
        //Read Characters of the Device Info Service
        var FirmwareReadCharacterUUID = "00002A26-0000-1000-8000-00805F9B34FB"
        /**
         * These use the standard 16-bit form on the Bluetooth base UUID,
         * xxxxxxxx-0000-1000-8000-00805F9B34FB, while the golf UUIDs below are full 128-bit
         * values.
         */
        var SerialNoReadCharacterUUID = "00002A25-0000-1000-8000-00805F9B34FB"
        
        //Device Battery Character
        var DeviceBatteryReadCharacterUUID = "00002A19-0000-1000-8000-00805F9B34FB"
        
        
        /**
          * UUID for the Write Character of the Device Date Time service
          */
        var DateTimeWriteCharacterUUID = "00002A2B-0000-1000-8000-00805F9B34FB"
        
        
        /**
          * UUIDs for Write Charaters of Device Golf Distance Display Service
          */
        var HoleWriteCharacterUUID = "8557C794-6067-1594-CE55-D96D5C9B31C1"
        /**
         * Hole, distance, score and hazard UUIDs are resolved against the golf distance display
         * service in initDisplayCharacteristic, so a characteristic that lives under another
         * service would come back null.
         */
        var FrontDistWriteCharacterUUID = "F89A082E-CA20-CC40-000B-13ED0D2ED483"
        var MiddleDistWriteCharacterUUID = "06B4747A-B12A-0837-1412-F447E9690B19"
        var BackDistWriteCharacterUUID = "D7C49C48-8DDD-3578-1EE2-336A015C7DAC"
        var HCPWriteCharacterUUID = "8AC7C1E8-483A-8D48-34A5-F222646B6FB7"
        var PARWriteCharacterUUID = "B326D100-9204-5B4D-5BC5-242981437626"
        var DrivingDistanceWriteCharacterUUID = "A26900CD-C7DD-6A00-E55A-C952847CF212"
        var ScoreWriteCharacterUUID = "19636F43-1D9E-3868-7E59-96A9B2C3D83B"
        var HoleVisitWriteCharacterUUID = "CED5108A-BDFD-47B4-B036-47945B6ABFB9"
        var TotalScoreWriteCharacterUUID = "C8180BB2-30EB-4833-9C91-84ACEA27D6AD"
        
        /**
         * Hazard distance UUIDs for slots 1 to 4, in the same order as the four writeHazard
         * methods.
         */
        var HazardWriteCharacter1UUID = "5A7354B4-6B2F-C37A-FDEC-2DC69A0A5054"
        var HazardWriteCharacter2UUID = "E0FEF244-2D88-C95B-46F0-72203025F2EF"
        var HazardWriteCharacter3UUID = "7B177C63-66C9-3BC1-0016-1211345E0E77"
        var HazardWriteCharacter4UUID = "593AC99A-887B-6A4C-CB8C-B7D29464A621"
        
        /**
         * Hazard icon UUIDs for slots 1 to 4, matching writeHazardIcon1 to writeHazardIcon4.
         */
        var HazardIconWriteCharacter1UUID = "FF74DB94-8F58-C3FF-A791-C09A2E56863A"
        var HazardIconWriteCharacter2UUID = "F64A7F3C-AA1F-6606-7504-A7E3B311C995"
        var HazardIconWriteCharacter3UUID = "4FCEDB0F-9769-1CDA-CC3D-2A785F2C7743"
        var HazardIconWriteCharacter4UUID = "7623F639-B4B8-61BC-DB03-DA7B6DA57481"
        
        /**
          * UUIDs for Write Charaters of Device Golf Display Setting Service
          */
        var UnitWriteCharacterUUID = "5BB4ACFA-65D2-990E-3E17-634917034EC7"
        /**
         * Setting UUIDs are resolved against the golf display setting service in
         * initDeviceSettingsCharacteristic.
         */
        var TimeFormatWriteCharacterUUID = "C01969E7-C39F-FA5D-6C02-C4C2D9B27FD0"
        var BrightnessWriteCharacterUUID = "B4749B25-F356-8D15-5278-ABF4E421FD1D"
        var DisplayModeWriteCharacterUUID = "4EF01123-C5A2-26B6-76BD-64FA6FC9629A"
        var CenterDistanceOnlyWriteCharacterUUID = "9B5F5747-1535-631B-776F-D7F8D1D7F6D8"
        var TimezoneWriteCharacterUUID = "95A1F2DA-8FD9-C904-462A-F7E609EA2500"
        var LanguageWriteCharacterUUID = "9B5F5747-1535-631B-776F-D7FBD1D7F6D9"
        var LowPowerModeWriteCharacterUUID = "CA745079-0185-4D11-8AF9-407719A9DD9A" // Low Power Mode
        var ActionButtonWriteWriteCharacterUUID = "FAACF1F6-7A6A-49C1-B5D2-5884AEEF3C51"
        var SinglePressCharacterUUID = "A024CD9E-D51B-4101-B940-F3EB13192701"
        var TotalHoleCharacterUUID = "4B48099E-C0E0-405B-AEEF-FED6C6019611"
        /**
         * Although it is listed among the setting UUIDs, this one is looked up in the distance
         * display service by initDisplayCharacteristic.
         */
        var UserSuggestedClubCharacterUUID = "D9FF8D0A-6559-4FC5-BB62-D0700DD66BAB"
        
        // Device mode write
        var DeviceModeChangeWriteCharacterUUID = "39226DAF-EC3E-63DF-F46C-F6A6EEB5CE46"
        
        //UUIDs for the services
        var DeviceDateTimeDisplayServiceUUID = "00001805-0000-1000-8000-00805F9B34FB"
        /**
         * The date time service UUID just above is used both in initBleServicesAndCharacteristic
         * and directly by writeDateAndTime.
         */
        var GolfDistanceDisplayServiceUUID = "13094283-3BB4-12EE-9F21-F5CB37B3472A"
        var DeviceInfoServiceUUID = "0000180A-0000-1000-8000-00805F9B34FB"
        var GolfDisplaySettingServiceUUID = "3BCF9CAC-74D1-72D5-029D-58E1251F2682"
        var DeviceBatteryServiceUUID = "0000180F-0000-1000-8000-00805F9B34FB"
    }
}
