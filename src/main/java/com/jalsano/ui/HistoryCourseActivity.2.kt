package com.jalsano.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.jalsano.R
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DViewer

/**
 * Shows a course passed in as JSON in the "course" extra. It stores the parsed model in
 * GlobalParams for other code to read, and binds the 3D viewer, header, bottom sheet and drawer
 * settings views.
 */
class HistoryCourseActivity : ReactActivity() {

    /** Top Content **/
    private var progressBar: CustomProgressDialog? = null
    private var course3DViewer: Course3DViewer? = null
    private var tvFront: TextView? = null
    private var tvCourseName1: TextView? = null
    private var tvHcp: TextView? = null
    private var tvCenter: TextView? = null
    private var tvBack: TextView? = null

    private var ivDrawer: ShapeableImageView? = null
    private var headerIcon: ShapeableImageView? = null
    private var clMenu: ConstraintLayout? = null
    private var clHoleView: ConstraintLayout? = null
    private var clHeaderBackground: ConstraintLayout? = null

    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var tvPar: TextView? = null
    private var tvCourseName: TextView? = null
    /**
     * lateinit because the drawer settings views are looked up through it, so it must hold a value
     * before those lookups.
     */
    private lateinit var navView: NavigationView

    /** Bottom Content **/
    private var nsvBottomSheet: LinearLayout? = null
    /**
     * Set from nsvBottomSheet in init, so it is null until init runs.
     */
    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null
    private var llFlyOver:LinearLayout? = null
    private var cardBottomSheet: CardView? = null

    private var rlFlyover: RelativeLayout? = null
    private var rlGreenView: RelativeLayout? = null
    private var tvFlyoverText: TextView? = null
    private var tvGreenText: TextView? = null

    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    private lateinit var frontText: TextView
    private lateinit var middleText: TextView
    private lateinit var backText: TextView

    private lateinit var settingText: TextView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var classicModeText: TextView
    /**
     * Copied into the course model's darkMode during init, and 0 until changed.
     */
    private var mode = 0

    private lateinit var lightModeText: TextView
    private lateinit var metricsText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var approachAssistText: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var clubSuggestionText: TextView
    private lateinit var showClubText: TextView
    private lateinit var offText2: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText3: TextView

    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton


    private lateinit var offText4: TextView
    private lateinit var onText4: TextView
    private lateinit var offText5: TextView
    private lateinit var onText5: TextView
    private lateinit var offText6: TextView
    private lateinit var onText6: TextView
    private lateinit var offText7: TextView
    private lateinit var onText7: TextView
    private lateinit var offText8: TextView
    private lateinit var onText8: TextView

    private lateinit var scoreDisplayText: TextView
    private lateinit var showTotalScoreText: TextView
    private lateinit var flyoverWidgetText: TextView
    private lateinit var showSideWidgetText: TextView
    private lateinit var dynamicShortcutsText: TextView
    private lateinit var showDynamicShortcutsText: TextView

    private var tvHeaderCalculatedScore: TextView? = null
    private var tvHeaderTotalScore: TextView? = null



    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var incompleteIndicatorDescText: TextView

    private var drawerLayout: DrawerLayout? = null

    private var motionScoreShortcut : MotionLayout? = null
    private var motionFlyoverGreenShortcut : MotionLayout? = null

    private var viewScoreShortcut : View? = null
    private var viewFlyover : View? = null
    private var viewGreenView : View? = null
    private var rlNoSubscription : RelativeLayout? = null
    private var btnSubscribeToPremium: AppCompatButton? = null
    private var ivPauseFlyOver: ImageView? = null

    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null

    private fun init() {
        val json = intent.extras?.getString("course")
        if (json != null) {
            try {
                // If parsing throws, the earlier global model stays in place, because the
                // assignment never happens.
                GlobalParams.courseDetailsModel = MyUtils().getObjectFromJson(json,CourseDetailsModel::class.java)
                GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
                // getBoolean returns false when the key is missing. The elvis operator covers a
                // null extras bundle.
                GlobalParams.courseDetailsModel.isSubscriptionAvailable = intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
                // mode is still 0 here unless it was set before init runs, so the course starts
                // with darkMode 0.
                GlobalParams.courseDetailsModel.darkMode = mode
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Course details not found!")
                // finish() does not leave init; the view lookups below still run before the
                // activity closes.
                finish()
            }
        }

        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)
        motionFlyoverGreenShortcut = findViewById(R.id.motion_layout_flyover_green)

