/*
 * Shows the form for one report category and posts the user's report. initUI reads the category
 * id, title and JSON response from the fragment arguments, and setUpUI picks which rows to show
 * (device picker, problem-type picker, course name, description) from the matching entry's
 * children and slug. The picker rows open a bottom sheet with listOfDeviceName or listOfProblems
 * and this fragment as listener; onSelect records the choice, and a device choice rebuilds the
 * problem list from that device's child_level1. Submit first needs
 * GlobalParams.userSettingModel.isEmailExist: without an email it opens a dialog that posts a
 * profile update, otherwise it checks the visible fields and posts the report keyed by
 * problemTypeID. ctx is set in onAttach before any method uses it, and initView in onCreateView
 * fills the view fields before onViewCreated reads them.
 */
package com.jalsano.ui.fragments.report

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReportDropdownDataModel
import com.jalsano.data.ReportParentResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.bottomsheet.ProblemItemBottomSheetDialogFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.hideKeyboard
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import org.json.JSONObject

class ReportChildFragment : Fragment(),
    ProblemItemBottomSheetDialogFragment.OnDropDownSelection {
    private var rootLayout: ConstraintLayout? = null
    private var progressDialog: CustomProgressDialog? = null
    /**
     * The whole decoded response from the arguments; parentResponseModel is the single entry in
     * its data whose _id equals the argument id, and every dropdown list and onSelect lookup reads
     * from that entry.
     */
    private var reportParentResponseModel: ReportParentResponseModel? = null
    private var parentResponseModel: ReportParentResponseModel.Data? = null
    /**
     * Set in onAttach and used for the progress dialog, toasts and the email dialog.
     */
    private var ctx: Context? = null
    private var headerTitle: TextView? = null
    private var edtDesc: AppCompatEditText? = null
    private var btnSubmit: AppCompatButton? = null
    private var rlProblemType: RelativeLayout? = null
    private var rlSelectDevice: RelativeLayout? = null
    private var rlDesc: RelativeLayout? = null
    private var rlCourseName: RelativeLayout? = null
    private var viewerViewModel: ViewerViewModel? = null
    private var tvDevice: TextView? = null
    private var tvProblemType: TextView? = null


    /**
     * Passed by reference to each bottom sheet, so clearing and refilling it changes what the next
     * sheet shows; entries have type "problem".
     */
    private var listOfProblems: ArrayList<ReportDropdownDataModel> = ArrayList()
    /**
     * Entries have type "device", which is how onSelect tells a device pick from a problem pick.
     */
    private var listOfDeviceName: ArrayList<ReportDropdownDataModel> = ArrayList()


    /**
     * Null until a device is picked; Submit blocks while the device row is visible and this is
     * null.
     */
    private var deviceName: String? = null

    /**
     * Starts as the category id from the arguments and is replaced by the chosen sub-problem id in
     * onSelect; its value is sent as problemId and appended to the report URL.
     */
    private var problemTypeID: String? = null
    /**
     * Null until a problem type is picked; Submit blocks while the problem-type row is visible and
     * this is null.
     */
    private var problemSubID: String? = null
    /**
     * The email dialog, kept in a field so onDestroy can dismiss it.
     */
    private var dialog: Dialog? = null
    private var edtCourseName: AppCompatEditText? = null

    private var spinnerIcon1: ShapeableImageView? = null
    private var spinnerIcon2: ShapeableImageView? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * Runs before super.onCreate; onAttach has already run, so activity is normally available
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the view model reference, empties both dropdown lists and dismisses the email
     * dialog if one was created.
     */
    override fun onDestroy() {
        viewerViewModel = null
        listOfDeviceName.clear()
        listOfProblems.clear()
        if (dialog != null) dialog!!.dismiss()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View =
            inflater.inflate(R.layout.fragment_child_problem, container, false)
        initView(rootView)
        return rootView
    }

    /**
     * initUI sets visibility and lists first, setUpLanguage then overwrites the button text and
     * hint with localized strings, and onClicks wires the listeners last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI()
        setUpLanguage()
        onClicks()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Does nothing when no language model is loaded, leaving the layout's own texts.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            if (btnSubmit != null) btnSubmit!!.text = GlobalParams.languageModel?.submit
            if (edtDesc != null) edtDesc!!.hint = GlobalParams.languageModel?.write_your_problem

        }

    }

    /**
     * A null root leaves every view field null, and later calls through ?. then do nothing.
     */
    private fun initView(rootView: View?) {
        rootLayout = rootView?.findViewById(R.id.root_layout)
        progressDialog = CustomProgressDialog(ctx)
        headerTitle = rootView?.findViewById(R.id.h1)
        spinnerIcon1 = rootView?.findViewById(R.id.spinner_icon1)
        spinnerIcon2 = rootView?.findViewById(R.id.spinner_icon2)
        edtDesc = rootView?.findViewById(R.id.edt_desc)
        btnSubmit = rootView?.findViewById(R.id.btn_submit)
        tvDevice = rootView?.findViewById(R.id.tv_spinner_device)
        tvProblemType = rootView?.findViewById(R.id.tv_problem_type)
        rlSelectDevice = rootView?.findViewById(R.id.rl_spinner1)
        rlProblemType = rootView?.findViewById(R.id.rl_spinner2)
        rlDesc = rootView?.findViewById(R.id.rl_desc)
        rlCourseName = rootView?.findViewById(R.id.rl_course)
        edtCourseName = rootView?.findViewById(R.id.edt_course_name)

    }

    private fun onClicks() {
        rootLayout?.setOnClickListener { rootLayout?.hideKeyboard() }
        // Each tap builds a new bottom sheet from the current device list with this fragment as
        // OnDropDownSelection, so the pick returns through onSelect.
        rlSelectDevice?.setOnClickListener {
            rootLayout?.hideKeyboard()
            val bottomSheetDialogFragment = ProblemItemBottomSheetDialogFragment.newInstance(
                listOfDeviceName, this
            )
            bottomSheetDialogFragment.show(childFragmentManager, "")

        }
        // The problem list here may already have been rebuilt by an earlier device pick.
        rlProblemType?.setOnClickListener {
            rootLayout?.hideKeyboard()
            val bottomSheetDialogFragment = ProblemItemBottomSheetDialogFragment.newInstance(
                listOfProblems, this
            )
            bottomSheetDialogFragment.show(childFragmentManager, "")

        }

        // Lets the description field scroll inside the parent until the finger is lifted
        edtDesc?.setOnTouchListener { v, event ->
            if (edtDesc != null && v.id == edtDesc!!.id) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the event unconsumed, so the EditText still handles it
            // itself.
            false
        }

        // Checks run in order and stop at the first failure: email exists, device if its row is
        // visible, problem type if its row is visible, course name if its row is visible, then
        // description. For example, in a distance_problems form with no problem type picked and an
        // empty description, only the problem-type toast shows.
        btnSubmit?.setOnClickListener {
            if (GlobalParams.userSettingModel.isEmailExist) {
                if (rlSelectDevice?.isVisible!! && deviceName == null) this@ReportChildFragment.showToast(
                    GlobalParams.languageModel?.please_select_device!!
                ) else if (rlProblemType?.isVisible!! && problemSubID == null) this@ReportChildFragment.showToast(
                    GlobalParams.languageModel?.please_select_problem_type!!
                ) else {
                    if (rlCourseName!=null && rlCourseName!!.visibility == View.VISIBLE
                        && edtCourseName?.text.toString().trim().isEmpty()
                    ){
                        this@ReportChildFragment.showToast("Please Enter CourseName")
                    }
                  else  if (edtDesc?.text.toString()
                            .trim() == ""
                    ) this@ReportChildFragment.showToast(
                        GlobalParams.languageModel?.please_write_your_problem!!
                    ) else {
                        // The button is disabled before the request so repeated taps cannot send
                        // the report twice; it is turned back on only on a non-200 status or a
                        // failure.
                        btnSubmit?.isClickable = false
                        btnSubmit?.isEnabled = false
                        onSubmitProblemApiCall()
                    }
                }
            } else showEnterEmailDialog()
        }
    }

    private fun initUI() {
        // The arguments are read under the keys "problem_name", "problem_id" and "response"; the
        // response is a JSON string decoded by MyUtils.
        headerTitle?.text = arguments?.getString("problem_name")
        problemTypeID = arguments?.getString("problem_id")
        val response = arguments?.getString("response")
        reportParentResponseModel = MyUtils().getObjectFromJson(
            response, ReportParentResponseModel::class.java
        )

        if (edtDesc != null) edtDesc!!.hint = GlobalParams.languageModel?.write_your_problem
        setUpUI()
    }

    /**
     * single throws when zero or several entries match, or returns null through ?. when the model
     * or its data is null; either way parentResponseModel stays null, the when below matches no
     * slug, and only the rows visible by default in the layout remain.
     */
    private fun setUpUI() {
        try {
            parentResponseModel =
                reportParentResponseModel?.data?.single { it._id == problemTypeID }
            // Any entry with children gets the problem-type row and problem list whatever its
            // slug; the when below may repeat this, and since addDataToProblemSpinner clears the
            // list first, no duplicates appear.
            if (parentResponseModel != null && parentResponseModel?.child != null && parentResponseModel?.child!!.isNotEmpty()) {
                rlProblemType?.visibility = View.VISIBLE
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
                addDataToProblemSpinner(parentResponseModel!!)
            } else {
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The slug adds rows: device_problems shows only the device picker at first, and the
        // problem-type row appears once a device is picked in onSelect.
        when (parentResponseModel?.slug) {
            "app_problems" -> {
                rlProblemType?.visibility = View.VISIBLE
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
                addDataToProblemSpinner(parentResponseModel!!)
            }
            "unknown_problems" -> {
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
            }
            "device_problems" -> {
                rlSelectDevice?.visibility = View.VISIBLE
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
                addDataToDeviceSpinner(parentResponseModel!!)
            }
            "distance_problems" -> {
                rlProblemType?.visibility = View.VISIBLE
                rlCourseName?.visibility = View.VISIBLE
                rlDesc?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.VISIBLE
                // Prefills the course name from the current course; the user can edit it, and
                // Submit requires it to be non-blank.
                edtCourseName?.setText(GlobalParams.courseDetailsModel.courseName)
                addDataToProblemSpinner(parentResponseModel!!)
            }
        }

    }

    /**
     * Shares the activity-scoped ViewerViewModel; when the fragment has no activity it only shows
     * a toast and viewerViewModel stays null.
     */
    private fun initViewModel() {
        if (activity != null) viewerViewModel =
            ViewModelProvider(requireActivity())[ViewerViewModel::class.java] else Toast.makeText(
            ctx, "Null Activity",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Rebuilds the problem list from child[index].child_level1 for the chosen device. It fills
     * only when index is below the size of the first child's child_level1 list; otherwise the list
     * is left empty.
     */
    private fun changeDataOfProblems(
        parentModel: ReportParentResponseModel.Data,
        index: Int
    ) {
        listOfProblems.clear()
        if (index < parentModel.child[0]!!.child_level1.size) {
            for (obj in parentModel.child[index]!!.child_level1) {
                val problemDropdownDataModel = ReportDropdownDataModel(obj.problem_name, 0, "problem")
                listOfProblems.add(problemDropdownDataModel)
            }
        }
    }

    /**
     * One entry per child, in child order, so a position in this list matches a position in
     * parentModel.child.
     */
    private fun addDataToProblemSpinner(parentModel: ReportParentResponseModel.Data) {
        listOfProblems.clear()
        for (obj in parentModel.child) {
            val problemDropdownDataModel = ReportDropdownDataModel(obj!!.problem_name, 0, "problem")
            listOfProblems.add(problemDropdownDataModel)
        }
    }

    private fun addDataToDeviceSpinner(parentModel: ReportParentResponseModel.Data) {
        listOfDeviceName.clear()
        for (obj in parentModel.child) {
            val problemDropdownDataModel = ReportDropdownDataModel(obj!!.problem_name, 0, "device")
            listOfDeviceName.add(problemDropdownDataModel)
        }
    }

    /**
     * Builds the body from problemId and the trimmed description, adding courseName only while the
     * course row is visible; a distance_problems form sends three keys, a device_problems form
     * two.
     */
    private fun onSubmitProblemApiCall() {
        val requestObject = JsonObject()
        requestObject.addProperty("problemId", problemTypeID)
        requestObject.addProperty("problem", edtDesc?.text.toString().trim())
       if (rlCourseName!=null && rlCourseName!!.visibility== View.VISIBLE)
           requestObject.addProperty("courseName", edtCourseName?.text.toString().trim())

        progressDialog?.show()
        // The same id that goes in the body is appended to the path.
        val url = "https://api.app.example/api/problem/report"+"/"+problemTypeID
        // Sends the course access token with the POST; the result arrives in the callback below.
        CustomApiCallWithHeader(
            ctx,
            url,
            requestObject,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Only status 200 counts as success; any other code, 201 included, re-enables
                    // the button and shows the error toast.
                    if (statusCode == 200) {
                        progressDialog?.dismiss()
                        ctx?.showToast(
                            GlobalParams.languageModel?.problem_reported_successfully!!
                        )
                        // Finishing the host activity closes the report screen after a successful
                        // report.
                        activity?.finish()
                    } else {
                        btnSubmit?.isClickable = true
                        btnSubmit?.isEnabled = true
                        ctx?.showToast("Unable to Report Problem")
                        progressDialog?.dismiss()
                    }
                }

                override fun onFailure(e: Exception) {
                    btnSubmit?.isClickable = true
                    btnSubmit?.isEnabled = true
                    progressDialog?.dismiss()
                    ctx?.showToast("Unable to Report Problem")
                }
            })
    }

    /**
     * A device pick must index inside the device list; it shows the problem-type row, rebuilds the
     * problems for that device, resets the problem label to its placeholder and marks only the
     * chosen device selected.
     */
    override fun onSelect(reportDropdownDataModel: ReportDropdownDataModel) {
        if (reportDropdownDataModel.type == "device" && reportDropdownDataModel.index < listOfDeviceName.size) {
            rlProblemType?.visibility = View.VISIBLE
            changeDataOfProblems(parentResponseModel!!, reportDropdownDataModel.index)
            deviceName = listOfDeviceName[reportDropdownDataModel.index].problemName
            tvDevice?.text = deviceName
            tvProblemType?.text = ctx?.getString(R.string.select_problem_type)

            for (modelDevice in listOfDeviceName) {
                modelDevice.isSelected = false
            }
            listOfDeviceName[reportDropdownDataModel.index].isSelected = true
        } else if (reportDropdownDataModel.type == "problem") {
            // When the first child has a non-empty child_level1 and the index is below its size,
            // the id comes from child_level1[index] of the child whose problem_name equals the
            // device label; otherwise it is child[index]._id. For example, in app_problems entries
            // whose children have no child_level1, index 2 takes child[2]._id.
            problemSubID =
                if (!parentResponseModel?.child.isNullOrEmpty() && !parentResponseModel?.child?.get(0)?.child_level1.isNullOrEmpty() && reportDropdownDataModel.index < parentResponseModel?.child?.get(
                        0
                    )?.child_level1?.size!!
                ) parentResponseModel?.child?.single { it?.problem_name == tvDevice?.text.toString() }?.child_level1?.get(
                    reportDropdownDataModel.index
                )?._id else parentResponseModel?.child?.get(reportDropdownDataModel.index)?._id
            // The picked sub id replaces problemTypeID, so Submit posts it both in the body and in
            // the URL.
            if (reportDropdownDataModel.index < listOfProblems.size) {
                problemTypeID = problemSubID
                tvProblemType?.text = listOfProblems[reportDropdownDataModel.index].problemName

                for (modelDevice in listOfProblems) {
                    modelDevice.isSelected = false
                }
                listOfProblems[reportDropdownDataModel.index].isSelected = true
            }
        }
    }

    /**
     * Opens a full-width dialog with a transparent background that asks for an email before any
     * report can be sent.
     */
    private fun showEnterEmailDialog() {

        dialog = Dialog(ctx!!)
        dialog!!.setContentView(R.layout.enter_email_dialog_layout)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val edtEmail: AppCompatEditText = dialog?.findViewById<AppCompatEditText>(R.id.edt_email)!!
        // This local button shadows the fragment's btnSubmit and refers to the dialog's own
        // button.
        val btnSubmit: AppCompatButton = dialog?.findViewById<AppCompatButton>(R.id.btn_submit)!!

        btnSubmit.setOnClickListener(View.OnClickListener {
            // Rejects blank text and text that fails Patterns.EMAIL_ADDRESS; a valid email is sent
            // exactly as typed, without trimming.
            if (edtEmail.text.toString().trim().isEmpty() ||
                !Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString()).matches()
            ) {
                showToast("Please enter a valid email")
            } else {
                dialog?.dismiss()
                val requestObject = JsonObject()
                requestObject.addProperty("email", edtEmail.text.toString())
                userProfileUpdate(requestObject)
            }
        })
        dialog?.show()
    }


    /**
     * On 200 it sets isEmailExist, so the next Submit tap goes on to field checks; the report
     * itself is not sent here, and the user must tap Submit again.
     */
    private fun userProfileUpdate(jsonObject: JsonObject) {
        try {
            progressDialog?.show()
            CustomApiCallWithHeader(ctx,
                "https://api.app.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            GlobalParams.userSettingModel.isEmailExist = true
                            ctx?.showToast(GlobalParams.languageModel?.profile_updated_successfully!!)
                            progressDialog?.dismiss()
                        } else {
                            // Starts from the localized fallback and replaces it with the server's
                            // "message" field when the body has one.
                            var message = GlobalParams.languageModel?.unable_to_update_profile!!
                            try {
                                // A body that is not JSON or has no "message" throws here; the
                                // exception is caught and the fallback text is kept.
                                if (response != null) message = JSONObject(response).getString("message")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            progressDialog?.dismiss()
                            ctx?.showToast(message)
                        }
                    }

                    // A network failure shows only the localized fallback, never server text.
                    override fun onFailure(e: Exception) {
                        progressDialog?.dismiss()
                        ctx?.showToast(GlobalParams.languageModel?.unable_to_update_profile!!)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
