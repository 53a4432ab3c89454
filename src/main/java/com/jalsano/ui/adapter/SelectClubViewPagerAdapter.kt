/*
 * Shows a list of ClubSelectionModel pages, each with up to three club slots, and reports which
 * slot the user taps. For each row, onBindViewHolder runs three ViewHolder steps. bind sets each
 * slot's visibility, name and text. setUpUI loads the slot images and repaints tints and text
 * colours from the row's isFirst, isSecond and isThird flags and the shared
 * GlobalParams.courseDetailsModel.isDarkMode. onClickPosition wires the taps. The layout is chosen
 * once per adapter by isFromHeader. Colours and backgrounds are reset on every bind before one
 * slot is highlighted, because a recycled holder still carries the previous row's look.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalsano.R
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams

/**
 * Each image field is appended directly to this base with no separator, so the model's image
 * values act as paths under it.
 */
private const val CLUB_IMAGE_BASE_URL = "https://media.example/club-images/"

/**
 * The adapter keeps the given list reference and reads it by position on every bind, so later
 * edits to it appear only after the owner notifies the adapter.
 */
class SelectClubViewPagerAdapter(
    private val list: ArrayList<ClubSelectionModel>,
    private val listener: OnClubSelectedListener,
    private val isFromHeader:Boolean = false,
    private val ctx: Context
) :
    RecyclerView.Adapter<SelectClubViewPagerAdapter.ViewHolder>() {

    /**
     * isFromHeader picks the header layout or the standard one for every holder. Both layouts must
     * hold every id that ViewHolder looks up, or the non-null field assignments fail when the
     * holder is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view:View
        if (isFromHeader){
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.select_club_header_single_block, parent, false)


        }else{
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.select_club_single_block, parent, false)
        }
        return ViewHolder(view)
    }

    /**
     * The listeners are set again on every bind and read adapterPosition when tapped, not the
     * position given here, so they stay correct after items move.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, this.list)
        holder.setUpUI(position,this.list,ctx)
        holder.onClickPosition(listener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * position is the page index and subPosition is the slot number 1, 2 or 3, matching cl1, cl2
     * and cl3.
     */
    interface OnClubSelectedListener {
        fun onSelectClub(position: Int, subPosition: Int)
    }

    /**
     * Holds views for three parallel slots, each made of a container, name, text, plain icon,
     * select icon and tinted background, plus two dividers between them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val cl1: ConstraintLayout = view.findViewById(R.id.cl_1)
        private val cl2: ConstraintLayout = view.findViewById(R.id.cl_2)
        private val cl3: ConstraintLayout = view.findViewById(R.id.cl_3)

        private val clubName1: TextView = view.findViewById(R.id.tv_club_name)
        private val clubName2: TextView = view.findViewById(R.id.tv_club_name2)
        private val clubName3: TextView = view.findViewById(R.id.tv_club_name3)

        private val clubText1: TextView = view.findViewById(R.id.tv_club_text)
        private val clubText2: TextView = view.findViewById(R.id.tv_club_text2)
        private val clubText3: TextView = view.findViewById(R.id.tv_club_text3)

        private val clubIcon1: ImageView = view.findViewById(R.id.iv_1)
        private val clubIcon2: ImageView = view.findViewById(R.id.iv_2)
        private val clubIcon3: ImageView = view.findViewById(R.id.iv_3)

        private val clubIconSelect1: ImageView = view.findViewById(R.id.iv_1_select)
        private val clubIconSelect2: ImageView = view.findViewById(R.id.iv_2_select)
        private val clubIconSelect3: ImageView = view.findViewById(R.id.iv_3_select)

        private val rlClubBg1: RelativeLayout = view.findViewById(R.id.rl_club)
        private val rlClubBg2: RelativeLayout = view.findViewById(R.id.rl_club2)
        private val rlClubBg3: RelativeLayout = view.findViewById(R.id.rl_club3)

        /**
         * These are captured once, when the holder is created and before setUpUI has changed any
         * tint. This lets the modes other than 0 and 2 restore the layout's own tint after a
         * recycled holder was highlighted.
         */
        private val defaultTint1 = rlClubBg1.backgroundTintList
        private val defaultTint2 = rlClubBg2.backgroundTintList
        private val defaultTint3 = rlClubBg3.backgroundTintList

        /**
         * divider1 belongs with slot 2 and divider2 with slot 3; bind shows each divider only when
         * its slot has a name.
         */
        private val divider1: View = view.findViewById(R.id.view1)
        private val divider2: View = view.findViewById(R.id.view2)

        fun bind(position: Int, list: ArrayList<ClubSelectionModel>) {
            // A null name hides the slot with INVISIBLE rather than GONE, so it keeps its space
            // and the other slots do not shift. Its old text stays but cannot be seen.
            if (list[position].clubName1 == null) {
                cl1.visibility = View.INVISIBLE
            } else {
                cl1.visibility = View.VISIBLE
                clubName1.text = list[position].clubName1
                clubText1.text = list[position].clubText1
            }
            // An empty second slot hides both dividers, and the slot 3 check below then shows
            // divider2 again if slot 3 has a name. Example: names A, null, C leave divider1 gone
            // and divider2 visible.
            if (list[position].clubName2 == null) {
                cl2.visibility = View.INVISIBLE
                divider1.visibility = View.GONE
                divider2.visibility = View.GONE
            } else {
                cl2.visibility = View.VISIBLE
                clubName2.text = list[position].clubName2
                clubText2.text = list[position].clubText2
                divider1.visibility = View.VISIBLE
            }

            if (list[position].clubName3 == null) {
                cl3.visibility = View.INVISIBLE
                divider2.visibility = View.GONE
            } else {
                cl3.visibility = View.VISIBLE
                clubName3.text = list[position].clubName3
                clubText3.text = list[position].clubText3
                divider2.visibility = View.VISIBLE
            }
        }

        /**
         * adapterPosition is -1 when the holder is no longer bound to an item, for example while
         * it is being removed, so the checks drop such taps.
         */
        fun onClickPosition(listener: OnClubSelectedListener) {
            cl1.setOnClickListener {
                if (adapterPosition > -1) {
                    listener.onSelectClub(adapterPosition, 1)
                }
            }
            cl2.setOnClickListener {
                if (adapterPosition > -1) {
                    listener.onSelectClub(adapterPosition, 2)
                }
            }
            cl3.setOnClickListener {
                if (adapterPosition > -1) {
                    listener.onSelectClub(adapterPosition, 3)
                }
            }
        }

        fun setUpUI(
            position: Int,
            list: ArrayList<ClubSelectionModel>,
            ctx: Context
        ) {
            // Each slot loads darkImage into its plain icon and lightImage into its select icon,
            // crossfading each in when it arrives; this happens even for slots that bind hid.
            clubIcon1.load(CLUB_IMAGE_BASE_URL + list[position].darkImage1) { crossfade(true) }
            clubIconSelect1.load(CLUB_IMAGE_BASE_URL + list[position].lightImage1) { crossfade(true) }
            // Clearing the slot background here removes a highlight that an earlier bind left on
            // this recycled holder.
            cl1.setBackgroundResource(R.color.transparent)

            clubIcon2.load(CLUB_IMAGE_BASE_URL + list[position].darkImage2) { crossfade(true) }
            clubIconSelect2.load(CLUB_IMAGE_BASE_URL + list[position].lightImage2) { crossfade(true) }
            cl2.setBackgroundResource(R.color.transparent)

            clubIcon3.load(CLUB_IMAGE_BASE_URL + list[position].darkImage3) { crossfade(true) }
            clubIconSelect3.load(CLUB_IMAGE_BASE_URL + list[position].lightImage3) { crossfade(true) }
            cl3.setBackgroundResource(R.color.transparent)

            // When isDarkMode is 0 or 2, every slot's tint and text colours are reset to the
            // unselected look; in other modes the tints return to the layout's own. The highlight
            // below then repaints a single slot.
            if(GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                rlClubBg1.backgroundTintList =
                    AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                rlClubBg2.backgroundTintList =
                    AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                rlClubBg3.backgroundTintList =
                    AppCompatResources.getColorStateList(ctx, R.color.c_FF)
                clubText1.setTextColor(ctx.getColor(R.color.c_FF))
                clubText2.setTextColor(ctx.getColor(R.color.c_FF))
                clubText3.setTextColor(ctx.getColor(R.color.c_FF))
                clubName1.setTextColor(ctx.getColor(R.color.c_OD))
                clubName2.setTextColor(ctx.getColor(R.color.c_OD))
                clubName3.setTextColor(ctx.getColor(R.color.c_OD))
            } else {
                rlClubBg1.backgroundTintList = defaultTint1
                rlClubBg2.backgroundTintList = defaultTint2
                rlClubBg3.backgroundTintList = defaultTint3
            }
            // Only the first flag that is set among isFirst, isSecond and isThird counts, checked
            // in that order, and if none is set no slot is highlighted. Example: isSecond and
            // isThird both true highlight slot 2 only.
            if (list[position].isFirst) {
                // In modes 0 and 2 the highlight swaps the reset colours. The slot tint becomes
                // c_OD, the text becomes c_OD and the name becomes c_FF, which is the reverse of
                // the unselected look set above.
                if(GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlClubBg1.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    cl1.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    clubText1.setTextColor(ctx.getColor(R.color.c_OD))
                    clubName1.setTextColor(ctx.getColor(R.color.c_FF))
                } else{
                    rlClubBg1.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_F3)
                    cl1.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }

            } else if (list[position].isSecond) {
                if(GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlClubBg2.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    cl2.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    clubText2.setTextColor(ctx.getColor(R.color.c_OD))
                    clubName2.setTextColor(ctx.getColor(R.color.c_FF))
                }
                else{
                    rlClubBg2.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_F3)
                    cl2.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            } else if (list[position].isThird) {
                if(GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlClubBg3.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    cl3.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    clubText3.setTextColor(ctx.getColor(R.color.c_OD))
                    clubName3.setTextColor(ctx.getColor(R.color.c_FF))
                }
                else{
                    rlClubBg3.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_F3)
                    cl3.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
        }
    }
}
