/*
 * Caches the GATT services and characteristics of a connected golf display device, then sends
 * reads, writes and notification requests to them. initBleServicesAndCharacteristic has to run
 * first. It looks up each service by the UUID strings in the companion object and hands each
 * service it finds to a private helper, which fills the characteristic fields. Each public method
 * then checks its cached characteristic. If the characteristic is present, the method creates a
 * new BleReadWriteProvider and delegates to it; if not, the call does nothing. All state lives in
 * the nullable fields of one instance. writeDateAndTime is the one method that skips this cache
 * and passes UUID strings instead.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.jalsano.utils.StringUtils
import com.jalsano.utils.convertToByteArray
import com.jalsano.utils.courseNameToByteArray
import com.jalsano.utils.toByteArray

import java.util.ArrayList
import java.util.UUID

import kotlin.Pair

/**
 * An instance holds no connection of its own: the caller passes its BluetoothGatt into every call
 * and stays responsible for that object. The cached characteristics are only meaningful with the
 * same gatt that was passed to initBleServicesAndCharacteristic.
 */
class PlayerPlus2BleWrite {

    /**
     * The UUIDs are kept as strings and parsed with UUID.fromString at each lookup. A malformed
     * string therefore throws IllegalArgumentException only when that lookup runs. Because they
     * are var, reassigning one changes later lookups in every instance.
     */
    companion object {

        /**
         * These three UUIDs identify the firmware update service and its two characteristics,
         * which initFirmwareUpdateCharacteristic caches.
         */
        var FirmwareUpdateServiceCharacterUUID = "E49A25F8-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareUpdateCharacterUUID = "E49A25E0-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareUpdateNotifyCharacterUUID = "E49A28E1-F69A-11E8-8EB2-F2801F1B9FD1"

        var FirmwareLeUpdateServiceCharacterUUID = "E49A2023-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareLeUpdateCharacterUUID = "E49A2024-F69A-11E8-8EB2-F2801F1B9FD1"
        var FirmwareLeUpdateNotifyCharacterUUID = "E49A2025-F69A-11E8-8EB2-F2801F1B9FD1"

        /**
         * These four, and the service UUIDs at the end of the block, are 16-bit Bluetooth SIG
         * assigned numbers expanded onto the Bluetooth base UUID
         * (xxxxxxxx-0000-1000-8000-00805F9B34FB). The remaining UUIDs are vendor-specific 128-bit
         * values.
         */
        var FirmwareReadCharacterUUID = "00002A26-0000-1000-8000-00805F9B34FB"
        var SerialNoReadCharacterUUID = "00002A25-0000-1000-8000-00805F9B34FB"
        var DeviceBatteryReadCharacterUUID = "00002A19-0000-1000-8000-00805F9B34FB"
        var DateTimeWriteCharacterUUID = "00002A2B-0000-1000-8000-00805F9B34FB"
        /**
         * From here, each of these characteristics is searched for only inside the golf distance
         * display service. The lookup happens in initDisplayCharacteristic, so a device that
         * offers a characteristic under a different service leaves the field null.
         */
        var HoleWriteCharacterUUID = "8557C794-6067-1594-CE55-D96D5C9B31C1"
        var FrontDistWriteCharacterUUID = "F89A082E-CA20-CC40-000B-13ED0D2ED483"
        var MiddleDistWriteCharacterUUID = "06B4747A-B12A-0837-1412-F447E9690B19"
        var BackDistWriteCharacterUUID = "D7C49C48-8DDD-3578-1EE2-336A015C7DAC"
        var HCPWriteCharacterUUID = "8AC7C1E8-483A-8D48-34A5-F222646B6FB7"
        var PARWriteCharacterUUID = "B326D100-9204-5B4D-5BC5-242981437626"
        var DrivingDistanceWriteCharacterUUID = "A26900CD-C7DD-6A00-E55A-C952847CF212"
        var ScoreWriteCharacterUUID = "19636F43-1D9E-3868-7E59-96A9B2C3D83B"

        /**
         * Both of these are sent through the Int overload of writeBleData, not as decimal strings
         * like the distances above.
         */
        var HoleVisitWriteCharacterUUID = "CED5108A-BDFD-47B4-B036-47945B6ABFB9"
        var TotalScoreWriteCharacterUUID = "C8180BB2-30EB-4833-9C91-84ACEA27D6AD"

        /**
         * Hazard slots 1 to 4 each have their own characteristic, and writeHazardN writes only to
         * slot N. The icon UUIDs below follow the same numbering.
         */
        var HazardWriteCharacter1UUID = "5A7354B4-6B2F-C37A-FDEC-2DC69A0A5054"
        var HazardWriteCharacter2UUID = "E0FEF244-2D88-C95B-46F0-72203025F2EF"
        var HazardWriteCharacter3UUID = "7B177C63-66C9-3BC1-0016-1211345E0E77"
        var HazardWriteCharacter4UUID = "593AC99A-887B-6A4C-CB8C-B7D29464A621"

        var HazardIconWriteCharacter1UUID = "FF74DB94-8F58-C3FF-A791-C09A2E56863A"
        var HazardIconWriteCharacter2UUID = "F64A7F3C-AA1F-6606-7504-A7E3B311C995"
        var HazardIconWriteCharacter3UUID = "4FCEDB0F-9769-1CDA-CC3D-2A785F2C7743"
        var HazardIconWriteCharacter4UUID = "7623F639-B4B8-61BC-DB03-DA7B6DA57481"

        /**
         * These characteristics are searched for only inside the golf display setting service, by
         * initDeviceSettingsCharacteristic.
         */
        var UnitWriteCharacterUUID = "5BB4ACFA-65D2-990E-3E17-634917034EC7"
        var TimeFormatWriteCharacterUUID = "C01969E7-C39F-FA5D-6C02-C4C2D9B27FD0"
        var BrightnessWriteCharacterUUID = "B4749B25-F356-8D15-5278-ABF4E421FD1D"
        var DisplayModeWriteCharacterUUID = "4EF01123-C5A2-26B6-76BD-64FA6FC9629A"
        var CenterDistanceOnlyWriteCharacterUUID = "9B5F5747-1535-631B-776F-D7F8D1D7F6D8"
        var TimezoneWriteCharacterUUID = "95A1F2DA-8FD9-C904-462A-F7E609EA2500"
        var LanguageWriteCharacterUUID = "9B5F5747-1535-631B-776F-D7FBD1D7F6D9"
        var LowPowerModeWriteCharacterUUID = "CA745079-0185-4D11-8AF9-407719A9DD9A"
        var ActionButtonWriteCharacterUUID = "FAACF1F6-7A6A-49C1-B5D2-5884AEEF3C51"
        var SinglePressCharacterUUID = "A024CD9E-D51B-4101-B940-F3EB13192701"
        var TotalHoleCharacterUUID = "4B48099E-C0E0-405B-AEEF-FED6C6019611"
        var UserSuggestedClubCharacterUUID = "D9FF8D0A-6559-4FC5-BB62-D0700DD66BAB"
        var DeviceModeChangeWriteCharacterUUID = "39226DAF-EC3E-63DF-F46C-F6A6EEB5CE46"



        /**
         * These five service UUIDs are passed to gatt.getService. Each non-null result is handed
         * to the matching init helper.
         */
        var DeviceDateTimeDisplayServiceUUID = "00001805-0000-1000-8000-00805F9B34FB"
        var GolfDistanceDisplayServiceUUID = "13094283-3BB4-12EE-9F21-F5CB37B3472A"
        var DeviceInfoServiceUUID = "0000180A-0000-1000-8000-00805F9B34FB"
        var GolfDisplaySettingServiceUUID = "3BCF9CAC-74D1-72D5-029D-58E1251F2682"
        var DeviceBatteryServiceUUID = "0000180F-0000-1000-8000-00805F9B34FB"

        /**
         * The score-save characteristic is looked up under the golf distance display service and
         * is only used to subscribe to notifications.
         */
        var ScoreSaveCharacterUUID = "86E8D6B6-B81B-4EC6-8715-E2BF05C4C7B7"

        /**
         * Strokes, putts, round timer and course name are also looked up under the golf distance
         * display service.
         */
        var StrokesWriteCharacterUUID = "5583579A-DEC9-48D0-A1E0-C8CBA524DA14"
        var PuttsWriteCharacterUUID = "3C69F0E5-8586-4B99-BA93-A64778A1522F"
        var RoundTimerWriteCharacterUUID = "86C8121E-41E7-4D1B-9EE2-C37B7C452E0E"

        var CourseNameWriteCharacterUUID = "3AEC3722-4248-4105-BFB9-9B365A80E034"



        /**
         * The volume service is looked up separately, and its single characteristic is cached by
         * initVolumeCharacteristic.
         */
        var VolumeServiceUUID = "157D36C1-2D6E-BC5F-4A4E-B4456E64CDFC"
        var VolumeCharacterUUID = "8C9B6D95-57C8-C5D0-6FA6-4FD68411D88E"

    }

