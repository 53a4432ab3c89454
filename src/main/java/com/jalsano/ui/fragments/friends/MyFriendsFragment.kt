/*
 * Shows the user's friends in a list and lets a tap toggle each friend's selection. The list is
 * fetched from the server once the view exists. It is then filtered against the shared selection
 * and the current team's round data from Realm, and handed to an adapter that holds the same list
 * instance. In tournament mode a tap flips the row at once and sends an add or remove request,
 * undoing the flip unless the server answers 200. Otherwise the tap adds or removes the friend in
 * the activity's shared selection list and posts to an activity-scoped view model.
 */
package com.jalsano.ui.fragments.friends

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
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
import com.jalsano.utils.showToast
import com.google.gson.JsonObject

class MyFriendsFragment : Fragment() {

    private var friendsAdapter: FriendsAdapter? = null
    /**
     * Set in onAttach, which runs before onCreate, so initViewModel's toast and the adapter built
     * in initView can use it.
     */
    private lateinit var ctx: Context
    private lateinit var rvFriends: RecyclerView
    private lateinit var progressBar: ProgressBar
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    /**
     * Stays null when the course details carry no team id, and filterFriendsList then skips the
     * round check.
     */
    private var realmAllRoundDataModel: RealmAllRoundDataModel? = null
    private var viewerViewModel: ViewerViewModel? = null
    /**
     * The adapter is given this very list, so every change to it must be followed by a notify call
     * for the rows to redraw.
     */
    private val listOfFriends: ArrayList<FriendsSearchModel.Data> = ArrayList()

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Realm and the view model are set up before super.onCreate, and so before any view
        // callback that reads them.
        initRealm()
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_my_friends, container, false)
        // Views and the adapter must be bound here, before onViewCreated starts the fetch that
        // touches progressBar and friendsAdapter.
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fetch runs each time a view is created, so returning to this fragment from the back
        // stack reloads the list.
        callUserFriendsApiCall()
        super.onViewCreated(view, savedInstanceState)
    }


    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        // Both listener callbacks are empty, so Realm transaction results are ignored here.
        realmDataBaseProvider!!.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
            }

            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
            }
        })

        if (GlobalParams.courseDetailsModel.teamId != null) {
            realmAllRoundDataModel = realmDataBaseProvider?.getCurrentTeamDetails(
                GlobalParams.courseDetailsModel.teamId!!
            )
        }
    }

    private fun initViewModel() {
        if (activity != null) {
            // Scoped to the activity, so the same ViewerViewModel instance is shared with the host
            // activity and any other fragment in it.
            viewerViewModel = ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)

        } else {
            // Without an activity the view model stays null, and the ?. call in withOutTournament
            // then skips the post.
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }

    }

    private fun initView(view: View) {
        rvFriends = view.findViewById(R.id.rv_friends)
        progressBar = view.findViewById(R.id.progress_bar)
        // Each tap reads GlobalParams.isTournament at click time, not at setup, to pick the path.
        val listener = object : FriendsAdapter.OnFriendsClickListener {
            override fun onFriendClick(position: Int) {
                if (GlobalParams.isTournament) {
                    withTournament(position)
                } else {
                    withOutTournament(position)
                }
            }

        }
        friendsAdapter = FriendsAdapter(listOfFriends, ctx, listener)
        rvFriends.adapter = friendsAdapter
    }

    fun withTournament(position: Int) {
        // Positions outside the list are ignored rather than throwing.
        if (position > -1 && position < listOfFriends.size) {
            // The flipped flag decides between add and remove. A non-200 or failed call shows a
            // toast and restores the previous flag.
            listOfFriends[position].isSelected = !listOfFriends[position].isSelected
            if (listOfFriends[position].isSelected) {
                apiCallAddPlayerInTournament(position)
            } else {
                apiCallRemovePlayerInTournament(position)
            }
            // The row redraws before the server answers, so the user sees the new state
            // immediately.
            friendsAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Sends a PUT with the tournament id and the friend's user_id under the key exMember.
     */
    private fun apiCallAddPlayerInTournament(position: Int) {
        val requestModel = JsonObject().apply {
            addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
            addProperty("exMember", listOfFriends[position].user_id)
        }

        CustomApiCallWithHeader(
            requireContext(), "https://api.scorecard.example/api/tournament/leaderboard/add/player",
            requestModel, GlobalParams.courseDetailsModel.accessToken, CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    try {
                        // Only 200 counts as added. Any other code clears the flag again: a 409,
                        // for example, puts isSelected back to false and redraws the row.
                        if (statusCode == 200) {
                            Log.d("FriendsAdd", statusCode.toString())
                        } else {
                            restoreSelection(position, false)
                            this@MyFriendsFragment.showToast("Unable to add friends")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(e: Exception) {
                    restoreSelection(position, false)
                    this@MyFriendsFragment.showToast(
                        GlobalParams.languageModel?.no_internet_connection ?: "No Internet Connection!"
                    )
                }
            })
    }

    /**
     * Mirrors the add call but sends user_id under its own key, and restores the flag to true when
     * the removal is not accepted.
     */
    private fun apiCallRemovePlayerInTournament(position: Int) {
        val requestModel = JsonObject().apply {
            addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
            addProperty("user_id", listOfFriends[position].user_id)
        }

        CustomApiCallWithHeader(
            requireContext(), "https://api.scorecard.example/api/tournament/leaderboard/remove/player",
            requestModel, GlobalParams.courseDetailsModel.accessToken, CustomApiCallWithHeader.RESTActions.PUT,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    try {
                        if (statusCode == 200) {
                            Log.d("FriendsRemove", statusCode.toString())
                        } else {
                            restoreSelection(position, true)
                            this@MyFriendsFragment.showToast("Unable to Remove friends")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(e: Exception) {
                    restoreSelection(position, true)
                    this@MyFriendsFragment.showToast(
                        GlobalParams.languageModel?.no_internet_connection ?: "No Internet Connection!"
                    )
                }
            })
    }


    /**
     * Sets an absolute value rather than flipping, so repeating it for the same position gives the
     * same result. The bounds check covers a list that has shrunk since the request went out.
     */
    private fun restoreSelection(position: Int, selected: Boolean) {
        if (position > -1 && position < listOfFriends.size) {
            listOfFriends[position].isSelected = selected
            friendsAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Toggles the friend in FriendsActivity.selectedFriends, a list shared through the activity,
     * matching by user_id.
     */
    fun withOutTournament(position: Int) {

        if (position > -1 && position < listOfFriends.size) {
            var isAddFriend = true
            if (FriendsActivity.selectedFriends.isNotEmpty()) {
                // A match removes and deselects, and the friend is added only when the last index
                // is reached without a match. With selection [A, B], tapping C checks A, then B at
                // the last index, and appends C; tapping B removes it at index 1.
                for (index in 0 until FriendsActivity.selectedFriends.size) {
                    if (FriendsActivity.selectedFriends[index].user_id == listOfFriends[position].user_id) {
                        FriendsActivity.selectedFriends.remove(listOfFriends[position])
                        listOfFriends[position].isSelected = false
                        isAddFriend = false
                        break
                    } else if (index == FriendsActivity.selectedFriends.lastIndex) {
                        FriendsActivity.selectedFriends.add(listOfFriends[position])
                        listOfFriends[position].isSelected = true
                        break
                    }

                }
            } else {
                // An empty selection skips the scan and adds directly.
                FriendsActivity.selectedFriends.add(listOfFriends[position])
                listOfFriends[position].isSelected = true
            }

            // Posts 0 on every toggle, add or remove. postValue delivers it to observers on the
            // main thread, so this works from any caller thread.
            viewerViewModel?.updateFriendListObserver?.postValue(0)
            friendsAdapter?.notifyItemChanged(position)
            // isAddFriend is only cleared by a removal, so the toast appears for additions only.
            if (isAddFriend) this@MyFriendsFragment.showToast(
                getString(R.string.player_added_toast),
                true
            )
        }


    }

    private fun callUserFriendsApiCall() {
        try {
            progressBar.visibility = View.VISIBLE
            // The GET is sent with an empty JSON object as its body argument.
            val requestModel = JsonObject()
            CustomApiCallWithHeader(
                ctx, "https://api.scorecard.example/api/friend", requestModel, GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET, object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            try {

                                val model = MyUtils()
                                    .getObjectFromJson(
                                        response,
                                        FriendsSearchModel::class.java
                                    )
                                val dataList = model.data
                                // A null data field leaves the current list untouched but still
                                // hides the progress bar.
                                if (dataList != null) {
                                    listOfFriends.clear()
                                    listOfFriends.addAll(dataList)
                                    // Filtering runs before notifyDataSetChanged so the adapter
                                    // never draws friends that are about to be dropped.
                                    filterFriendsList()
                                    friendsAdapter?.notifyDataSetChanged()

                                }
                                progressBar.visibility = View.GONE
                            } catch (e: Exception) {
                                e.printStackTrace()
                                progressBar.visibility = View.GONE
                                this@MyFriendsFragment.showToast("Unable to fetch friends")
                            }

                        } else {
                            progressBar.visibility = View.GONE
                            this@MyFriendsFragment.showToast("Unable to fetch friends")
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar.visibility = View.GONE
                        this@MyFriendsFragment.showToast("Unable To fetch friends")
                    }
                })

        } catch (e: Exception) {
            // Covers exceptions thrown while building or starting the request, not those inside
            // the callbacks.
            progressBar.visibility = View.GONE
            e.printStackTrace()
        }
    }

    // Marks already selected friends and drops friends who are already in the team's round,
    // restarting the scan after each removal.
    private fun filterFriendsList() {
        // Removing at index i shifts later items, so the loop cannot go on with its original
        // range. The recursive call restarts from 0 and marks selections again, adding one level
        // of recursion per removal. With [A, B, C] and B in the round, B is removed at i = 1 and
        // the scan restarts over [A, C].
        for (i in listOfFriends.indices) {
            for (model in FriendsActivity.selectedFriends) {
                if (listOfFriends[i].user_id == model.user_id) {
                    // Marking only sets true, so a friend not in the selection keeps whatever flag
                    // the parsed response gave it.
                    listOfFriends[i].isSelected = true
                }
            }
            realmAllRoundDataModel?.let { dataModel ->
                for (roundData in dataModel.roundList!!) {
                    if (listOfFriends[i].user_id == roundData.userId) {
                        listOfFriends.removeAt(i)
                        filterFriendsList()
                        return
                    }
                }
            }
        }

    }
}
