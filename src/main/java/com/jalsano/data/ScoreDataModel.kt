/*
 * Mutable per-hole score record with stroke, handicap, fairway and approach-position fields, gross
 * and net result counters, and flags for which optional stats were given; all numbers start at
 * zero.
 */
package com.jalsano.data

class ScoreDataModel {
    var symbol:Int =0
    var strokes:Int=0
    var hole:Int=0
    var hcp:Int=0
    var par:Int=0
    var isGirGiven:Boolean=false
    var isPuttsGiven:Boolean=false
    var isFairwaysGiven:Boolean=false
    /**
     * Only putts is nullable and it starts null, so callers must handle a missing count, unlike
     * the zero-defaulted Ints.
     */
    var putts: Int?=null
    var fairwayLeft:Int=0
    var fairwayCenter:Int=0
    var fairwayRight:Int=0
    var approach_position_long:Int=0
    var approach_position_short:Int=0
    var approach_position_green:Int=0
    var approach_position_left:Int=0
    var approach_position_right:Int=0
    var pts: Int =0
    var handicap_allowances:Int=0
    var net_strokes:Int=0
    var user_ace: Int = 0
    var user_albatross: Int = 0
    var user_birdie: Int = 0
    var user_bogey: Int = 0
    var user_double_bogey: Int = 0
    var user_eagle: Int = 0
    var user_over: Int = 0
    var user_par: Int = 0
    var user_triple_bogey: Int = 0
    /**
     * The net_ counters mirror the nine user_ counters above, one for one.
     */
    var net_user_ace: Int = 0
    var net_user_albatross: Int = 0
    var net_user_birdie: Int = 0
    var net_user_bogey: Int = 0
    var net_user_double_bogey: Int = 0
    var net_user_eagle: Int = 0
    var net_user_over: Int = 0
    var net_user_par: Int = 0
    var net_user_triple_bogey: Int = 0
    var isCompleted:Boolean=false
    var roundId:String=""
    var tBoxDistance: Double = 0.0
}