    /**
     * Each characteristic field stays null until a lookup finds it: getCharacteristic returns null
     * for a UUID the service lacks. Every method that uses a null field silently does nothing.
     */
    private var mFrontDistanceCharacter: BluetoothGattCharacteristic? = null
    private var mCenterDistanceCharacter: BluetoothGattCharacteristic? = null
    private var mBackDistanceCharacter: BluetoothGattCharacteristic? = null

    private var mHoleWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mHCPWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mPARWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mScoreWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mDrivingDistanceWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mHoleVisitWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTotalScoreWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mHazardWriteCharacteristic1: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic2: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic3: BluetoothGattCharacteristic? = null
    private var mHazardWriteCharacteristic4: BluetoothGattCharacteristic? = null

    private var mHazardIconWriteCharacteristic1: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic2: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic3: BluetoothGattCharacteristic? = null
    private var mHazardIconWriteCharacteristic4: BluetoothGattCharacteristic? = null

    /**
     * This field is filled only when the date/time service is found. Otherwise it keeps whatever
     * an earlier init call stored.
     */
    private var mDateTimeWriteCharacter: BluetoothGattCharacteristic? = null
    private var mFirmwareVersionCharacteristic: BluetoothGattCharacteristic? = null
    private var mSerialNoCharacteristic: BluetoothGattCharacteristic? = null
    private var mBatteryReadCharacteristic: BluetoothGattCharacteristic? = null

