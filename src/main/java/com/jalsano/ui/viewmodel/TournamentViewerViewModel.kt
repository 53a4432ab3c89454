/*
 * Holds the LiveData channels that the tournament viewer's screens share: hole and par, profile,
 * club and score updates, Bluetooth LE scan, connection and GATT callback results, reconnect
 * status, friend and user changes, and shot events. Each channel passes whatever a publisher sets
 * or posts on to its observers, and the class adds no logic to them. Its only behavior is loading
 * device contacts: fetchContacts runs getPhoneContacts off the main thread and posts the resulting
 * list of display-name and phone-number pairs to contactsLiveData.
 */
package com.jalsano.ui.viewmodel

import android.bluetooth.le.ScanResult
import android.content.ContentResolver
import android.database.Cursor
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
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.UserProfileResponseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TournamentViewerViewModel: ViewModel() {

    // hole and par change data

    var holeChangeLiveData = MutableLiveData<HoleParLiveDataModel>()

    var profileSetUpLiveData = MutableLiveData<UserProfileResponseModel>()

    var clubUpdateLiveData = MutableLiveData<GolfClubModel>()

    var saveScoreLiveData = MutableLiveData<Boolean>()

    var deviceConnectedLiveData = MutableLiveData<DeviceConnectionGattModel>()


    // ble device scan results

    var scanDeviceLiveData = MutableLiveData<ScanResult>()



    var onServiceDiscoveredLiveData = MutableLiveData<DeviceConnectionGattModel>()

    var onCharacteristicWriteCompleteLiveData = MutableLiveData<BleWriteCompleteModel>()

    var onCharacteristicReadCompleteLiveData = MutableLiveData<BleDeviceReadModel>()

    var onDeviceMtuChangedLiveData = MutableLiveData<Int>()

    var onClassicStateChangeLiveData = MutableLiveData<Int>()

    val onCharacteristicChangedLiveData = MutableLiveData<BleDeviceReadModel>()

    var endRoundLiveData = MutableLiveData<Boolean> ()

    var continueRoundLiveData = MutableLiveData<Boolean> ()

    var onSelectScorecardHoleLiveData = MutableLiveData<Int> ()

    var onShowRegisterDialog = MutableLiveData<Boolean>()


    // ble callback for settings write
    var onSettingsWriteObserver = MutableLiveData<DropdownItemDataModel>()


    val updateFriendListObserver = MutableLiveData<Int>()

    val showInviteFriendDialog = MutableLiveData<Pair<String, String>>()

    // reconnect status for ble disconnection
    val deviceReconnectLiveData = MutableLiveData<ReconnectStatus>()

    // signals that a new user was added to the tournament
    var onNewUserAddObserver = MutableLiveData<Boolean>()
    var onUserChangeObserver = MutableLiveData<Boolean>()

    val tournamentScoreUpdateLiveData = MutableLiveData<ScoreDataModel> ()
    val tournamentAllScoreChangeLiveData = MutableLiveData<TournamentRoundDetailsAllResponseModel> ()
    val tournamentShotLogLiveData = MutableLiveData<ScoreAllShortsDataModel> ()
    val tournamentShotResetLiveData = MutableLiveData<Int> ()
    val tournamentStartShotLiveData = MutableLiveData<Int> ()


    /**
     * Filled only by fetchContacts, with one list per call, which may be empty.
     */
    val contactsLiveData = MutableLiveData<ArrayList<Pair<String , String>>> ()

    val trueDistanceRecyclerLiveData = MutableLiveData<Pair<Int,Int>>()




    /**
     * The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The
     * query runs on Dispatchers.IO, and postValue is used because it may be called from any
     * thread.
     */
    fun fetchContacts(contentResolver: ContentResolver?, limit: Int){
        viewModelScope.launch {
            val response = async(Dispatchers.IO) {
                getPhoneContacts(contentResolver, limit)
            }.await()
            contactsLiveData.postValue(response)
        }
    }


    /**
     * Gives one pair per phone number, in cursor order, up to limit pairs. For example, with limit
     * 3, where contact A has two numbers and contact B has three, the result is A1, A2, B1. A
     * limit of zero or less, or a null resolver, yields an empty list.
     */
    private fun getPhoneContacts(contentResolver: ContentResolver?, limit: Int): java.util.ArrayList<Pair<String, String>> {
        val phoneNumbers: java.util.ArrayList<Pair<String, String>> = java.util.ArrayList()
        try {
            // With no projection, selection or sort order, the query returns every column of every
            // contact in the provider's default order.
            val cursor: Cursor? = contentResolver?.query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                null
            )
            // A null cursor or one with no rows skips straight to closing it and returning the
            // empty list.
            if ((cursor?.count ?: 0) > 0) {
                // The size is checked before each contact and before each of its numbers, so the
                // result never exceeds limit.
                while (phoneNumbers.size < limit && cursor?.moveToNext() == true) {
                    val contactId = cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                    )
                    val displayName = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            ContactsContract.Contacts.DISPLAY_NAME
                        )
                    )

                    val hasPhoneNumber = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER
                        )
                    )
                    // HAS_PHONE_NUMBER is read as a string and parsed. A value that does not parse
                    // throws, is caught below, and the list built so far is returned.
                    if (hasPhoneNumber.toInt() > 0) {
                        // This second query runs once per contact and is limited to the phone rows
                        // whose CONTACT_ID equals this contact's _ID, which is passed as a
                        // selection argument.
                        val phoneCursor = contentResolver?.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            arrayOf(contactId),
                            null
                        )
                        if ((phoneCursor?.count ?: 0) > 0) {
                            while (phoneNumbers.size < limit && phoneCursor?.moveToNext() == true) {
                                val phoneNumber = phoneCursor.getString(
                                    phoneCursor.getColumnIndexOrThrow(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                    )
                                )

                                val user = Pair(displayName,phoneNumber)
                                // Numbers whose contact has a null or empty display name are
                                // dropped and do not count toward limit.
                                if (displayName != null && displayName != "") {
                                    phoneNumbers.add(user)
                                }
                            }
                        }
                        // Each contact's phone cursor is closed before the outer loop moves to the
                        // next contact.
                        phoneCursor?.close()
                    }

                }
            }
            cursor?.close()
        } catch (e: Exception) {
            // Any failure, such as getColumnIndexOrThrow finding no matching column, is printed
            // and swallowed, so the caller still receives the partial list.
            e.printStackTrace()
        }
        return phoneNumbers
    }



}
