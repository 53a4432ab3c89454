/*
 * A friends screen with three tabs for contacts, inviting friends and my friends. Tapping a tab
 * shows one of three fragment containers and restyles the tab labels for the current theme mode.
 * The shared companion list selectedFriends drives the Done button's count each time the view
 * model's update signal fires; onDestroy hands that list to addFriendListener and then empties it.
 * The view model can also emit a name and number pair, which opens an invite dialog. That dialog
 * checks the input and calls either a tournament endpoint or a team endpoint, depending on
 * GlobalParams.isTournament, with a progress dialog shown until the request ends.
 */
package com.jalsano.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.FriendsSearchModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.custom.CountryCodePickerDialog
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject

import org.json.JSONObject

/**
 * Keeps its view references as nullable fields filled in initView, so every access before or
 * outside that setup goes through safe calls and does nothing while a field is null.
 */
class FriendsActivity : AppCompatActivity() {

    private var rlBack: RelativeLayout? = null
    private var btnDone: AppCompatButton? = null
    private var btnImportContact: AppCompatButton? = null
    private var tvContact: TextView? = null
    private var tvInviteFriends: TextView? = null
    private var tvMyFriends: TextView? = null
    private var tvFriendsText: TextView? = null
    private var myFriendsContainer: FragmentContainerView? = null
    private var inviteFriendsContainer: FragmentContainerView? = null
    private var contactContainer: FragmentContainerView? = null
    private var viewerViewModel: ViewerViewModel? = null
    private var progressDialog: CustomProgressDialog? = null

    private var isManualSelect: Boolean = false

