/*
 * Shows a list of report problem categories fetched from the server and opens a detail fragment
 * for the chosen one. The view setup wires the adapter to the shared reportList before
 * onViewCreated applies localized headings and starts the request. On a 200 response the list is
 * filled in place and the adapter refreshed. A row tap pushes ReportChildFragment with the row's
 * name and id and the raw response. Any non-200 status or failure shows a toast and closes the
 * host activity.
 */
package com.jalsano.ui.fragments.report

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReportParentResponseModel
import com.jalsano.ui.adapter.ReportProblemAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.MyUtils

class ReportMainFragment : Fragment() {

    /**
     * Set in onAttach, which runs before onCreateView, so init and the API call can use it.
     */
    private lateinit var ctx: Context
    private var rvReport: RecyclerView? = null
    /**
     * The adapter holds this same list, so adding to it and calling notifyDataSetChanged updates
     * the rows without a new adapter.
     */
    private val reportList = ArrayList<ReportParentResponseModel.Data>()
    private var reportProblemAdapter: ReportProblemAdapter? = null
    private var progressDialog: CustomProgressDialog? = null
    private lateinit var h1: TextView
    private var reportParentResponseModel: ReportParentResponseModel? = null
    private lateinit var h2: TextView
    /**
     * Keeps the raw JSON body so each child fragment receives the full response, not just the
     * parsed row.
     */
    private var strReportDetailsResponse: String? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_report_main, container, false)
        init(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()
        // Runs after init from onCreateView, so h1, h2, the progress dialog and the adapter
        // already exist when the headings are set and the request starts.
        requestMainProblemApi()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun init(itemView: View) {
        h1 = itemView.findViewById(R.id.h1)
        h2 = itemView.findViewById(R.id.h2)
        progressDialog = CustomProgressDialog(ctx)
        rvReport = itemView.findViewById(R.id.rv_report)
        reportProblemAdapter = ReportProblemAdapter(
            reportList,
            object : ReportProblemAdapter.ProblemReportListener {
                // index is a position in reportList; the bundle carries that row's problem_name
                // and _id plus the stored response string.
                override fun onReportProblem(index: Int) {
                    val bundle = Bundle()
                    bundle.putString("problem_name", reportList[index].problem_name)
                    bundle.putString("problem_id", reportList[index]._id)
                    bundle.putString("response", strReportDetailsResponse)
                    startTransaction(bundle)
                }
            })
        rvReport?.adapter = reportProblemAdapter
    }

    private fun startTransaction(bundle: Bundle) {
        val fragmentManager: FragmentManager = parentFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Adds instead of replacing, so this fragment stays underneath and reappears when the back
        // stack is popped.
        fragmentTransaction.add(
            R.id.report_fragment_container,
            ReportChildFragment::class.java, bundle
        )
        // The back stack entry is named with the container's resource id turned into a decimal
        // string.
        fragmentTransaction.addToBackStack(R.id.report_fragment_container.toString())
        fragmentTransaction.commit()
    }

    private fun requestMainProblemApi() {
        progressDialog?.show()
        // Hyphens are removed from the language code, so "en-US" is sent as lang=enUS.
        val lang = GlobalParams.userSettingModel.language?.replace("-", "")
        CustomApiCallWithHeader(
            ctx,
            "https://api.sample-host.example/api/problem/level?lang=${lang}",
            JsonObject(),
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.GET,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    // Only status 200 is treated as success; any other code takes the error branch
                    // below.
                    if (statusCode == 200) {
                        strReportDetailsResponse = response
                        progressDialog?.dismiss()
                        reportParentResponseModel = MyUtils().getObjectFromJson(
                            response,
                            ReportParentResponseModel::class.java
                        )
                        // Parsed rows are appended to reportList, not swapped in as a new list.
                        reportList.addAll(reportParentResponseModel?.data!!)
                        reportProblemAdapter?.notifyDataSetChanged()
                    } else {
                        progressDialog?.dismiss()
                        Toast.makeText(ctx, "Unable to Fetch Problem", Toast.LENGTH_SHORT).show()
                        // Closes the whole host activity, not just this fragment, since the screen
                        // has nothing to show without the list.
                        activity?.finish()
                    }
                }

                override fun onFailure(e: Exception) {
                    progressDialog?.dismiss()
                    Toast.makeText(ctx, "No Connection", Toast.LENGTH_SHORT).show()
                    activity?.finish()
                }
            })
    }

    private fun setUpLanguage() {
        // When no language model is loaded, the headings keep the text from the layout.
        if (GlobalParams.languageModel != null) {
            h1.text = GlobalParams.languageModel?.what_kind
            h2.text = GlobalParams.languageModel?.of_problem

        }
    }
}