    private var mUnitWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTimeFormatWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mDisplayModeWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mBrightnessWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mCenterDistanceOnlyWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTimezoneWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mLanguageWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mLowPowerModeWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mActionButtonWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mSinglePressWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mTotalHoleWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mDeviceModeChangeWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mScoreSaveCharacteristic: BluetoothGattCharacteristic? = null

    private var mUserSuggestedClubWriteCharacteristic: BluetoothGattCharacteristic? = null

    private var mStrokesCharacteristic: BluetoothGattCharacteristic? = null
    private var mPuttsCharacteristic: BluetoothGattCharacteristic? = null
    private var mRoundTimerCharacteristic: BluetoothGattCharacteristic? = null

    private var mCourseNameWriteCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * The services are kept so that initBleServicesAndCharacteristic can pass them to the helpers.
     * Every service except date/time is reassigned on each init call, to null if it is absent.
     */
    private var mFirmwareUpdateService: BluetoothGattService? = null
    private var mDeviceInformationService: BluetoothGattService? = null
    private var mDeviceDateTimeDisplayService: BluetoothGattService? = null
    private var mDeviceBatteryService: BluetoothGattService? = null
    private var mGolfDistanceDisplayService: BluetoothGattService? = null
    private var mGolfDisplaySettingService: BluetoothGattService? = null
    private var mDeviceVolumeService: BluetoothGattService? = null
    /**
     * The firmware update characteristics are set without a try block, so a failed lookup here is
     * not caught locally.
     */
    private var mFirmwareUpdateCharacter: BluetoothGattCharacteristic? = null
    private var mFirmwareUpdateNotifyCharacter: BluetoothGattCharacteristic? = null
    private var mVolumeCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * getService only sees services the Android stack has already discovered, so this belongs
     * after service discovery has finished. A null gatt makes every lookup null, so no helper
     * runs.
     */
    fun initBleServicesAndCharacteristic(gatt: BluetoothGatt?) {
        // The date/time service is only replaced when the device actually offers it
        val dateTimeService = gatt?.getService(UUID.fromString(DeviceDateTimeDisplayServiceUUID))
        dateTimeService?.let { mDeviceDateTimeDisplayService = it }
        dateTimeService?.let { mDateTimeWriteCharacter = it.getCharacteristic(UUID.fromString(DateTimeWriteCharacterUUID)) }
        // Unlike the date/time service above, these assignments overwrite the cached service with
        // null when gatt is null or the service is missing.
        mGolfDistanceDisplayService = gatt?.getService(UUID.fromString(GolfDistanceDisplayServiceUUID))
        mDeviceInformationService = gatt?.getService(UUID.fromString(DeviceInfoServiceUUID))
        mGolfDisplaySettingService = gatt?.getService(UUID.fromString(GolfDisplaySettingServiceUUID))
        mDeviceBatteryService = gatt?.getService(UUID.fromString(DeviceBatteryServiceUUID))
        mFirmwareUpdateService = gatt?.getService(UUID.fromString(FirmwareUpdateServiceCharacterUUID))
        mDeviceVolumeService = gatt?.getService(UUID.fromString(VolumeServiceUUID))




        // The fields are mutable vars, so Kotlin cannot smart-cast them after the null check,
        // hence the !!. When a service is missing, the characteristic fields under it are not
        // cleared and keep their values from any earlier call.
        if (mDeviceBatteryService != null) {
            initDeviceBatteryLevelCharacteristic(mDeviceBatteryService!!)
        }
        if (mGolfDistanceDisplayService != null) {
            initDisplayCharacteristic(mGolfDistanceDisplayService!!)
        }
        if (mGolfDisplaySettingService != null) {
            initDeviceSettingsCharacteristic(mGolfDisplaySettingService!!)
        }
        if (mDeviceInformationService != null) {
            initDeviceInfoCharacteristic(mDeviceInformationService!!)
        }
        // initFirmwareUpdateCharacteristic and initVolumeCharacteristic have no try/catch. An
        // exception from either escapes this method, after the helpers above have already stored
        // their fields.
        if (mFirmwareUpdateService != null) {
            initFirmwareUpdateCharacteristic(mFirmwareUpdateService!!)
        }

        if (mDeviceVolumeService != null) {
            initVolumeCharacteristic(mDeviceVolumeService!!)
        }


    }

