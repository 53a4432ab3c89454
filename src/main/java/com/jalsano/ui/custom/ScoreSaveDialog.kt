/*
 * Shows a full-width dialog pinned to the top after a score is saved and closes it when its tick
 * animation ends. The constructor inflates the layout, records the layout's default putts column
 * settings, sets the window attributes and links the animation to showing and dismissing. Callers
 * pass a ScoreDataModel to setDataModel, which stores it and refreshes every view through setUpUI.
 * It can be called again on the same instance. Label texts come from GlobalParams.languageModel.
 */
package com.jalsano.ui.custom

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.request.ImageRequest

import com.airbnb.lottie.LottieAnimationView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.google.android.material.imageview.ShapeableImageView

class ScoreSaveDialog(context: Context?) : Dialog(context!!) {
    private var ball: LottieAnimationView? = null
    private var scoreDataModel: ScoreDataModel? = null
    /**
     * These three values are read from the freshly inflated layout before any model is applied, so
     * setUpUI can restore them for a model without putts.
     */
    private val defaultWeightSum: Float
    private val defaultDividerVisibility: Int
    private val defaultPuttsVisibility: Int

    init {
        setContentView(R.layout.score_save_dialog_layout)
        defaultWeightSum = findViewById<LinearLayoutCompat>(R.id.ll_1).weightSum
        defaultDividerVisibility = findViewById<View>(R.id.divider_putts).visibility
        defaultPuttsVisibility = findViewById<ConstraintLayout>(R.id.cl_putts).visibility
        val wlmp = window?.attributes
        wlmp?.gravity = Gravity.TOP
        wlmp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlmp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = wlmp

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ball = findViewById(R.id.score_save_animation_view)
        ball?.setAnimation(R.raw.tick)
        setOnShowListener { startAnimation() }
        setOnDismissListener { stopAnimation() }
        ball?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // No repeat count is set, so the tick plays once and its end closes the dialog by
            // itself. The dismiss listener then cancels the animation that has already finished.
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Until this is called, the views keep the text from the layout. Each call replaces the stored
     * model and rebuilds the views at once.
     */
    fun setDataModel(scoreDataModel: ScoreDataModel) {
        this.scoreDataModel = scoreDataModel
        setUpUI()
    }


    @SuppressLint("SetTextI18n")
    private fun setUpUI() {
        val tvProfileName = findViewById<TextView>(R.id.tv_profile_name)
        val tvHoleNo = findViewById<TextView>(R.id.tv_hole_no)
        val tvScore = findViewById<TextView>(R.id.tv_score)
        val tvPutts = findViewById<TextView>(R.id.tv_putts)
        val ivProfilePic = findViewById<ImageView>(R.id.iv_profile_pic)
        val tvScoreSaved = findViewById<TextView>(R.id.h1)
        val tvHoleText = findViewById<TextView>(R.id.tv_hole_text)
        val tvScoreText = findViewById<TextView>(R.id.tv_score_text)
        val ivSymbol = findViewById<ShapeableImageView>(R.id.iv_symbol)
        val ll1 = findViewById<LinearLayoutCompat>(R.id.ll_1)

        val dividerPutts = findViewById<View>(R.id.divider_putts)
        val clPutts = findViewById<ConstraintLayout>(R.id.cl_putts)

        // symbol holds a drawable resource id, and 0 (the default) means no symbol.
        if ((scoreDataModel?.symbol ?: 0) > 0) {
            scoreDataModel?.let { ivSymbol.setImageResource(it.symbol) }
        }
        if (scoreDataModel?.withPutts == true) {
            // A weight sum of 4 makes room for the putts column shown below. A later model
            // without putts restores the layout defaults.
            ll1.weightSum = 4f
            dividerPutts.visibility = View.VISIBLE
            clPutts.visibility = View.VISIBLE
        } else {
            ll1.weightSum = defaultWeightSum
            dividerPutts.visibility = defaultDividerVisibility
            clPutts.visibility = defaultPuttsVisibility
        }


        // With a model where hole is 3, score is 5 and putts is 2, the fields read "3", "5" and
        // "2". If the model were null, the templates would print "null".
        tvHoleNo.text = "${scoreDataModel?.hole}"
        tvScore.text = "${scoreDataModel?.score}"
        tvPutts.text = "${scoreDataModel?.putts}"

        tvScoreSaved.text = GlobalParams.languageModel?.score_saved
        tvHoleText.text = GlobalParams.languageModel?.hole
        tvScoreText.text = GlobalParams.languageModel?.score


        // Generated avatars are full URLs; other images are relative paths on the image host
        if (scoreDataModel?.img?.contains("https://ui-avatars.com/api/") == true) {
            Coil.imageLoader(ivProfilePic.context).enqueue(
                ImageRequest.Builder(ivProfilePic.context).data(scoreDataModel?.img).target(ivProfilePic).build()
            )
        } else
            Coil.imageLoader(ivProfilePic.context).enqueue(
                ImageRequest.Builder(ivProfilePic.context)
                    .data("https://images.example/app-assets/${scoreDataModel?.img}")
                    .target(ivProfilePic)
                    .build()
            )

        // A symbol id of 0 or below clears the image with a transparent colour resource. This
        // removes the symbol left by an earlier model on the same dialog.
        if ((scoreDataModel?.symbol ?: 0) > 0) {
            ivSymbol.setImageResource(scoreDataModel?.symbol ?: 0)
        } else {
            ivSymbol.setImageResource(R.color.transparent)
        }
        tvProfileName.text = scoreDataModel?.name


    }

    private fun startAnimation() {
        if (ball != null)
            if (ball != null) ball?.playAnimation()
    }

    private fun stopAnimation() {
        if (ball != null)
            if (ball != null) ball?.cancelAnimation()
    }

    /**
     * symbol defaults to 0, which shows no icon. withPutts defaults to false, which keeps the
     * layout's default putts column.
     */
    data class ScoreDataModel(
        val name: String,
        val img: String,
        val hole: Int,
        val score: Int,
        val putts: Int,
        val symbol: Int = 0,
        val withPutts : Boolean = false
    )
}
