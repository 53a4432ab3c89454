/*
 * Lists the device's contacts after the server has checked them, lets the user pick registered
 * users into the host activity's shared selectedFriends list, and invites other contacts as
 * guests. When contacts permission is granted, startContactTimeOutJob and fetchContactByLimit run
 * together, and the view model reads contacts on an IO coroutine and emits them through
 * contactsLiveData. The observer cancels the timeout and posts the names and numbers through
 * checkFriendsApiCall, which hands back the response body, "" on failure or "blank" for an empty
 * list; a body is parsed into listOfFriends and the adapter is refreshed. Tapping a non-user opens
 * an invite dialog that calls a tournament endpoint or a team endpoint, chosen by
 * GlobalParams.isTournament. Lifecycle order matters, because ctx, the view models and the views
 * are each set up by an earlier callback than the one that reads them.
 */
package com.jalsano.ui.fragments.friends

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.FriendsSearchModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.FriendsActivity.Companion.selectedFriends
import com.jalsano.ui.adapter.ContactAdapter
import com.jalsano.ui.custom.CountryCodePickerDialog
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.hideKeyboard
import com.jalsano.utils.showToast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class ContactsFragment : Fragment() {
    /**
     * Built in initView over the same listOfFriends instance, so code changes that list in place
     * and then notifies this adapter instead of handing it a new list.
     */
    var friendsAdapter: ContactAdapter? = null
    lateinit var ctx: Context
    private var tournamentViewerViewModel: TournamentViewerViewModel? = null
    private var inviteContactDialog: Dialog? = null
    private var progressDialog: CustomProgressDialog? = null
    private var viewerViewModel: ViewerViewModel? = null
    lateinit var progressBar: ProgressBar
    private lateinit var rvFriends: RecyclerView
    private var btnImportContact: AppCompatButton? = null
    private var tvImportContact: TextView? = null
    private var edtSearch: TextInputEditText? = null
    private var clNoFriends: ConstraintLayout? = null
    /**
     * The adapter's backing list; each successful contacts response clears it and refills it, and
     * the invite callbacks find entries in it by identity.
     */
    val listOfFriends = ArrayList<FriendsSearchModel.Data>()
    private var tvNoFriends: TextView? = null
    private var btnNo: AppCompatButton? = null
    private var btnYes: AppCompatButton? = null
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var realmAllRoundDataModel: RealmAllRoundDataModel? = null
    /**
     * Trimmed search text, kept so that btnYes can prefill the invite dialog with what the user
     * typed.
     */
    private var textChange: String? = null
    /**
     * Thirty-second guard started next to each contact fetch; the first contactsLiveData emission
     * cancels it, otherwise it reports failure.
     */
    private var contactTimeOutJob: Job? = null
    /**
     * IO job that runs fetchContacts; it is cancelled when an empty contact list arrives and in
     * onDestroy, because its scope is not tied to the fragment.
     */
    private var contactPeriodicJob: Job? = null

    override fun onAttach(context: Context) {
        // Assigned before anything else, because ctx is lateinit and onCreate, initView and
        // setUpView all read it; reading it before onAttach would throw.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Realm and the view models must exist before onViewCreated; if viewerViewModel is still
        // null there, the ?. calls silently skip the observer and the fetch.
        initRealm()
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_contacts, container, false)
        initView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setUpView reads rvFriends, which only initView in onCreateView assigns, so it cannot run
        // earlier.
        setUpView()
        onClicks()
        observeContactRead()
        // Waits one second and then checks the permission again; contacts load on their own only
        // if access was already granted, otherwise the import button asks for it.
        lifecycleScope.launch {
            delay(1000)
            if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startContactTimeOutJob()
                fetchContactByLimit()
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun observeContactRead() {
        // Bound to viewLifecycleOwner so the observer goes away with the view; each emission is a
        // list of (name, number) pairs, as checkFriendsApiCall reads them.
        viewerViewModel?.contactsLiveData?.observe(viewLifecycleOwner) {
            // Any emission, even an empty one, stops the timeout so its "Unable to fetch contact"
            // toast does not also appear.
            contactTimeOutJob?.cancel()
            if (it.isEmpty()) {
                // An empty list stops the fetch job; checkFriendsApiCall then answers "blank".
                contactPeriodicJob?.cancel()
            }
            checkFriendsApiCall(it) { response ->
                lifecycleScope.launch {
                    // "" means failure in checkFriendsApiCall: a null body, a status other than
                    // 200, or an exception.
                    if (response == "") {
                        setUpView()
                        progressBar.visibility = View.GONE
                        showToast("Unable to fetch contact")
                    } else if (response == "blank") {
                        showToast("No contact found!")
                        progressBar.visibility = View.GONE
                    } else {
                        try {
                            progressBar.visibility = View.GONE
                            setUpView()
                            // Parsing comes before clear(), so a parse error leaves the old list
                            // as it was; a response with null data leaves the list empty.
                            val serverResponse = MyUtils().getObjectFromJson(response, FriendsSearchModel::class.java)
                            listOfFriends.clear()
                            serverResponse.data?.let { list -> listOfFriends.addAll(list) }
                            friendsAdapter?.notifyDataSetChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            progressBar.visibility = View.GONE
                        }
                    }
                }
            }

        }
    }


    private fun onClicks() {
        edtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The adapter filters on the raw text while the trimmed copy decides the invite
            // prompt: "ab" shows clNoFriends, while "a" or " a " hides it.
            override fun afterTextChanged(s: Editable?) {
                textChange = s.toString().trim()
                friendsAdapter?.filter?.filter(s.toString())
                if ((textChange?.length ?: 0) > 1) {
                    clNoFriends?.visibility = View.VISIBLE
                } else {
                    clNoFriends?.visibility = View.GONE
                }
            }
        })
        btnImportContact?.setOnClickListener {
            if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startContactTimeOutJob()
                fetchContactByLimit()
            } else {
                requestPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS)
            }
        }
        btnYes?.setOnClickListener {
            // An all-digit search text is treated as a phone number, anything else as a name
            if (textChange?.all { char -> char.isDigit() } == true) {
                // Pair order is (name, phone): "98765" becomes ("", "98765") and "Sam" becomes
                // ("Sam", "").
                viewerViewModel?.showInviteFriendDialog?.postValue(Pair("", textChange ?: ""))
            } else {
                viewerViewModel?.showInviteFriendDialog?.postValue(Pair(textChange ?: "", ""))
            }
        }
        btnNo?.setOnClickListener {
            clNoFriends?.visibility = View.GONE
        }
    }

    fun setUpView() {
        // Permission picks one of two layouts, the import prompt or the search box with the list;
        // the observer calls this again so a new grant switches the screen.
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            tvImportContact?.visibility = View.GONE
            btnImportContact?.visibility = View.GONE
            edtSearch?.visibility = View.VISIBLE
            rvFriends.visibility = View.VISIBLE
        } else {
            tvImportContact?.visibility = View.VISIBLE
            btnImportContact?.visibility = View.VISIBLE
            edtSearch?.visibility = View.GONE
            rvFriends.visibility = View.GONE
        }
    }

    private fun initView(view: View) {
        // Needs ctx, so it relies on onAttach having run.
        progressDialog = CustomProgressDialog(ctx)
        rvFriends = view.findViewById(R.id.rv_friends)
        progressBar = view.findViewById(R.id.progress_bar)
        tvImportContact = view.findViewById(R.id.tv_import_contact)
        btnImportContact = view.findViewById(R.id.btn_import_contact)
        edtSearch = view.findViewById(R.id.edt_search)
        clNoFriends = view.findViewById(R.id.cl_no_friend)
        tvNoFriends = view.findViewById(R.id.tv_no_friend_text)
        btnNo = view.findViewById(R.id.btn_no)
        btnYes = view.findViewById(R.id.btn_yes)
        // The bounds check stops a stale position from indexing the list after a new response has
        // replaced its contents.
        friendsAdapter = ContactAdapter(listOfFriends, object : ContactAdapter.OnFriendsClickListener {
            override fun onFriendClick(position: Int) {
                if (position > -1 && position < listOfFriends.size) {
                    // Registered users are toggled in selectedFriends, which sits in
                    // FriendsActivity's companion and so is shared outside this fragment; other
                    // contacts open the invite dialog with their name and phone filled in.
                    if (listOfFriends[position].is_user) {
                        var added = true
                        // Toggle the friend's selection: remove if already selected, otherwise add
                        if (selectedFriends.isNotEmpty()) {
                            // Matches by user_id and adds only when the last index is reached
                            // without a match: with selected ids [5, 9], tapping 7 gives no match
                            // at i=0 and adds at i=1, giving [5, 9, 7].
                            for (i in selectedFriends.indices) {
                                if (selectedFriends[i].user_id == listOfFriends[position].user_id) {
                                    selectedFriends.remove(listOfFriends[position])
                                    listOfFriends[position].isSelected = false
                                    added = false
                                    break
                                } else if (i == selectedFriends.lastIndex) {
                                    selectedFriends.add(listOfFriends[position])
                                    listOfFriends[position].isSelected = true
                                }
                            }
                        } else {
                            selectedFriends.add(listOfFriends[position])
                            listOfFriends[position].isSelected = true
                        }
                        // Signals other observers that the selection changed; the toast shows only
                        // when a friend was added, not removed.
                        viewerViewModel?.updateFriendListObserver?.postValue(0)
                        friendsAdapter?.notifyItemChanged(position)
                        if (added) {
                            showToast(getString(R.string.player_added_toast), true)
                        }
                    } else {
                        showInviteDialog(listOfFriends[position].name, listOfFriends[position].phone, position)
                    }
                }
            }
        }, ctx)
        friendsAdapter?.setFriendList(listOfFriends)
        rvFriends.adapter = friendsAdapter
        // Hides the keyboard on any vertical scroll change, since the condition just tests scrollY
        // != oldScrollY.
        rvFriends.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY > oldScrollY || scrollY < oldScrollY) {
                rvFriends.hideKeyboard()
            }
        }
    }

    private fun initRealm() {
        // The provider is set up with listeners that do nothing, so Realm success and failure go
        // unreported here.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
            }

            override fun onDataSetChangedFailure(type: RealmTransactionType, exception: Exception) {
            }
        })
        // Team details load only when a teamId is set.
        GlobalParams.courseDetailsModel.teamId?.let {
            realmAllRoundDataModel = realmDataBaseProvider?.getCurrentTeamDetails(it)
        }
    }

    private fun initViewModel() {
        if (activity != null) {
            // Scoped to the activity, so these instances are shared with the host activity and any
            // sibling fragment that asks for them.
            viewerViewModel = ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
            tournamentViewerViewModel = ViewModelProvider(requireActivity())[TournamentViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkFriendsApiCall(numbersList: List<Pair<String, String>>, completion: (String) -> Unit) {
        // Builds the request off the main thread; the completion gets the raw body, "" or "blank".
        CoroutineScope(Dispatchers.IO).launch {
            if (numbersList.isNotEmpty()) {
                try {
                    val jsonObject = JsonObject()
                    val jsonArray = JsonArray()
                    for (i in numbersList.indices) {
                        // Entries with an empty name or number are left out of the request.
                        if (numbersList[i].first.isNullOrEmpty() || numbersList[i].second.isNullOrEmpty()) {
                            continue
                        }
                        val mobileJson = JsonObject()
                        // Keeps only digits and then the last ten when there are more: "+1 (555)
                        // 123-4567" becomes "15551234567" and then "5551234567"; "12345" is sent
                        // as it is.
                        var mobile = numbersList[i].second.filter { it.isDigit() }
                        if (mobile.length >= 10) {
                            mobile = mobile.takeLast(10)
                        }
                        mobileJson.addProperty("phone", mobile)
                        mobileJson.addProperty("name", numbersList[i].first)
                        mobileJson.addProperty("is_user", false)
                        jsonArray.add(mobileJson)
                    }
                    // Body shape is {"contacts": [{"phone", "name", "is_user": false}, ...]}; if
                    // every entry was skipped, an empty array is still sent.
                    jsonObject.add("contacts", jsonArray)

                    // POSTs with the stored access token; only status 200 with a non-null body
                    // passes the body on, and every other outcome becomes "".
                    CustomApiCallWithHeader(
                        ctx,
                        "https://api.golfapp.example/api/friend/contact/check",
                        jsonObject,
                        GlobalParams.courseDetailsModel.accessToken,
                        CustomApiCallWithHeader.RESTActions.POST,
                        object : CustomApiCallWithHeader.ResponseCallback {
                            override fun onSuccess(successResult: String?, statusCode: Int) {
                                if (statusCode == 200) {
                                    if (successResult == null) {
                                        completion("")
                                    } else {
                                        completion(successResult)
                                    }
                                } else {
                                    completion("")
                                }
                            }

                            override fun onFailure(error: Exception) {
                                completion("")
                            }

                        })
                } catch (e: Exception) {
                    completion("")
                }
            } else {
                // An empty input skips the network call, and the observer shows "No contact
                // found!".
                completion("blank")
            }

        }
    }

    private fun showInviteDialog(name: String?, number: String?, position: Int) {
        // A new Dialog is built on each tap, and the field keeps only the latest one.
        inviteContactDialog = Dialog(ctx)
        inviteContactDialog?.setContentView(R.layout.invite_contact_dialog_layout)
        inviteContactDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inviteContactDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inviteContactDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val dialogBtnNo = inviteContactDialog?.findViewById<AppCompatButton>(R.id.btn_no)
        val dialogBtnYes = inviteContactDialog?.findViewById<AppCompatButton>(R.id.btn_yes)
        val viewCode = inviteContactDialog?.findViewById<View>(R.id.view_code)
        val tvCountryCode = inviteContactDialog?.findViewById<TextView>(R.id.tv_country_code)
        val edtName = inviteContactDialog?.findViewById<TextInputEditText>(R.id.edt_name)
        val edtPhone = inviteContactDialog?.findViewById<TextInputEditText>(R.id.edt_phone)

        // Empty strings skip the prefill, so the field keeps its layout default.
        if (name != "" && edtName != null) {
            edtName.setText(name)
        }

        if (number != "" && edtPhone != null) {
            edtPhone.setText(number)
        }

        dialogBtnNo?.setOnClickListener {
            inviteContactDialog?.dismiss()
        }
        dialogBtnYes?.setOnClickListener {
            // Length is counted on the raw text, spaces and dashes included; 8 to 15 characters
            // pass, so "1234567" is rejected and "12345678" is accepted.
            val mName = edtName?.text.toString()
            val mPhone = edtPhone?.text.toString()

            if (mName.isEmpty()) {
                showToast("Enter Name")
            } else if (mPhone.length < 8) {
                showToast("Enter Valid Number!")
            } else if (mPhone.length > 15) {
                showToast("Enter Valid Number!")
            } else {
                inviteContactDialog?.dismiss()
                // Tournament mode PUTs a nested member with tournament_id, while team mode POSTs
                // flat fields with team_id; both send whatever code tvCountryCode shows.
                if (GlobalParams.isTournament) {
                    callGuestInviteTournamentApiCall(mName, tvCountryCode?.text.toString(), mPhone, position)
                } else {
                    callGuestInviteApiCall(mName, tvCountryCode?.text.toString(), mPhone, position)
                }
            }
        }
        viewCode?.setOnClickListener {
            // The picker only writes the chosen code into tvCountryCode, which the Yes handler
            // then reads.
            val ccPicker = CountryCodePickerDialog(ctx, object : CountryCodePickerDialog.CountryPickListener {
                override fun onPick(code: String) {
                    tvCountryCode?.text = code
                }

            })
            ccPicker.show()
        }
        inviteContactDialog?.show()
    }

    /**
     * position is the list index when the dialog was opened. On HTTP 200 that contact is marked
     * selected if it is still in the list, and the toast shows the response's "message" field, or a default text if the body
     * is null.
     */
    private fun callGuestInviteTournamentApiCall(name: String, country: String, phone: String, position: Int) {
        progressDialog?.show()
        // The entry is captured now because a later contacts response may refill the list before
        // the callback; the identity match (===) then finds it only if the same object is still
        // there.
        val invited = listOfFriends.getOrNull(position)
        val params = JsonObject()
        val memberObj = JsonObject()
        memberObj.addProperty("name", name)
        memberObj.addProperty("phone", phone)
        memberObj.addProperty("country_code", country)
        params.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        params.add("member", memberObj)

        CustomApiCallWithHeader(ctx,
            "https://api.golfapp.example/api/tournament/leaderboard/add/player",
            params,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(successResult: String?, statusCode: Int) {
                    if (statusCode == 200) {
                        // A missing entry (index -1) skips marking but still shows the success
                        // toast.
                        val index = listOfFriends.indexOfFirst { it === invited }
                        if (index > -1) {
                            listOfFriends[index].isSelected = true
                            friendsAdapter?.notifyItemChanged(index)
                        }
                        val msg = successResult?.let { JSONObject(it).getString("message") }
                        showToast(msg ?: "Invited Successful")
                        progressDialog?.dismiss()
                    } else {
                        progressDialog?.dismiss()
                        showToast("Unable to invite guest")
                    }
                }

                override fun onFailure(error: Exception) {
                    progressDialog?.dismiss()
                    showToast("Unable to invite guest")
                }

            })
    }

    /**
     * Team version of the tournament invite: it sends team_id, name, country_code and phone,
     * handles the response the same way, and reports failure as "Unable to invite contact".
     */
    private fun callGuestInviteApiCall(
        name: String,
        country: String,
        contact: String,
        listPosition: Int
    ) {
        progressDialog?.show()
        // Captured for the same reason as in the tournament call, so the callback marks the object
        // that was tapped and not whatever now sits at that index.
        val invited = listOfFriends.getOrNull(listPosition)
        val params = JsonObject()
        params.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
        params.addProperty("name", name)
        params.addProperty("country_code", country)
        params.addProperty("phone", contact)

        CustomApiCallWithHeader(ctx,
            "https://api.golfapp.example/api/team/guest/invite",
            params,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(successResult: String?, statusCode: Int) {
                    if (statusCode == 200) {
                        val index = listOfFriends.indexOfFirst { it === invited }
                        if (index > -1) {
                            listOfFriends[index].isSelected = true
                            friendsAdapter?.notifyItemChanged(index)
                        }
                        // Reads the "message" field of the body, and uses the default text only
                        // when the body is null.
                        val msg = successResult?.let { JSONObject(it).getString("message") }
                        showToast(msg ?: "Invited Successful")
                        progressDialog?.dismiss()
                    } else {
                        progressDialog?.dismiss()
                        showToast("Unable to invite contact")
                    }
                }

                override fun onFailure(error: Exception) {
                    progressDialog?.dismiss()
                    showToast("Unable to invite contact")
                }

            })
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, before it starts, as the Activity Result API requires; a grant starts the same
     * timeout and fetch pair as the automatic load.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        if (granted) {
            startContactTimeOutJob()
            fetchContactByLimit()
        } else {
            showToast("permission denied!")
        }
    }

    private fun startContactTimeOutJob() {
        // Shows the progress bar, and after 30 seconds hides it and shows the failure toast unless
        // the observer or onDestroy cancels it first.
        contactTimeOutJob = lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            delay(30000)
            progressBar.visibility = View.GONE
            showToast("Unable to fetch contact")
        }
    }

    private fun fetchContactByLimit() {
        // Passes the content resolver and 400 to the view model; results come back only through
        // contactsLiveData, not from this job.
        contactPeriodicJob = CoroutineScope(Dispatchers.IO).launch {
            viewerViewModel?.fetchContacts(ctx.contentResolver, 400)
        }
    }

    override fun onDestroy() {
        // Both jobs are cancelled by hand: the fetch job runs in its own scope, and the timeout is
        // cancelled here as well.
        contactPeriodicJob?.cancel()
        contactTimeOutJob?.cancel()
        super.onDestroy()
    }
}
