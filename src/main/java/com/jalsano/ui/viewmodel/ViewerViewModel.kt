/*
 * Holds the observable state for the viewer screens: public LiveData fields carry weather, round,
 * score, profile, club, Bluetooth device, settings, friend and contact updates, and any holder of
 * the ViewModel can both set and observe them. Loading contacts is the only logic here.
 * fetchContacts starts a coroutine in viewModelScope, runs getPhoneContacts on the IO dispatcher
 * and posts the resulting list to contactsLiveData, so observers of that field get a value only
 * after fetchContacts has been called.
 */
package com.jalsano.ui.viewmodel

import android.bluetooth.le.ScanResult
import android.content.ContentResolver
import android.provider.ContactsContract

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.playmaker.WeatherDataModel
import com.jalsano.realm.RealmRoundDetailsModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Fields declared with var can be reassigned, and observers registered on the replaced LiveData
 * instance then stop receiving the values set on the new one.
 */
class ViewerViewModel : ViewModel() {

    val weatherDataLiveData: MutableLiveData<WeatherDataModel> = MutableLiveData()
    val saveRoundDataLiveData: MutableLiveData<RoundDetailsModel.Data> = MutableLiveData()
    var holeChangeLiveData: MutableLiveData<HoleParLiveDataModel> = MutableLiveData()
    var scoreUpdateLiveData: MutableLiveData<RealmRoundDetailsModel> = MutableLiveData()
    var profileSetUpLiveData: MutableLiveData<UserProfileResponseModel> = MutableLiveData()
    var clubUpdateLiveData: MutableLiveData<GolfClubModel> = MutableLiveData()
    var saveScoreLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var deviceConnectedLiveData: MutableLiveData<DeviceConnectionGattModel> = MutableLiveData()
    var scanDeviceLiveData: MutableLiveData<ScanResult> = MutableLiveData()
    var onServiceDiscoveredLiveData: MutableLiveData<DeviceConnectionGattModel> = MutableLiveData()
    var onCharacteristicWriteCompleteLiveData: MutableLiveData<BleWriteCompleteModel> =
        MutableLiveData()
    var onCharacteristicReadCompleteLiveData: MutableLiveData<BleDeviceReadModel> =
        MutableLiveData()
    var onDeviceMtuChangedLiveData: MutableLiveData<Int> = MutableLiveData()
    var onClassicStateChangeLiveData: MutableLiveData<Int> = MutableLiveData()
    val onCharacteristicChangedLiveData: MutableLiveData<BleDeviceReadModel> = MutableLiveData()
    var endRoundLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var continueRoundLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var onSelectScorecardHoleLiveData: MutableLiveData<Int> = MutableLiveData()
    var onShowRegisterDialog: MutableLiveData<Boolean> = MutableLiveData()
    var onSettingsWriteObserver: MutableLiveData<DropdownItemDataModel> = MutableLiveData()
    var onNewUserAddObserver: MutableLiveData<Boolean> = MutableLiveData()
    var onUserChangeLiveData: MutableLiveData<RealmRoundDetailsModel> = MutableLiveData()
    val updateFriendListObserver: MutableLiveData<Int> = MutableLiveData()
    val showInviteFriendDialog: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val deviceReconnectLiveData: MutableLiveData<ReconnectStatus> = MutableLiveData()
    /**
     * Each Pair is (display name, phone number); a contact with several numbers adds several pairs
     * with the same name.
     */
    val contactsLiveData: MutableLiveData<ArrayList<Pair<String, String>>> = MutableLiveData()
    val trueDistanceRecyclerLiveData: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    val trueDistanceLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val holeChangeForTureDistance: MutableLiveData<Int> = MutableLiveData()
    val tournamentScoreUpdateLiveData: MutableLiveData<ScoreDataModel> = MutableLiveData()
    val holeChangeForScoreLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     * The coroutine belongs to viewModelScope and is cancelled when the ViewModel is cleared.
     * postValue delivers the list on the main thread. A null resolver or a limit of zero or less
     * still posts an empty list.
     */
    fun fetchContacts(contentResolver: ContentResolver?,limit:Int){
        viewModelScope.launch {
            // async followed at once by await adds no concurrency; the lookup runs on
            // the IO dispatcher.
            val contactList = async(Dispatchers.IO) { getPhoneContacts(contentResolver,limit) }.await()
            contactsLiveData.postValue(contactList)
        }
    }

    /**
     * Walks the contacts cursor and, for each contact whose HAS_PHONE_NUMBER is above zero,
     * queries that contact's phone rows by its _ID. For example, with limit 3, contact A with
     * numbers A1 and A2 and contact B with B1 and B2 gives [A1, A2, B1].
     */
    private fun getPhoneContacts(contentResolver: ContentResolver?,limit:Int): ArrayList<Pair<String, String>> {

        val phoneContactList = ArrayList<Pair<String, String>>()
        try {
            val cur = contentResolver?.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
            if (cur != null) {
                if (cur.count > 0) {
                    // The size is checked before each contact and before each of its numbers,
                    // so the result never exceeds limit.
                    while (phoneContactList.size < limit && cur.moveToNext()) {
                        val id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                        val name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                        val hasPhone = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        // Integer.parseInt throws if the column is null or not numeric. The catch
                        // below then ends the whole scan, so later contacts are not read.
                        if (Integer.parseInt(hasPhone) > 0) {
                            // Query and loop for every phone number of the contact
                            val phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", arrayOf(id), null)

                            if (phoneCursor != null) {
                                if (phoneCursor.count > 0) {
                                    while (phoneContactList.size < limit && phoneCursor.moveToNext()) {
                                        val phoneNumValue = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        val contactList: Pair<String, String> = Pair(name, phoneNumValue)
                                        // A contact whose name is null or empty still has its
                                        // numbers walked, but none of them is added. Such numbers
                                        // therefore do not count toward limit.
                                        if(!name.isNullOrEmpty())
                                            phoneContactList.add(contactList)
                                    }
                                }
                                phoneCursor.close()
                            }
                        }
                    }
                }
                cur.close()
            }
        } catch (e: Exception) {
            // The exception is only printed. The caller gets whatever pairs were gathered before
            // the failure and has no way to tell a partial list from a complete one.
            e.printStackTrace()
        }

        // The list is empty when the resolver is null, when the query returns null or when there
        // are no contacts.
        return phoneContactList
    }
}
