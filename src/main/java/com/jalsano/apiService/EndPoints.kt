/*
 * Holds full request URLs as compile-time string constants in a companion object, so they are read
 * as EndPoints.NAME without creating an instance. All but one point at the same API host. Several
 * end in a slash or in a query key with its equals sign, so they form a complete request only once
 * a caller appends a value to the string.
 */
package com.jalsano.apiService

class EndPoints {

    /**
     * Const vals are inlined into the code that uses them, so changing a URL here takes effect
     * only after that code is recompiled.
     */
    companion object {
        const val USER_PROFILE = "https://api.service.example/api/user-details"
        const val UPDATE_PROFILE = "https://api.service.example/api/user/update-profile"
        const val CREATE_COMBINE_ROUND = "https://api.service.example/api/user-golf-round/combined-round"
        const val SAVE_ROUND = "https://api.service.example/api/user-golf-round/save/round"
        const val CREATE_ROUND = "https://api.service.example/api/user-golf-round/create"
        const val END_ROUND = "https://api.service.example/api/user-golf-round/multiple-round"
        const val COMMUTE_UPDATE = "https://api.service.example/api/user-golf-round/commute/update"
        /**
         * Ends with a slash, so it is a prefix and needs a trailing path segment before it can be
         * requested; SCORE_UPDATE has the same form.
         */
        const val ROUND_DETAILS = "https://api.service.example/api/user-golf-round/"
        const val SCORE_UPDATE = "https://api.service.example/api/user-golf-round/score-update/"
        const val STORE_TRAIL = "https://api.service.example/api/user-golf-round/trail/line"
        const val GOLF_CLUB_LIST = "https://api.service.example/api/user/golfclub/list"
        const val POST_ROUND_MAIL = "https://api.service.example/api/user-golf-round/post/round/mail"
        const val GOLF_COURSE_IMAGE = "https://api.service.example/api/golfcourseimage/create"
        const val UPDATE_CLUB = "https://api.service.example/api/user/golfclub/update"
        /**
         * Ends with the lang query key and its equals sign, so the language value is concatenated
         * straight onto the string; PROBLEM_REPORT_DETAILS works the same way.
         */
        const val COURSE_SURVEY = "https://api.service.example/api/survey-master/list?lang="
        const val PROBLEM_REPORT_DETAILS = "https://api.service.example/api/problem/level?lang="
        const val COURSE_SURVEY_CREATE = "https://api.service.example/api/user-survey/create"
        /**
         * REPORT_PROBLEM and TEAM_DETAILS also end with a slash and take a trailing path segment.
         */
        const val REPORT_PROBLEM = "https://api.service.example/api/problem/report/"
        const val TEAM_DETAILS = "https://api.service.example/api/team/details/"
        /**
         * The only constant on a different host, the public WeatherKit REST API, so requests to it
         * are not served by the API host used elsewhere.
         */
        const val APPLE_WEATHER_BASE_URL = "https://weatherkit.apple.com/api/v1/weather/en/"
        /**
         * Served by the app's own API host, unlike the weather base URL above.
         */
        const val WEATHER_TOKEN = "https://api.service.example/api/utils/ios/weather/token"

        const val TOURNAMENT_LEADERBOARD_JOIN = "https://api.service.example/api/tournament/leaderboard/join"

        const val TOURNAMENT_JOIN = "https://api.service.example/api/tournament/join"
        const val TOURNAMENT_HOLES_UPDATE="https://api.service.example/api/tournament/holes/update"

        const val TOURNAMENT_DETAILS="https://api.service.example/api/tournament/scorecard/details"

        //team games
        const val LEADER_GAME_END= "https://api.service.example/api/team/game/end"
        const val PLAYER_GAME_END= "https://api.service.example/api/team/round/end"
        const val GUEST_INVITE= "https://api.service.example/api/team/guest/invite"

        //add friends feature
        const val FRIENDS = "https://api.service.example/api/friend"
        const val FRIEND_SEARCH = "https://api.service.example/api/friend/search"
        const val ADD_FRIEND = "https://api.service.example/api/team/add/members"
        const val FRIENDS_CHECK = "https://api.service.example/api/friend/contact/check"

        //tournament leaderboard players
        const val TOURNAMENT_LEADERBOARD_ADD_PLAYER = "https://api.service.example/api/tournament/leaderboard/add/player"
        const val TOURNAMENT_LEADERBOARD_REMOVE_PLAYER = "https://api.service.example/api/tournament/leaderboard/remove/player"
    }
}