        viewScoreShortcut = findViewById(R.id.view_score_onclick)
        viewFlyover = findViewById(R.id.view_flyover)
        viewGreenView = findViewById(R.id.view_green)

        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)

        // When the "course" extra is absent, the global model is not replaced, so this reads
        // whatever GlobalParams already holds. It must stay after the parsing block so a fresh
        // course is seen.
        if(!GlobalParams.courseDetailsModel.isSubscriptionAvailable){
            // The overlay and the score shortcut are only touched when there is no subscription.
            // Otherwise their visibility is whatever the layout declares.
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        /** Top Content **/
        progressBar = CustomProgressDialog(this)
        course3DViewer = findViewById(R.id.course_3d_viewer)
        tvFront = findViewById(R.id.tv_distance_front)
        tvCenter = findViewById(R.id.tv_distance_middle)
        tvBack = findViewById(R.id.tv_distance_back)

        tvUnitSmallMiddle = findViewById(R.id.tv_unit_small_middle)
        tvUnitSmallFront = findViewById(R.id.tv_unit_small_front)
        tvUnitSmallBack = findViewById(R.id.tv_unit_small_back)
        tvPar = findViewById(R.id.tv_par)
        tvCourseName = findViewById(R.id.tv_course_name)
        tvCourseName1 = findViewById(R.id.tv_course_name1)
        tvHcp = findViewById(R.id.tv_hcp)

        drawerLayout = findViewById(R.id.drawerLayout)
        rlDrawer = findViewById(R.id.rl_drawer)
        rlDrawer2 = findViewById(R.id.rl_drawer2)
        ivDrawer = findViewById(R.id.iv_drawer)
        // navView must be assigned before the drawer lookups below use it. Reading a lateinit
        // property before assignment throws.
        navView = findViewById(R.id.nav_view)
        clMenu = findViewById(R.id.cl_menu)
        clHoleView = findViewById(R.id.cl_hole_view)

        /** Bottom Content **/
        nsvBottomSheet = findViewById(R.id.nsv_bottom_sheet)
        // The !! throws if the layout has no nsv_bottom_sheet, so the behaviour is always bound to
        // a real view.
        bottomSheetBehavior = CustomBottomSheetBehavior.from(nsvBottomSheet!!)
        llFlyOver = findViewById(R.id.ll_flyover)
        ivCrossFlyOver = findViewById(R.id.iv_cross_flyover)
        ivReloadFlyOver = findViewById(R.id.iv_reload_flyover)
        ivPauseFlyOver = findViewById(R.id.iv_pause_flyover)

        clHeaderBackground = findViewById(R.id.cl_header)
        headerIcon = findViewById(R.id.header_icon)

        // findViewById returns a platform type. Assigning it to a non-null lateinit property
        // throws at once if the id is missing, while the nullable fields above just stay null.
        frontText = findViewById(R.id.tv_text_front)
        middleText = findViewById(R.id.tv_text_middle)
        backText = findViewById(R.id.tv_text_back)

        settingText = findViewById(R.id.setting_text)
        colorModeText = findViewById(R.id.color_mode_text)
        darkModeText = findViewById(R.id.dark_mode_text)
        classicModeText = findViewById(R.id.classic_mode_text)
        lightModeText = findViewById(R.id.light_mode_text)
        // The id, not the field name, decides which view is bound. metricsText holds
        // choose_color_text, and approachAssistText and clubSuggestionText are bound the same way.
        metricsText = findViewById(R.id.choose_color_text)
        chooseYourDistance = findViewById(R.id.choose_your_distance_text)
        approachAssistText = findViewById(R.id.low_power_mode_text)
        dualDistanceText = findViewById(R.id.dual_distance_text)
        clubSuggestionText = findViewById(R.id.choose_your_unit_text)
        showClubText = findViewById(R.id.show_club_text)
        offText2 = findViewById(R.id.off_text2)
        onText2 = findViewById(R.id.on_text2)
        offText3 = findViewById(R.id.off_text3)
        onText3 = findViewById(R.id.on_text3)
        metersText = findViewById(R.id.rd_meter)
        yardsText = findViewById(R.id.rd_yds)

        // These settings views live inside the navigation drawer
        offText4 = navView.findViewById(R.id.off_text4)
        onText4 = navView.findViewById(R.id.on_text4)
        offText5 = navView.findViewById(R.id.off_text5)
        onText5 = navView.findViewById(R.id.on_text5)
        offText6 = navView.findViewById(R.id.off_text6)
        onText6 = navView.findViewById(R.id.on_text6)
        offText7 = navView.findViewById(R.id.off_text7)
        onText7 = navView.findViewById(R.id.on_text7)
        offText8 = navView.findViewById(R.id.off_text8)
        onText8 = navView.findViewById(R.id.on_text8)


        scoreDisplayText = navView.findViewById(R.id.score_display_text)
        showTotalScoreText = navView.findViewById(R.id.show_total_score_text)
        flyoverWidgetText = navView.findViewById(R.id.flyover_widget_text)
        showSideWidgetText = navView.findViewById(R.id.show_side_widget_text)
        dynamicShortcutsText = navView.findViewById(R.id.dynamic_shortcuts_text)
        showDynamicShortcutsText = navView.findViewById(R.id.show_dynamic_shortcuts_text)
        autoHoleText = navView.findViewById(R.id.auto_hole_text)
        autoHoleDescText = navView.findViewById(R.id.auto_hole_desc_text)
        incompleteIndicatorText = navView.findViewById(R.id.incomplete_indicator_text)
        incompleteIndicatorDescText = navView.findViewById(R.id.incomplete_indicator_desc_text)

        cardBottomSheet = findViewById(R.id.card_1)
        rlFlyover = findViewById(R.id.rl_flyover)
        rlGreenView = findViewById(R.id.rl_green_view)
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)

        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)

        // The dialog is shown only after every view is bound, and it stays up until dismissed
        // elsewhere.
        progressBar?.show()
    }
}
