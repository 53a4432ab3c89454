/*
 * Binds each leaderboard entry from a list of LeaderBoardDataModel into a row layout, showing
 * rank, name, avatar, a formatted relative score, progress or total score, and status messages.
 * onBindViewHolder passes the whole list, the row position, the listener and the context into
 * ViewHolder.bind. bind reads GlobalParams for the translated labels, the round type and the
 * isDarkMode value that picks the color scheme. Tapping a row reports its position to
 * OnLeaderSelectListener.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LeaderBoardDataModel
import com.jalsano.utils.toNumberExtension

/**
 * Keeps a reference to the caller's ArrayList rather than a copy, so changes to it appear only
 * after the adapter is notified. The context supplies colors and strings for every bind.
 */
class LeaderBoardAdapter(
    private val list: ArrayList<LeaderBoardDataModel>,
    private val listener: OnLeaderSelectListener,
    private val ctx: Context
) :
    RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder>() {
    /**
     * Looks up every child view once, when the holder is created, so bind only has to set values.
     */
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clRoot = itemView.findViewById<ConstraintLayout>(R.id.cl_root)
        private val llScore = itemView.findViewById<LinearLayoutCompat>(R.id.ll_score)
        private val tvLeaderSerialNo = itemView.findViewById<TextView>(R.id.tv_leader_serial_no)
        private val tvExtNumber = itemView.findViewById<TextView>(R.id.tv_ext_number)
        private val tvUserName = itemView.findViewById<TextView>(R.id.tv_profile_name)
        private val ivProfile = itemView.findViewById<ImageView>(R.id.iv_profile)
        private val tvTotalScore = itemView.findViewById<TextView>(R.id.tv_total_score)
        private val tvAvgScore = itemView.findViewById<TextView>(R.id.tv_avg_score)
        private val tvGuestText = itemView.findViewById<TextView>(R.id.tv_guest_text)
        private val tvHoleVisited = itemView.findViewById<TextView>(R.id.tv_hole_visited)
        private val tvThruText = itemView.findViewById<TextView>(R.id.thru_text)
        private val tvStar = itemView.findViewById<TextView>(R.id.tv_star)
        private val rlAvgScore = itemView.findViewById<RelativeLayout>(R.id.rl_avg_score)
        fun bind(
            list: List<LeaderBoardDataModel>,
            position: Int,
            listener: OnLeaderSelectListener,
            ctx: Context
        ) {

            // The total score text is always set, but it is only visible once the last hole score
            // has been given.
            tvTotalScore.text = list[position].totalScore.toString()
            tvThruText.text = GlobalParams.languageModel?.thru
            // Hidden first, because the join and guest checks below may show it again with their
            // own message.
            tvGuestText.visibility = View.GONE

            // Finished players show their total score. Others show how many holes they have
            // played, next to the translated "thru" label.
            if (list[position].isLastHoleScoreGiven) {
                tvThruText.visibility = View.GONE
                tvHoleVisited.visibility = View.GONE
                tvTotalScore.visibility = View.VISIBLE
            } else {
                // Zero holes played shows "-" instead of "0".
                tvHoleVisited.text =
                    if (list[position].totalHoleVisited == 0) "-" else list[position].totalHoleVisited.toString()
                tvThruText.visibility = View.VISIBLE
                tvHoleVisited.visibility = View.VISIBLE
                tvTotalScore.visibility = View.GONE
            }


            tvUserName.text = list[position].name
            // The rank comes from the list order, not from the model. Position 0 shows rank 1, so
            // the displayed rank follows whatever order the list has.
            val player_rank = position + 1
            tvLeaderSerialNo.text = player_rank.toString()
            // Passes the rank to toNumberExtension to get the text shown beside the number.
            tvExtNumber.text = player_rank.toNumberExtension()
            // Formats calculatedScore: null gives "--" and zero gives "E". Positive values get a
            // plus sign and are capped at 99, while negatives keep their own minus sign and are
            // not capped. For example, 4 shows "+4", 150 shows "+99" and -7 shows "-7".
            val params = if (list[position].calculatedScore != null){
                if(list[position].calculatedScore == 0){
                    "E"
                }else{
                    val score = if (list[position].calculatedScore!! > 0) "+${
                        Math.min(99, list[position].calculatedScore!!)
                    }" else list[position].calculatedScore.toString()
                    score
                }

            }else "--"

            tvAvgScore.text = params

            /*Profile picture: avatar service URLs are loaded as-is, others are relative to the image host*/

            when {
                // An image string that contains the avatar service address is a full URL and is
                // loaded unchanged. crossfade fades the image in when it arrives.
                list[position].image.contains("https://ui-avatars.com/api/") -> {

                    ivProfile.load(list[position].image) {
                        crossfade(true)
                    }
                }
                else -> {
                    // Any other image value is treated as a path and appended to the fixed image
                    // host.
                    val dynamicImg = "https://images.example/app/" + list[position].image
                    ivProfile.load(dynamicImg) {
                        crossfade(true)
                    }
                }
            }

            // Colors depend on both selection and isDarkMode. Only the values 0, 1 and 2 are
            // handled, and any other value leaves the row's previous colors in place.
            if (list[position].isSelected) {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clRoot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                        tvUserName.setTextColor(ctx.getColor(R.color.c_OD))
                        tvGuestText.setTextColor(ctx.getColor(R.color.c_OD))
                        tvLeaderSerialNo.setTextColor(ctx.getColor(R.color.c_OD))
                        tvExtNumber.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    // Value 1 changes only the root tint and leaves all text colors as they were.
                    1 -> {
                        clRoot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                    }
                    2 -> {
                        clRoot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                        rlAvgScore.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                        llScore.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_00)
                        tvUserName.setTextColor(ctx.getColor(R.color.c_00))
                        tvGuestText.setTextColor(ctx.getColor(R.color.c_00))
                        tvLeaderSerialNo.setTextColor(ctx.getColor(R.color.c_00))
                        tvExtNumber.setTextColor(ctx.getColor(R.color.c_00))
                        tvAvgScore.setTextColor(ctx.getColor(R.color.c_00))
                        tvThruText.setTextColor(ctx.getColor(R.color.c_FF))
                        tvHoleVisited.setTextColor(ctx.getColor(R.color.c_FF))
                        tvTotalScore.setTextColor(ctx.getColor(R.color.c_FF))
                        tvStar.setTextColor(ctx.getColor(R.color.c_FF))
                    }
                }
            } else {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clRoot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                        tvUserName.setTextColor(ctx.getColor(R.color.c_FF))
                        tvGuestText.setTextColor(ctx.getColor(R.color.c_FF))
                        tvLeaderSerialNo.setTextColor(ctx.getColor(R.color.c_FF))
                        tvExtNumber.setTextColor(ctx.getColor(R.color.c_FF))
                    }
                    1 -> {
                        clRoot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_E4)
                    }
                    2 -> {
                        // For value 2, the unselected row swaps in the capsule drawable and clears
                        // the tint, so the drawable shows its own colors rather than a tint over
                        // them.
                        clRoot.setBackgroundResource(R.drawable.leader_board_background_capsule_box_50)
                        clRoot.backgroundTintList = null
                        rlAvgScore.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_00)
                        llScore.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                        tvUserName.setTextColor(ctx.getColor(R.color.c_FF))
                        tvGuestText.setTextColor(ctx.getColor(R.color.c_FF))
                        tvLeaderSerialNo.setTextColor(ctx.getColor(R.color.c_FF))
                        tvExtNumber.setTextColor(ctx.getColor(R.color.c_FF))
                        tvAvgScore.setTextColor(ctx.getColor(R.color.c_FF))
                        tvThruText.setTextColor(ctx.getColor(R.color.c_00))
                        tvHoleVisited.setTextColor(ctx.getColor(R.color.c_00))
                        tvTotalScore.setTextColor(ctx.getColor(R.color.c_00))
                        tvStar.setTextColor(ctx.getColor(R.color.c_00))
                    }
                }
            }
            /*Whether the player has accepted the round request*/

            if (list[position].has_joined) {
                // Both branches keep the row opaque, clickable and enabled; they differ only in
                // the message under the name.
                clRoot.alpha = 1f
                clRoot.isClickable = true
                clRoot.isEnabled = true
                tvGuestText.visibility = View.GONE
            } else {
                // A player who has not joined gets the translated pending text, or an empty string
                // when no language model is loaded.
                clRoot.alpha = 1f
                clRoot.isClickable = true
                clRoot.isEnabled = true
                tvGuestText.text =
                    GlobalParams.languageModel?.pending_until_round_accepted ?: ""
                tvGuestText.visibility = View.VISIBLE
            }

            /*Guest players don't have an account yet*/

            if (list[position].isGuest) {
                // Runs after the join check, so for a guest this message replaces the pending
                // text. It shows the guest's name, a space, then the translated account message,
                // or the string resource when no translation is loaded.
                tvGuestText.text =
                    list[position].name + " " + (                            GlobalParams.languageModel?.does_not_yet_have_an_account
                        ?: ctx.getString(
                            R.string.does_nt_have_an_account_yet
                        ))
                tvGuestText.visibility = View.VISIBLE
            }
            // The star appears only in a "BACK 9" round, for a player whose last hole score is not
            // yet given. The round type must match that string exactly, including case and the
            // space.
            if(GlobalParams.courseDetailsModel.roundType == "BACK 9" && !list[position].isLastHoleScoreGiven){
                tvStar.visibility = View.VISIBLE
            }else{
                tvStar.visibility = View.GONE
            }


            // The listener receives the position this row was bound with, which is the list index
            // its data came from.
            itemView.setOnClickListener {
                listener.onSelectLeader(position)
            }

        }

    }

    /**
     * Receives the tapped row's position; the adapter calls it from each row's click handler.
     */
    interface OnLeaderSelectListener {
        fun onSelectLeader(position: Int)
    }

    /**
     * Inflates the row without attaching it, because RecyclerView adds the view to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.leader_board_user_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size

    }

    /**
     * Delegates all work to ViewHolder.bind, passing the adapter's list, listener and context.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(list, position, listener, ctx)

    }

}