    /**
     * Holds the most recently built invite dialog so that onDestroy can dismiss it if it is still
     * showing.
     */
    private var inviteContactDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the layout inflates with that theme's
        // attributes; any value other than 0, 1 or 2 keeps the activity's declared theme.
        when (GlobalParams.courseDetailsModel.isDarkMode) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.LightAppTheme)
            2 -> setTheme(R.style.ClassicAppTheme)
        }
        setContentView(R.layout.activity_friends)
        // Order matters: the view model must exist before observeFriendsAdd subscribes, and
        // initView must find the views before onClicks and setUpLanguage write to them.
        initViewModel()
        initView()
        onClicks()
        observeFriendsAdd()
        setUpLanguage()
    }

    private fun setUpLanguage() {
        // When no language model is loaded, the four labels keep the text from the layout.
        if (GlobalParams.languageModel != null) {
            tvFriendsText?.text = GlobalParams.languageModel?.friends
            tvContact?.text = GlobalParams.languageModel?.contacts
            tvInviteFriends?.text = GlobalParams.languageModel?.invite_friends
            tvMyFriends?.text = GlobalParams.languageModel?.my_friends
        }
    }

    private fun initViewModel() {
        viewerViewModel = ViewModelProvider(this).get(ViewerViewModel::class.java)
    }

    private fun observeFriendsAdd() {
        // The emitted value is ignored; each emission only triggers a recount of the shared
        // selectedFriends list, so three selected entries give "Send(3)" and an empty list gives
        // "Send".
        viewerViewModel?.updateFriendListObserver?.observe(this) {
            if (selectedFriends.isNotEmpty()) {
                btnDone?.text = "Send(${selectedFriends.size})"
            } else {
                btnDone?.text = "Send"
            }
        }

        // The pair's first value is passed as the name and its second as the phone number; both
        // are prefilled into a newly built dialog.
        viewerViewModel?.showInviteFriendDialog?.observe(this) {
            showInviteDialog(it.first, it.second)
        }
    }

    private fun onClicks() {
        rlBack?.setOnClickListener {
            finish()
        }
        // Done only closes the screen, and the selection reaches the listener in onDestroy, so
        // Done and Back deliver the same result.
        btnDone?.setOnClickListener {
            finish()
        }
        tvContact?.setOnClickListener {
            isManualSelect = true
            onSelectTab(0)
        }
        tvInviteFriends?.setOnClickListener {
            isManualSelect = true
            onSelectTab(1)
        }
        tvMyFriends?.setOnClickListener {
            isManualSelect = true
            onSelectTab(2)
        }
    }

    // 0 = contacts, 1 = invite friends, 2 = my friends, 3 = lock all tabs
    private fun onSelectTab(tabId: Int) {
        // Every tab is re-enabled first, so after the switch below only the chosen tab ends up
        // disabled and tapping the active tab again does nothing.
        tvContact?.isClickable = true
        tvContact?.isEnabled = true
        tvInviteFriends?.isClickable = true
        tvInviteFriends?.isEnabled = true
        tvMyFriends?.isClickable = true
        tvMyFriends?.isEnabled = true
        when (tabId) {
            0 -> {
                tvContact?.isClickable = false
                tvContact?.isEnabled = false
                tvContact?.setBackgroundResource(R.drawable.box_fill_50_2)
                tvInviteFriends?.setBackgroundResource(R.drawable.box_outline_50_2)
                tvMyFriends?.setBackgroundResource(R.drawable.box_outline_50_2)
                // Mode 1 shows the selected label in c_FF and the others in c_27, mode 2 uses
                // black on the selected one, and mode 0 uses c_OD; any other mode leaves the text
                // colors as they were.
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    1 -> {
                        tvContact?.setTextColor(getColor(R.color.c_FF))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_27))
                        tvMyFriends?.setTextColor(getColor(R.color.c_27))
                    }
                    2 -> {
                        tvContact?.setTextColor(getColor(R.color.black))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_FF))
                        tvMyFriends?.setTextColor(getColor(R.color.c_FF))
                    }
                    0 -> {
                        tvContact?.setTextColor(getColor(R.color.c_OD))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_FF))
                        tvMyFriends?.setTextColor(getColor(R.color.c_FF))
                    }

                }
                // Exactly one of the three containers stays visible; the same pattern repeats in
                // the other branches.
                myFriendsContainer?.visibility = View.GONE
                inviteFriendsContainer?.visibility = View.GONE
                contactContainer?.visibility = View.VISIBLE
            }
            1 -> {
                tvInviteFriends?.isClickable = false
                tvInviteFriends?.isEnabled = false
                tvContact?.setBackgroundResource(R.drawable.box_outline_50_2)
                tvInviteFriends?.setBackgroundResource(R.drawable.box_fill_50_2)
                tvMyFriends?.setBackgroundResource(R.drawable.box_outline_50_2)
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    1 -> {
                        tvContact?.setTextColor(getColor(R.color.c_27))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_FF))
                        tvMyFriends?.setTextColor(getColor(R.color.c_27))
                    }
                    2 -> {
                        tvContact?.setTextColor(getColor(R.color.c_FF))
                        tvInviteFriends?.setTextColor(getColor(R.color.black))
                        tvMyFriends?.setTextColor(getColor(R.color.c_FF))
                    }
                    0 -> {
                        tvContact?.setTextColor(getColor(R.color.c_FF))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_OD))
                        tvMyFriends?.setTextColor(getColor(R.color.c_FF))
                    }

                }
                myFriendsContainer?.visibility = View.GONE
                inviteFriendsContainer?.visibility = View.VISIBLE
                contactContainer?.visibility = View.GONE
            }
            2 -> {
                tvMyFriends?.isClickable = false
                tvMyFriends?.isEnabled = false
                tvContact?.setBackgroundResource(R.drawable.box_outline_50_2)
                tvInviteFriends?.setBackgroundResource(R.drawable.box_outline_50_2)
                tvMyFriends?.setBackgroundResource(R.drawable.box_fill_50_2)
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    1 -> {
                        tvContact?.setTextColor(getColor(R.color.c_27))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_27))
                        tvMyFriends?.setTextColor(getColor(R.color.c_FF))
                    }
                    2 -> {
                        tvContact?.setTextColor(getColor(R.color.c_FF))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_FF))
                        tvMyFriends?.setTextColor(getColor(R.color.black))
                    }
                    0 -> {
                        tvContact?.setTextColor(getColor(R.color.c_FF))
                        tvInviteFriends?.setTextColor(getColor(R.color.c_FF))
                        tvMyFriends?.setTextColor(getColor(R.color.c_OD))
                    }

                }
                myFriendsContainer?.visibility = View.VISIBLE
                inviteFriendsContainer?.visibility = View.GONE
                contactContainer?.visibility = View.GONE
            }
            // Case 3 only disables all three labels; it leaves the backgrounds, colors and visible
            // container as the previous tab set them.
            3 -> {
                //none click all tabs
                tvContact?.isClickable = false
                tvContact?.isEnabled = false
                tvInviteFriends?.isClickable = false
                tvInviteFriends?.isEnabled = false
                tvMyFriends?.isClickable = false
                tvMyFriends?.isEnabled = false
            }
        }
    }

    private fun initView() {
        // The list lives in the companion object and outlives each activity instance, so it is
        // emptied here to stop selections from an earlier visit inflating the Done count.
        selectedFriends.clear()
        rlBack = findViewById(R.id.iv_back)
        btnDone = findViewById(R.id.btn_done)
        progressDialog = CustomProgressDialog(this)
        tvContact = findViewById(R.id.tv_contact)
        tvInviteFriends = findViewById(R.id.tv_invite_friend)
        tvMyFriends = findViewById(R.id.tv_my_friends)
        btnImportContact = findViewById(R.id.btn_import_contact)
        tvFriendsText = findViewById(R.id.tv_friends_text)
        // The ids map container_1 to My Friends, container_2 to Invite Friends and container_3 to
        // Contacts, matching the visibility switches in onSelectTab.
        myFriendsContainer = findViewById(R.id.container_1)
        inviteFriendsContainer = findViewById(R.id.container_2)
        contactContainer = findViewById(R.id.container_3)
        // The screen opens on the My Friends tab, and because it runs inside initView, the
        // containers are already found when the tab is selected.
        onSelectTab(2)
    }

    private fun showInviteDialog(name: String, number: String) {
        // A new Dialog is built on every call, and the field is pointed at it.
        inviteContactDialog = Dialog(this)
        inviteContactDialog?.setContentView(R.layout.invite_contact_dialog_layout)
        // The transparent window background lets the layout's own shape show, and the width fills
        // the screen while the height wraps the content.
        inviteContactDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inviteContactDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        inviteContactDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        val btnNo = inviteContactDialog?.findViewById<AppCompatButton?>(R.id.btn_no)
        val btnYes = inviteContactDialog?.findViewById<AppCompatButton?>(R.id.btn_yes)
        val viewCode = inviteContactDialog?.findViewById<View>(R.id.view_code)
        val tvCountryCode = inviteContactDialog?.findViewById<TextView>(R.id.tv_country_code)

        val edtName = inviteContactDialog?.findViewById<TextInputEditText>(R.id.edt_name)
        val edtPhone = inviteContactDialog?.findViewById<TextInputEditText>(R.id.edt_phone)

        // Only non-empty values are prefilled, so an empty name or number leaves that field as the
        // layout defines it.
        if (name != "" && edtName != null) {
            edtName.setText(name)
        }
        if (number != "" && edtPhone != null) {
            edtPhone.setText(number)
        }

        btnNo?.setOnClickListener {
            inviteContactDialog?.dismiss()
        }

        btnYes?.setOnClickListener {
            // This shadows the name parameter and reads whatever the user has typed when Yes is
            // pressed.
            val name = edtName?.text.toString()
            val phone = edtPhone?.text.toString()

            // The name must be non-empty, and the phone must be 8 to 15 characters, all digits:
            // "1234567" fails on length, "+12345678" fails the digits check, and "123456789"
            // passes. The dialog is dismissed only when the checks pass.
            if (name.isEmpty()) {
                showToast("Enter Name")
            } else if (phone.length < 8) {
                showToast("Enter Valid Number!")
            } else if (phone.length <= 15 && TextUtils.isDigitsOnly(phone)) {
                inviteContactDialog?.dismiss()
                if (GlobalParams.isTournament) {
                    // The country code sent is whatever text the label currently shows, either
                    // from the layout or from the picker below.
                    callGuestInviteTournamentApiCall(name, tvCountryCode?.text.toString(), phone)
                } else {
                    callGuestInviteApiCall(name, tvCountryCode?.text.toString(), phone)
                }
            } else {
                showToast("Enter Valid Number!")
            }
        }

        viewCode?.setOnClickListener {
            // The picker writes the chosen code straight into the label, which the Yes handler
            // reads later.
            val ccPicker = CountryCodePickerDialog(this, object : CountryCodePickerDialog.CountryPickListener {
                override fun onPick(code: String) {
                    tvCountryCode?.text = code
                }
            })
            ccPicker.show()
        }

        inviteContactDialog?.show()
    }

    /**
     * Sends a PUT with the body {tournament_id, member: {name, phone, country_code}}, using the
     * tournament id and access token from GlobalParams.courseDetailsModel.
     */
    private fun callGuestInviteTournamentApiCall(name: String, code: String, number: String) {
        progressDialog?.show()
        val url = "https://api.golfapp.example/api/tournament/leaderboard/add/player"
        val params = JsonObject()
        val member = JsonObject()
        member.addProperty("name", name)
        member.addProperty("phone", number)
        member.addProperty("country_code", code)

        params.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        params.add("member", member)

        CustomApiCallWithHeader(
            this,
            url,
            params,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Only status 200 counts as success. The toast shows the response's "message"
                    // field, or the fallback text when the response is null; any other status and
                    // onFailure both show "Unable to invite guest".
                    if (statusCode == 200) {
                        val msg = response?.let { JSONObject(it).getString("message") }
                        showToast(msg ?: "Invited Successful")
                        progressDialog?.dismiss()
                    } else {
                        progressDialog?.dismiss()
                        showToast("Unable to invite guest")
                    }
                }

                // Network or request errors land here; the progress dialog is closed before the
                // toast, as on every other path.
                override fun onFailure(e: Exception) {
                    progressDialog?.dismiss()
                    showToast("Unable to invite guest")
                }

            }
        )
    }

    /**
     * Sends a POST with a flat body holding team_id, name, country_code and phone, unlike the
     * tournament call, which nests the member fields.
     */
    private fun callGuestInviteApiCall(name: String, code: String, number: String) {
        progressDialog?.show()
        val url = "https://api.golfapp.example/api/team/guest/invite"
        val params = JsonObject()
        params.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
        params.addProperty("name", name)
        params.addProperty("country_code", code)
        params.addProperty("phone", number)
        CustomApiCallWithHeader(
            this,
            url,
            params,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Result handling matches the tournament call: status 200 shows the server
                    // message or a fallback, and anything else shows a generic failure toast.
                    if (statusCode == 200) {
                        val msg = response?.let { JSONObject(it).getString("message") }
                        showToast(msg ?: "Invited Successful")
                        progressDialog?.dismiss()
                    } else {
                        progressDialog?.dismiss()
                        showToast("Unable to invite guest")
                    }
                }

                override fun onFailure(e: Exception) {
                    progressDialog?.dismiss()
                    showToast("Unable to invite guest")
                }

            }
        )
    }

    companion object {
        /**
         * This is process-wide state shared with other classes: it is cleared in initView and
         * again after delivery in onDestroy, and updateFriendListObserver emissions make the Done
         * count re-read it.
         */
        val selectedFriends = ArrayList<FriendsSearchModel.Data>()
        /**
         * Set from outside this class; when it is null, the selection is simply dropped in
         * onDestroy.
         */
        var addFriendListener: AddFriendListener? = null
    }

    /**
     * The callback through which onDestroy hands over the shared selection list.
     */
    interface AddFriendListener {
        fun addFriend(friend: ArrayList<FriendsSearchModel.Data>)
    }

    override fun onDestroy() {
        // Both dialogs are dismissed before the activity goes away so no window stays attached to
        // a destroyed context.
        inviteContactDialog?.dismiss()
        progressDialog?.dismiss()
        super.onDestroy()
        // addFriend receives the shared list itself, not a copy, and that list is cleared on the
        // next line, so a listener must copy any entries it needs to keep.
        addFriendListener?.addFriend(selectedFriends)
        selectedFriends.clear()
    }
}
