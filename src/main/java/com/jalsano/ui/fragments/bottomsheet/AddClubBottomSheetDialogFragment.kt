/*
 * Shows a bottom sheet where the user picks golf clubs from a copied list, narrows it by search
 * text, and sends the chosen clubs with their distances to a server. onCreate fills addClubList
 * before setupDialog inflates the views, so the adapter built there starts with the full list. The
 * adapter's callback then changes isSelected, and sometimes distance, on that same list. Saving
 * reads only the selected entries and posts them; on a 200 reply it pushes the parsed model to the
 * activity-scoped ViewerViewModel and closes the sheet.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.AddClubDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.ui.adapter.AddClubAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The club model comes in through the constructor; newInstance only forwards to it and sets no
 * fragment arguments.
 */
class AddClubBottomSheetDialogFragment(private val golfClubModel: GolfClubModel) :
    BottomSheetDialogFragment() {
    private lateinit var ctx: Context
    private var clubSearchView: SearchView? = null
    private var rvAddClub: RecyclerView? = null
    private var btnSave: AppCompatButton? = null
    private var rvAddClubAdapter: AddClubAdapter? = null
    /**
     * The single working list, shared by the adapter, its selection callback and addClubApiCall,
     * and cleared and refilled in addClubDataToDialog.
     */
    private val addClubList = ArrayList<AddClubDataModel>()
    private var viewerViewModel: ViewerViewModel? = null
    private var progressBar: CustomProgressDialog? = null

    companion object {
        fun newInstance(golfClubModel: GolfClubModel): AddClubBottomSheetDialogFragment {
            return AddClubBottomSheetDialogFragment(golfClubModel)
        }
    }

    override fun onAttach(context: Context) {
        // ctx is set before anything else runs, because initViewModel may use it for a toast and
        // init uses it for the progress dialog.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model and the list are ready before setupDialog, which builds the adapter from
        // addClubList.
        initViewModel()
        addClubDataToDialog(golfClubModel)
        super.onCreate(savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.add_club_dialog_layout, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        // init must run first: the later calls use the views through ?. and would silently do
        // nothing while they are still null.
        init(contentView)
        initAdapter()
        onClicks()
        onClubSearch()
        setUpLanguage()
        super.setupDialog(dialog, style)
    }

    private fun setUpLanguage() {
        btnSave?.text = GlobalParams.languageModel?.save
    }

    private fun onClicks() {
        btnSave?.setOnClickListener {
            addClubApiCall()
        }
    }

    private fun initViewModel() {
        // The view model is scoped to the activity, so clubUpdateLiveData reaches observers of
        // that same activity. Without an activity, viewerViewModel stays null and the later
        // postValue is skipped.
        if (activity != null) {
            viewerViewModel = ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initAdapter() {
        rvAddClubAdapter = AddClubAdapter(
            addClubList,
            object : AddClubAdapter.AddOnClickClubListener {
                override fun onAddClub(clubId: String, isAdded: Boolean) {
                    // Every entry whose _id matches is updated, and each title is logged along the
                    // way.
                    for (i in addClubList.indices) {
                        Log.d("distance", addClubList[i].title)
                        if (addClubList[i]._id == clubId) {

                            addClubList[i].isSelected = isAdded
                            // A default is filled in only when selecting a club whose distance is
                            // exactly 0.0. Existing distances are kept, and deselecting leaves the
                            // distance as it is. For example, selecting "7 Iron" at 0.0 sets it to
                            // 150.0.
                            if (isAdded && addClubList[i].distance == 0.0)
                                addClubList[i].distance = setTheDefaultValue(addClubList[i].title)
                        }
                    }
                }
            }
        )
        // The adapter receives the same list as its filter source, so filtering works over every
        // club.
        rvAddClubAdapter?.setClubFilterList(addClubList)
        rvAddClub?.adapter = rvAddClubAdapter

    }

    // Default distance for a newly selected club that has none yet
    private fun setTheDefaultValue(title: String?): Double {
        val defaultClubsWithDistance = mutableMapOf<String, Double>(
            "Driver" to 250.0,
            "3 Wood" to 225.0,
            "5 Wood" to 215.0,
            "4 Iron" to 180.0,
            "5 Iron" to 170.0,
            "6 Iron" to 160.0,
            "7 Iron" to 150.0,
            "8 Iron" to 140.0,
            "9 Iron" to 125.0,
            "P Wedge" to 115.0,
            "G Wedge" to 100.0,
            "S Wedge" to 85.0,
            "L Wedge" to 70.0,
            "Putter" to 15.0
        )
        // A null title or a title missing from the map gives 0.0, so the club keeps a zero
        // distance. For example, "Driver" gives 250.0. The map is rebuilt on each call.
        return defaultClubsWithDistance.get(title) ?: 0.0
    }

    private fun init(view: View) {
        progressBar = CustomProgressDialog(ctx)
        clubSearchView = view.findViewById(R.id.search_view)
        rvAddClub = view.findViewById(R.id.rv_dialog_club)
        btnSave = view.findViewById(R.id.btn_save)

    }

    private fun onClubSearch() {
        clubSearchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submit and text change both filter on the trimmed query. Returning false leaves
                // the SearchView's default handling in place.
                rvAddClubAdapter?.filter?.filter(query?.trim())
                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                rvAddClubAdapter?.filter?.filter(query?.trim())
                return false
            }
        })
    }

    private fun addClubDataToDialog(golfClubModel: GolfClubModel) {
        // Clearing first avoids duplicates if onCreate runs again on the same instance.
        addClubList.clear()
        // Each club becomes a new AddClubDataModel, so edits in this sheet do not touch the
        // entries in golfClubModel.data.
        golfClubModel.data.forEach {
            addClubList.add(
                AddClubDataModel(
                    it._id,
                    it.isSelected,
                    it.distance,
                    it.short_image,
                    it.dark_image,
                    it.light_image,
                    it.short_title,
                    it.title
                )
            )
        }
    }

    private fun addClubApiCall() {
        try {
            progressBar?.show()
            val shotDataJsonObject = JsonObject()
            val clubJsonArray = JsonArray()
            // Only selected clubs go into the array. If none are selected, an empty array is sent.
            for (i in 0 until addClubList.size) {
                if (addClubList[i].isSelected) {
                    val clubIdObject = JsonObject()
                    clubIdObject.addProperty(
                        "clubId",
                        addClubList[i]._id
                    )
                    clubIdObject.addProperty("distance", addClubList[i].distance)
                    clubJsonArray.add(clubIdObject)
                }
            }

            // The body takes the form {"selected_golfclub_ids":[{"clubId":"…","distance":150.0}]}.
            shotDataJsonObject.add("selected_golfclub_ids", clubJsonArray)
            CustomApiCallWithHeader(
                ctx,
                "https://api.app.example/api/user/golfclub/update",
                shotDataJsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(result: String?, statusCode: Int) {
                        // Only status 200 counts as success. Any other code shows the failure
                        // toast and keeps the sheet open.
                        if (statusCode == 200) {
                            val mUtils = MyUtils()
                            val golfClubModel = mUtils.getObjectFromJson<GolfClubModel>(
                                result,
                                GolfClubModel::class.java
                            )
                            // postValue hands the model to the main thread, whatever thread this
                            // callback runs on.
                            viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                            this@AddClubBottomSheetDialogFragment.showToast(
                                GlobalParams.languageModel?.club_updated_successfully
                            )
                            progressBar?.dismiss()
                            dismiss()
                        } else {
                            progressBar?.dismiss()
                            this@AddClubBottomSheetDialogFragment.showToast(
                                GlobalParams.languageModel?.fail_to_update_log_club!!
                            )
                        }
                    }

                    // On a request error the progress dialog closes and the failure toast shows,
                    // while the sheet stays open for another try.
                    override fun onFailure(error: Exception) {
                        progressBar?.dismiss()
                        this@AddClubBottomSheetDialogFragment.showToast(
                            GlobalParams.languageModel?.fail_to_update_log_club!!
                        )
                    }

                })
        } catch (e: Exception) {
            // Exceptions thrown while building the body or starting the request are only printed.
            e.printStackTrace()
        }
    }
}
