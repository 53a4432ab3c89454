/*
 * Runs a friend search screen: typed text of two or more characters is posted to a search
 * endpoint, and the results fill a list that a RecyclerView adapter shows. Tapping a result marks
 * that friend selected in one of two ways. In tournament mode the friend is added to or removed
 * from the tournament on the server. Otherwise the friend goes into the shared
 * FriendsActivity.selectedFriends list and a ViewModel event is posted. Realm team data and the
 * activity-scoped ViewModel are loaded in onCreate, views are bound in onCreateView and listeners
 * are attached in onViewCreated, so every later step can use them.
 */
package com.jalsano.ui.fragments.friends

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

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
import com.jalsano.ui.FriendsActivity
import com.jalsano.ui.adapter.FriendsAdapter
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.hideKeyboard
import com.jalsano.utils.showToast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InviteFriendsFragment : Fragment() {
    /**
     * The adapter is built with this same list instance, so code here changes the list in place
     * and then notifies the adapter instead of handing it a new list.
     */
    val listOfFriends: ArrayList<FriendsSearchModel.Data> = arrayListOf()
    var friendsAdapter: FriendsAdapter? = null

    private var edtSearch: TextInputEditText? = null
    private var rvFriends: RecyclerView? = null
    /**
     * Trimmed search text from the last edit; the search callback compares against it to drop
     * stale results, and the Yes button turns it into an invite.
     */
    private var textChange: String? = null
    /**
     * Cancelled on each new edit so that only the coroutine for the latest text is kept.
     */
    private var searchJob: Job? = null
    var filterJob: Job? = null
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    var progressBar: ProgressBar? = null
    private var clNoFriends: ConstraintLayout? = null
    private var tvNoFriends: TextView? = null
    private var btnNo: AppCompatButton? = null
    private var btnYes: AppCompatButton? = null
    private var viewerViewModel: ViewerViewModel? = null
    /**
     * Stays null when the course has no teamId, and then the team filter in filterFriendsList is
     * skipped.
     */
    private var realmAllRoundDataModel: RealmAllRoundDataModel? = null

    /**
     * Realm and the ViewModel are set up here, before any view exists, so the click and search
     * code that runs later can rely on both fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initRealm()
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Child views and the adapter are bound during inflation, before onViewCreated attaches
        // the listeners in onClicks.
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
            .apply { initView(this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onClicks()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initView(view: View) {
        edtSearch = view.findViewById(R.id.edt_search)
        rvFriends = view.findViewById(R.id.rv_friends)
        progressBar = view.findViewById(R.id.progress_bar)
        clNoFriends = view.findViewById(R.id.cl_no_friend)
        tvNoFriends = view.findViewById(R.id.tv_no_friend_text)
        btnNo = view.findViewById(R.id.btn_no)
        btnYes = view.findViewById(R.id.btn_yes)

        // GlobalParams.isTournament is read on every click rather than once, so each click follows
        // the mode that is current at that moment.
        friendsAdapter =
            FriendsAdapter(listOfFriends, requireContext(), object : FriendsAdapter.OnFriendsClickListener {
                override fun onFriendClick(position: Int) {
                    if (GlobalParams.isTournament)
                        withTournament(position)
                    else
                        withOutTournament(position)
                }
            })
        rvFriends?.adapter = friendsAdapter
        // Only a vertical change hides the keyboard; a scroll where only the X value moves leaves
        // it open.
        rvFriends?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > oldScrollY || scrollY < oldScrollY) {
                rvFriends?.hideKeyboard()
            }
        }
    }

    // apicalls for the players tournament

    fun withTournament(position: Int) {
        // Guards against -1, the RecyclerView "no position" value, and against indexes left over
        // after the list was cleared by a new search.
        if (position > -1 && position < listOfFriends.size) {
            // The selection is flipped at once, before the server replies; the callbacks below
            // flip it back if the request is rejected or fails.
            listOfFriends[position].isSelected = !listOfFriends[position].isSelected
            if (listOfFriends[position].isSelected)
                apiCallAddPlayerInTournament(position)
            else
                apiCallRemovePlayerInTournament(position)
            friendsAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Body keys are "tournament_id" and "exMember", sent with PUT using the course access token.
     */
    fun apiCallAddPlayerInTournament(position: Int) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("tournament_id",GlobalParams.courseDetailsModel.tournamentId)
        jsonObject.addProperty("exMember",listOfFriends[position].user_id)
        // The friend object is captured here so that a revert reaches this entry even if a new
        // search has since replaced the list contents.
        val friend = listOfFriends[position]
        CustomApiCallWithHeader(requireContext(),
            "https://api.golfservice.example/api/tournament/leaderboard/add/player", jsonObject,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    try {
                        // Any status other than 200, such as 400 or 500, is treated as a rejection
                        // and clears the selection again.
                        if (statusCode == 200) {
                            Log.d("FriendsAdd",statusCode.toString())
                        } else {
                            showToast("Unable to add friends")
                            friend.isSelected = false
                            friendsAdapter?.notifyDataSetChanged()
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(e: Exception) {
                    showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Internet Connection!")
                    friend.isSelected = false
                    friendsAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Same flow as the add call, but the body uses "user_id" in place of "exMember" and a failure
     * restores isSelected to true.
     */
    fun apiCallRemovePlayerInTournament(position: Int) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("tournament_id",GlobalParams.courseDetailsModel.tournamentId)
        jsonObject.addProperty("user_id",listOfFriends[position].user_id)
        val friend = listOfFriends[position]
        CustomApiCallWithHeader(requireContext(),
            "https://api.golfservice.example/api/tournament/leaderboard/remove/player", jsonObject,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    try {
                        if (statusCode == 200) {
                            Log.d("FriendsRemove",statusCode.toString())
                        } else {
                            showToast("Unable to Remove friends")
                            friend.isSelected = true
                            friendsAdapter?.notifyDataSetChanged()
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(e: Exception) {
                    showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Internet Connection!")
                    friend.isSelected = true
                    friendsAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Toggles the friend's place in FriendsActivity.selectedFriends by matching user_id. If a
     * match is found the friend is removed; if the scan reaches the last index without one, the
     * friend is appended. An empty list always leads to an append.
     */
    fun withOutTournament(position: Int) {
        if (position > -1 && position < listOfFriends.size) {
            var add = true
            if (FriendsActivity.selectedFriends.isNotEmpty()) {
                // Example: the selected IDs are [7, 9] and 9 is tapped, so i=1 matches and the
                // entry is removed. If 5 is tapped, i=1 is the last index with no match, so 5 is
                // added.
                for (i in 0 until FriendsActivity.selectedFriends.size) {
                    if (FriendsActivity.selectedFriends[i].user_id == listOfFriends[position].user_id) {
                        FriendsActivity.selectedFriends.remove(listOfFriends[position])
                        listOfFriends[position].isSelected = false
                        add = false
                        break
                    } else if (i == FriendsActivity.selectedFriends.lastIndex) {
                        FriendsActivity.selectedFriends.add(listOfFriends[position])
                        listOfFriends[position].isSelected = true
                    }
                }
            } else {
                FriendsActivity.selectedFriends.add(listOfFriends[position])
                listOfFriends[position].isSelected = true
            }
            // Posts 0 as a plain change signal so that observers of the shared ViewModel refresh
            // their own view of the selected friends.
            viewerViewModel?.updateFriendListObserver?.postValue(0)
            friendsAdapter?.notifyItemChanged(position)
            // The toast only appears when the friend was added; a removal returns without any
            // message.
            if (add)
                showToast(getString(R.string.player_added_toast),true)
        }
    }

    /**
     * Realm change callbacks are left empty; the provider is only used here to read the current
     * team's round details once.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider!!.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(realmTransactionType: RealmTransactionType) {}
            override fun onDataSetChangedFailure(
                realmTransactionType: RealmTransactionType,
                error: Exception,
            ) {
            }
        })
        // The teamId is checked here for null, so the "" fallback passed on the next line is never
        // used.
        if (GlobalParams.courseDetailsModel.teamId != null) {
            realmAllRoundDataModel =
                realmDataBaseProvider!!.getCurrentTeamDetails(
                    GlobalParams.courseDetailsModel.teamId ?: ""
                )
        }
    }

    /**
     * ViewModelProvider scoped to requireActivity() returns the instance held by the host
     * activity, so this fragment shares it with the activity's other fragments.
     */
    private fun initViewModel() {
        if (activity != null)
            viewerViewModel = ViewModelProvider(requireActivity()).get(
                ViewerViewModel::class.java
            )
        else
            Toast.makeText(requireContext(), "Null Activity", Toast.LENGTH_SHORT).show()
    }

    private fun onClicks() {
        edtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit resets the screen: the old results are cleared, the no-friends panel is
            // shown and the spinner is hidden. Only a non-empty result list hides the panel again.
            override fun afterTextChanged(s: Editable?) {
                textChange = s.toString().trim()
                Log.d("TextChange", s.toString())
                searchJob?.cancel()
                listOfFriends.clear()
                friendsAdapter?.notifyDataSetChanged()
                clNoFriends?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                // The text has already been trimmed, so "a" or " a " makes no request and "ab"
                // does.
                if ((textChange?.length ?: 0) > 1)//when minimum 2 charecters are there in textinput field so then only it will check into api
                    searchFriendsApiCall(textChange ?: "")
            }
        })

        btnYes?.setOnClickListener {
            // Example: "12345" posts Pair("", "12345") as a number, while "bob" or "12 34" (the
            // inner space is not a digit) posts Pair(text, "") as a name.
            if (textChange.isNullOrEmpty().not() && textChange!!.all { it.isDigit() }) {// input has only digits
                viewerViewModel?.showInviteFriendDialog?.postValue(Pair("", textChange ?: ""))
            } else
                viewerViewModel?.showInviteFriendDialog?.postValue(Pair(textChange ?: "", ""))
        }

        // Only hides the no-friends panel; the search text and the list stay as they are.
        btnNo?.setOnClickListener {
            clNoFriends?.visibility = View.GONE
        }
    }

    /**
     * SearchFriendsApi call[if length is 1 or higher then only it will perform the action]
     */
    private fun searchFriendsApiCall(value: String) {
        // Callers already require two or more characters, so this check is an extra guard against
        // an empty query.
        if (value.isNotEmpty()) {
            searchJob = lifecycleScope.launch {
                try {
                    progressBar?.visibility = View.VISIBLE
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("value", value)
                    CustomApiCallWithHeader(requireContext(),
                        "https://api.golfservice.example/api/friend/search", jsonObject,
                        GlobalParams.courseDetailsModel.accessToken,
                        CustomApiCallWithHeader.RESTActions.POST,
                        object : CustomApiCallWithHeader.ResponseCallback {
                            override fun onSuccess(response: String, statusCode: Int) {
                                // Drops a response for older text; for example, the reply for "ab"
                                // is ignored once the field reads "abc".
                                if (value != textChange) return
                                if (statusCode == 200) {
                                    try {
                                        //if data from the api based on the search will be fetched then it will add into listOfFriends
                                        progressBar?.visibility = View.GONE
                                        val modelBody = MyUtils().getObjectFromJson(
                                            response,
                                            FriendsSearchModel::class.java
                                        )
                                        // The list is cleared again here because earlier results
                                        // may have arrived in the time since the last edit.
                                        listOfFriends.clear()
                                        modelBody.data?.let { listOfFriends.addAll(it) }
                                        // Marks and filters run in their own coroutine, and any
                                        // earlier filter pass is cancelled so that two passes
                                        // never edit the list at once.
                                        filterJob?.cancel()
                                        filterJob = lifecycleScope.launch {
                                            filterFriendsList()
                                        }
                                        friendsAdapter?.notifyDataSetChanged()
                                        if (listOfFriends.isNotEmpty())
                                            clNoFriends?.visibility = View.GONE
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                        progressBar?.visibility = View.GONE
                                    }
                                } else {
                                    progressBar?.visibility = View.GONE
                                    showToast("Unable to fetch friends")
                                }
                            }

                            override fun onFailure(e: Exception) {
                                progressBar?.visibility = View.GONE
                                showToast("Unable To fetch friends")
                            }
                        })
                } catch (e: Exception) {
                    progressBar?.visibility = View.GONE
                    e.printStackTrace()
                }
            }
        }
    }

    // this function will filter the list of friends according the Group
    private fun filterFriendsList() {
        // Marks friends that are already in FriendsActivity.selectedFriends as selected. It also
        // removes anyone whose user_id is in the team's round list.
        for (i in 0 until listOfFriends.size) {
            // this loop will select the already selected friends to select the checkbox
            for (j in FriendsActivity.selectedFriends)
                if (listOfFriends[i].user_id==j.user_id)
                    listOfFriends[i].isSelected=true
            if (realmAllRoundDataModel != null) {// this block will filter search list according to the Team
                val roundsList = realmAllRoundDataModel?.roundList!!
                for (k in roundsList) {
                    if (listOfFriends[i].user_id == k.userId) {
                        // Removing an item shifts the indexes, so the scan restarts from 0 by
                        // recursion and returns. Example: with [A, B, C] and B in the team, A is
                        // marked, B is removed, and [A, C] is scanned again from the start.
                        listOfFriends.removeAt(i)
                        filterFriendsList()
                        return
                    }
                }
            }
        }
    }
}
