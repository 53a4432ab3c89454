/*
 * Models a user-profile reply as nested immutable Kotlin data classes, so instances get value
 * equality, copy and toString for free. The outer object carries a message, a type and one Data
 * record. Data groups the profile fields and embeds five nested record types for controls, custom
 * settings, goals, chosen clubs and settings. All nesting is static, so every nested type is built
 * on its own and handed in whole to its parent's constructor.
 */
package com.jalsano.data

import java.util.ArrayList

/**
 * Top-level wrapper: message and type sit beside the payload, and all three are required, non-null
 * constructor arguments.
 */
data class UserProfileResponseModel(
    val data: Data,
    val message: String,
    val type: String
) {
    /**
     * city is the only var, so it is the one field that can change after construction. Every other
     * field needs copy() to change. enable_playmaker_plus defaults to false, and
     * enable_true_distance defaults to false but may also hold null. otp_count_last_updated and
     * postscript_id are typed Any, so readers must check and cast them. moduler_widget is a
     * mutable java.util.ArrayList whose elements may be null.
     */
    data class Data(
        val _id: String,
        val advance_analytics_toggle: Boolean,
        val age: Double,
        val allow_subscription: Boolean,
        val androidFaceId: String,
        val controls: Controls,
        var city: String,
        val country: String,
        val country_code: String,
        val courseName: String,
        val createdAt: String,
        val customize_settings: CustomizeSettings,
        val deviceToken: String,
        val device_sound_url: String,
        val display_howto_banner: Boolean,
        val driving: Boolean,
        val email: String,
        val faceId: String,
        val faceIdButton: String,
        val fcm_token_android: String,
        val fcm_token_ios: String,
        val first_name: String,
        val gender: String,
        val ghinNumber: String,
        val goal: Goal,
        val golf_mode_toggle: Boolean,
        val gorgias_id: Double,
        val handicap: Double,
        val has_handicap: Boolean,
        val homeCourse: String,
        val homeCourseName: String,
        val id_course: String,
        val isActive: Boolean,
        val isDeleted: Boolean,
        val isPhoneVerified: Boolean,
        val isProfileComplete: Boolean,
        val klaviyo_user_id: String,
        val language: String,
        val last_active: String,
        val last_login_date: String,
        val last_name: String,
        val latest_news: Boolean,
        val latitude: Double,
        val layoutTotalHoles: Double,
        val longitude: Double,
        val newPasswordToken: String,
        val otp_code: String,
        val otp_count_last_updated: Any,
        val otp_exp_time: String,
        val otp_sent_count: Double,
        val password: String,
        val personalize_experince: String,
        val phone: String,
        val platform: String,
        val enable_playmaker_plus: Boolean = false,
        val enable_true_distance: Boolean? = false,
        val player_plus_url: String,
        val postscript_id: Any,
        val profile_image: String,
        val ringer_url: String,
        val role: String,
        val selected_golfclub_ids: List<SelectedGolfclubId>,
        val settings: Settings,
        val show_connect_btn: Boolean,
        val skill_level: String,
        val stateShort: String,
        val updatedAt: String,
        val walking: Boolean,
        val want_newsletter: Boolean,
        val moduler_widget: ArrayList<String?>,
        val show_post_round_toggle: Boolean,
        val show_tournament_widget: Boolean
    ) {
        // Only display_player_go is required. The other five fields default to null, so
        // Controls("x") is a valid instance. All values are strings rather than Booleans.
        data class Controls(
            val display_player_go: String,
            val enable_post_round_survey: String? = null,
            val display_leaderboard_widget: String? = null,
            val post_round_email_analytics: String? = null,
            val usga_settings: String? = null,
            val display_true_distance: String? = null

        )

        // All thirteen fields are required and have no defaults. Every one is a Boolean except
        // metrics, which is a String.
        data class CustomizeSettings(
            val active_slope: Boolean,
            val approach_assist: Boolean,
            val club_suggestion: Boolean,
            val dynamic_shortcut: Boolean,
            val flyover_suggestion: Boolean,
            val metrics: String,
            val score_suggestion: Boolean,
            val view_3D: Boolean,
            val auto_hole: Boolean,
            val score_indicator: Boolean,
            val post_round_email: Boolean,
            val true_distance: Boolean,
            val survey_popup: Boolean


        )

        // Six required Boolean goal flags, with no defaults.
        data class Goal(
            val connect_my_device: Boolean,
            val connect_with_friends: Boolean,
            val keep_my_score: Boolean,
            val map_my_distance: Boolean,
            val start_lowering_my_score: Boolean,
            val track_my_handicap: Boolean
        )

        // One element of Data.selected_golfclub_ids, pairing club ids and titles with a Double
        // distance.
        data class SelectedGolfclubId(
            val _id: String,
            val clubId: String,
            val distance: Double,
            val short_title: String,
            val title: String
        )

        // Seven required String fields, with no defaults or nulls allowed.
        data class Settings(
            val analytics_sub_link: String,
            val analytics_sub_text: String,
            val find_device_sound_url: String,
            val player_go_webpage_url: String,
            val player_plus_webpage_url: String,
            val ringer_webpage_url: String,
            val playmaker_plus_webpage_url: String
        )
    }
}