    /**
     * Assigns each characteristic in order inside one try block. If a UUID parse throws, the
     * fields before it stay set, the ones after it keep their old values, and the stack trace is
     * printed. For example, a device without the round timer characteristic leaves
     * mRoundTimerCharacteristic null, and writeRoundTimer then does nothing.
     */
    private fun initDisplayCharacteristic(mGolfService: BluetoothGattService) {
        try {
            mFrontDistanceCharacter = mGolfService.getCharacteristic(UUID.fromString(FrontDistWriteCharacterUUID))
            mCenterDistanceCharacter = mGolfService.getCharacteristic(UUID.fromString(MiddleDistWriteCharacterUUID))
            mBackDistanceCharacter = mGolfService.getCharacteristic(UUID.fromString(BackDistWriteCharacterUUID))
            mHoleWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(HoleWriteCharacterUUID))
            mHCPWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(HCPWriteCharacterUUID))
            mPARWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(PARWriteCharacterUUID))
            mScoreWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(ScoreWriteCharacterUUID))
            mDrivingDistanceWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(DrivingDistanceWriteCharacterUUID))
            mHazardWriteCharacteristic1 = mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter1UUID))
            mHazardWriteCharacteristic2 = mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter2UUID))
            mHazardWriteCharacteristic3 = mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter3UUID))
            mHazardWriteCharacteristic4 = mGolfService.getCharacteristic(UUID.fromString(HazardWriteCharacter4UUID))

            mHazardIconWriteCharacteristic1 = mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter1UUID))
            mHazardIconWriteCharacteristic2 = mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter2UUID))
            mHazardIconWriteCharacteristic3 = mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter3UUID))
            mHazardIconWriteCharacteristic4 = mGolfService.getCharacteristic(UUID.fromString(HazardIconWriteCharacter4UUID))

            mHoleVisitWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(HoleVisitWriteCharacterUUID))
            mTotalScoreWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(TotalScoreWriteCharacterUUID))
            mUserSuggestedClubWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(UserSuggestedClubCharacterUUID))



            // The score-save characteristic is used only by setScoreSaveNotification.
            mScoreSaveCharacteristic = mGolfService.getCharacteristic(UUID.fromString(ScoreSaveCharacterUUID))

            mStrokesCharacteristic = mGolfService.getCharacteristic(UUID.fromString(StrokesWriteCharacterUUID))
            mPuttsCharacteristic = mGolfService.getCharacteristic(UUID.fromString(PuttsWriteCharacterUUID))
            mRoundTimerCharacteristic = mGolfService.getCharacteristic(UUID.fromString(RoundTimerWriteCharacterUUID))
            mCourseNameWriteCharacteristic = mGolfService.getCharacteristic(UUID.fromString(CourseNameWriteCharacterUUID))




        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Fills the settings fields from the golf display setting service, with the same
     * partial-failure rule as initDisplayCharacteristic. The mode-change characteristic found here
     * is used both by changeDeviceMode and by readDeviceLEDMode.
     */
    private fun initDeviceSettingsCharacteristic(mDeviceSettingService: BluetoothGattService) {
        try {
            mDeviceModeChangeWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(DeviceModeChangeWriteCharacterUUID))
            mDisplayModeWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(DisplayModeWriteCharacterUUID))
            mCenterDistanceOnlyWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(CenterDistanceOnlyWriteCharacterUUID))
            mTimeFormatWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(TimeFormatWriteCharacterUUID))
            mDisplayModeWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(DisplayModeWriteCharacterUUID))
            mUnitWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(UnitWriteCharacterUUID))
            mBrightnessWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(BrightnessWriteCharacterUUID))
            mTimezoneWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(TimezoneWriteCharacterUUID))
            mLanguageWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(LanguageWriteCharacterUUID))
            mLowPowerModeWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(LowPowerModeWriteCharacterUUID))
            mActionButtonWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(ActionButtonWriteCharacterUUID))
            mSinglePressWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(SinglePressCharacterUUID))
            mTotalHoleWriteCharacteristic = mDeviceSettingService.getCharacteristic(UUID.fromString(TotalHoleCharacterUUID))


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two characteristics found here are only ever read, through readFirmwareVersion and
     * readSerialNo.
     */
    private fun initDeviceInfoCharacteristic(mDeviceInfoService: BluetoothGattService) {
        try {
            mFirmwareVersionCharacteristic = mDeviceInfoService.getCharacteristic(UUID.fromString(FirmwareReadCharacterUUID))
            mSerialNoCharacteristic = mDeviceInfoService.getCharacteristic(UUID.fromString(SerialNoReadCharacterUUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The battery characteristic is used both for one-off reads and for notifications.
     */
    private fun initDeviceBatteryLevelCharacteristic(mDeviceBatteryService: BluetoothGattService) {
        try {
            mBatteryReadCharacteristic = mDeviceBatteryService.getCharacteristic(UUID.fromString(DeviceBatteryReadCharacterUUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both firmware update fields are set directly, so a parse exception reaches the caller of
     * initBleServicesAndCharacteristic.
     */
    private fun initFirmwareUpdateCharacteristic(mFirmwareUpdateService: BluetoothGattService) {
        mFirmwareUpdateCharacter = mFirmwareUpdateService.getCharacteristic(UUID.fromString(FirmwareUpdateCharacterUUID))
        mFirmwareUpdateNotifyCharacter =
                mFirmwareUpdateService.getCharacteristic(UUID.fromString(FirmwareUpdateNotifyCharacterUUID))
    }

    /**
     * The caller passes the volume service here, even though the parameter is named
     * mFirmwareUpdateService.
     */
    private fun initVolumeCharacteristic(mFirmwareUpdateService: BluetoothGattService) {
        mVolumeCharacteristic = mFirmwareUpdateService.getCharacteristic(UUID.fromString(VolumeCharacterUUID))

    }

    /**
     * The read methods return nothing: they only pass the cached characteristic to readBleData,
     * and this class does not keep the outcome.
     */
    fun readFirmwareVersion(gatt: BluetoothGatt) {
        mFirmwareVersionCharacteristic?.let { BleReadWriteProvider().readBleData(gatt, it) }
    }

    fun readSerialNo(gatt: BluetoothGatt) {
        mSerialNoCharacteristic?.let { BleReadWriteProvider().readBleData(gatt, it) }
    }

    fun readBatteryLevel(gatt: BluetoothGatt) {
        mBatteryReadCharacteristic?.let { BleReadWriteProvider().readBleData(gatt, it) }
    }

    /**
     * Reads the same characteristic that changeDeviceMode writes.
     */
    fun readDeviceLEDMode(gatt: BluetoothGatt) {
        mDeviceModeChangeWriteCharacteristic?.let { BleReadWriteProvider().readBleData(gatt, it) }
    }

    /**
     * Reads the same characteristic that writeLowPowerMode writes.
     */
    fun readDeviceLowPowerMode(gatt: BluetoothGatt) {
        mLowPowerModeWriteCharacteristic?.let { BleReadWriteProvider().readBleData(gatt, it) }
    }


    /**
     * The hole number is sent as its decimal string, so 7 becomes "7" and 18 becomes "18". The
     * parameter order here is (value, gatt), unlike the (gatt, value) order of the other writes.
     */
    fun writeHoleNumber(mHolenumber: Int, gatt: BluetoothGatt) {
        mHoleWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mHolenumber.toString()) }
    }

    /**
     * The front, centre and back distances all go out as decimal strings: 152 becomes "152" and -5
     * becomes "-5".
     */
    fun writeCenterDistance(gatt: BluetoothGatt, mCenterDistance: Int) {
        mCenterDistanceCharacter?.let { BleReadWriteProvider().writeBleData(gatt, it, mCenterDistance.toString()) }
    }

    fun writeFrontDistance(gatt: BluetoothGatt, mFrontDistance: Int) {
        mFrontDistanceCharacter?.let { BleReadWriteProvider().writeBleData(gatt, it, mFrontDistance.toString()) }
    }

    fun writeBackDistance(gatt: BluetoothGatt, mBackDistance: Int) {
        mBackDistanceCharacter?.let { BleReadWriteProvider().writeBleData(gatt, it, mBackDistance.toString()) }
    }

    /**
     * The HCP value also goes through the String overload, so 12 is sent as "12".
     */
    fun writeHcp(gatt: BluetoothGatt, mHcp: Int) {
        mHCPWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mHcp.toString()) }
    }

    /**
     * The whole PAR list is turned into one byte array by convertToByteArray and sent in a single
     * write.
     */
    fun writePar(gatt: BluetoothGatt, arrayList: ArrayList<Int>) {
        mPARWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, arrayList.convertToByteArray()) }
    }

    /**
     * Score and driving distance use the String overload as well: a score of 4 becomes "4".
     */
    fun writeScore(gatt: BluetoothGatt, mScore: Int) {
        mScoreWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mScore.toString()) }
    }

    fun writeDrivingDistance(gatt: BluetoothGatt, mDistance: Int) {
        mDrivingDistanceWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mDistance.toString()) }
    }

    /**
     * Each hazard distance goes to its own slot as a decimal string, so writeHazard1(gatt, 230)
     * sends "230" to slot 1 only.
     */
    fun writeHazard1(gatt: BluetoothGatt, mHazardDistance: Int) {
        mHazardWriteCharacteristic1?.let { BleReadWriteProvider().writeBleData(gatt, it, mHazardDistance.toString()) }
    }

    fun writeHazard2(gatt: BluetoothGatt, mHazardDistance: Int) {
        mHazardWriteCharacteristic2?.let { BleReadWriteProvider().writeBleData(gatt, it, mHazardDistance.toString()) }
    }

    fun writeHazard3(gatt: BluetoothGatt, mHazardDistance: Int) {
        mHazardWriteCharacteristic3?.let { BleReadWriteProvider().writeBleData(gatt, it, mHazardDistance.toString()) }
    }

    fun writeHazard4(gatt: BluetoothGatt, mHazardDistance: Int) {
        mHazardWriteCharacteristic4?.let { BleReadWriteProvider().writeBleData(gatt, it, mHazardDistance.toString()) }
    }

    /**
     * The icon pair is encoded by the Pair convertToByteArray extension and sent to icon slot 1.
     * The other three methods differ only in their slot.
     */
    fun writeHazardIcon1(gatt: BluetoothGatt, pair: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic1?.let { BleReadWriteProvider().writeBleData(gatt, it, pair.convertToByteArray()) }
    }

    fun writeHazardIcon2(gatt: BluetoothGatt, pair: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic2?.let { BleReadWriteProvider().writeBleData(gatt, it, pair.convertToByteArray()) }
    }

    fun writeHazardIcon3(gatt: BluetoothGatt, pair: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic3?.let { BleReadWriteProvider().writeBleData(gatt, it, pair.convertToByteArray()) }
    }

    fun writeHazardIcon4(gatt: BluetoothGatt, pair: Pair<Int, Int>) {
        mHazardIconWriteCharacteristic4?.let { BleReadWriteProvider().writeBleData(gatt, it, pair.convertToByteArray()) }
    }

    /**
     * This passes the Int itself, so the Int overload of writeBleData is chosen. The same number
     * can therefore reach the device in a different form from the String writes above, such as
     * writeHoleNumber.
     */
    fun writeHoleCompleted(gatt: BluetoothGatt, holeNumber: Int) {
        mHoleVisitWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, holeNumber) }
    }

    fun writeTotalScore(gatt: BluetoothGatt, totalScore: Int) {
        mTotalScoreWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, totalScore) }
    }

    /**
     * The display-setting writes from here to writeTotalHole all pass a raw Int, each to its own
     * characteristic in the settings service.
     */
    fun writePlayerDisplayMode(gatt: BluetoothGatt, displayMode: Int) {
        mDisplayModeWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, displayMode) }
    }

    fun writePlayerTimeFormat(gatt: BluetoothGatt, timeFormat: Int) {
        mTimeFormatWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, timeFormat) }
    }

    fun writePlayerUnit(gatt: BluetoothGatt, distanceUnit: Int) {
        mUnitWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, distanceUnit) }
    }

    fun writePlayerCenterDistanceOnly(gatt: BluetoothGatt, centerDistanceOnly: Int) {
        mCenterDistanceOnlyWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, centerDistanceOnly) }
    }

    fun writePlayerLanguage(gatt: BluetoothGatt, playerLanguage: Int) {
        mLanguageWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, playerLanguage) }
    }

    /**
     * Writes the characteristic that readDeviceLowPowerMode reads.
     */
    fun writeLowPowerMode(gatt: BluetoothGatt, lowPowerMode: Int) {
        mLowPowerModeWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, lowPowerMode) }
    }

    /**
     * The action-button characteristic is shared by this method, setActionButtonNotification and
     * writeActionButtonJumpScreen.
     */
    fun writeForActionButton(gatt: BluetoothGatt, mActionButtonMode: Int) {
        mActionButtonWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mActionButtonMode) }
    }

    /**
     * Writes the characteristic that readDeviceLEDMode reads.
     */
    fun changeDeviceMode(gatt: BluetoothGatt, mDeviceModeStatus: Int) {
        mDeviceModeChangeWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mDeviceModeStatus) }
    }

    fun writeTotalHole(gatt: BluetoothGatt, holesOut: Int) {
        mTotalHoleWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, holesOut) }
    }

    /**
     * This method and writeUserStopClubSuggestion share one characteristic. This one sends the
     * caller's byte array unchanged, while the other sends an Int.
     */
    fun writeUserSuggestedClub(gatt: BluetoothGatt, value: ByteArray) {
        mUserSuggestedClubWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, value) }
    }

    fun writeUserStopClubSuggestion(gatt: BluetoothGatt, mClub: Int) {
        mUserSuggestedClubWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mClub) }
    }

    /**
     * Subscribes to the same characteristic that writeHoleNumber writes.
     * setBleNotificationCharacteristic takes its arguments in (characteristic, gatt) order.
     */
    fun setHoleNotificationOn(gatt: BluetoothGatt) {
        mHoleWriteCharacteristic?.let { BleReadWriteProvider().setBleNotificationCharacteristic(it, gatt) }
    }

    /**
     * Uses the same battery characteristic as readBatteryLevel.
     */
    fun setBatteryNotification(gatt: BluetoothGatt) {
        mBatteryReadCharacteristic?.let { BleReadWriteProvider().setBleNotificationCharacteristic(it, gatt) }
    }

    fun setSinglePressNotification(gatt: BluetoothGatt) {
        mSinglePressWriteCharacteristic?.let { BleReadWriteProvider().setBleNotificationCharacteristic(it, gatt) }

    }

    fun setActionButtonNotification(gatt: BluetoothGatt) {
        mActionButtonWriteCharacteristic?.let { BleReadWriteProvider().setBleNotificationCharacteristic(it, gatt) }
    }

    /**
     * The first element of the pair is fixed at 1 and the second is the screen, so screen 4
     * becomes Pair(1, 4) before convertToByteArray encodes it.
     */
    fun writeActionButtonJumpScreen(gatt: BluetoothGatt, jumpingScreenNumber: Int) {
        val actionModeAndJumpScreen = Pair(1, jumpingScreenNumber)
        mActionButtonWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, actionModeAndJumpScreen.convertToByteArray()) }
    }

    /**
     * Does nothing unless initDisplayCharacteristic found the score-save characteristic.
     */
    fun setScoreSaveNotification(gatt: BluetoothGatt) {
        mScoreSaveCharacteristic?.let { BleReadWriteProvider().setBleNotificationCharacteristic(it, gatt) }

    }

    /**
     * Passes the service and characteristic UUID strings instead of a cached characteristic, so
     * this method does not depend on the init step. StringUtils builds a new payload on every
     * call.
     */
    fun writeDateAndTime(gatt: BluetoothGatt) {
        BleReadWriteProvider()
                .writeBleData(gatt, DeviceDateTimeDisplayServiceUUID, DateTimeWriteCharacterUUID,
                        StringUtils().getByteArrayDateTime())
    }

    /**
     * Strokes and putts each send their whole list as one byte array through convertToByteArray.
     */
    fun writeStrokesData(gatt: BluetoothGatt, arrayList: ArrayList<Int>) {
        mStrokesCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, arrayList.convertToByteArray()) }
    }

    fun writePuttsData(gatt: BluetoothGatt, arrayList: ArrayList<Int>) {
        mPuttsCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, arrayList.convertToByteArray()) }
    }

    /**
     * This uses the toByteArray extension rather than convertToByteArray, so the round timer list
     * is encoded by a different routine from strokes and putts.
     */
    fun writeRoundTimer(gatt: BluetoothGatt, value: ArrayList<Int>) {
        mRoundTimerCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, value.toByteArray()) }
    }

    /**
     * The volume Int is encoded by Int.convertToByteArray, unlike the settings writes that hand a
     * raw Int to writeBleData.
     */
    fun writeVolume(gatt: BluetoothGatt, mVolumeData: Int) {
        mVolumeCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, mVolumeData.convertToByteArray()) }
    }

    /**
     * Both the name and the flag of the pair go through courseNameToByteArray, and the result is
     * sent in a single write.
     */
    fun writeCourseName(gatt: BluetoothGatt, name: Pair<String, Boolean>) {
        mCourseNameWriteCharacteristic?.let { BleReadWriteProvider().writeBleData(gatt, it, name.courseNameToByteArray()) }
    }

}
