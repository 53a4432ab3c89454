/*
 * Shows a problem-report screen whose theme follows a stored mode code, and whose back control
 * either closes the screen or pops the report fragments off the back stack. onCreate picks the
 * theme, inflates the layout, then wires the back handler in onClicks.
 */
package com.jalsano.ui

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.jalsano.R
import com.jalsano.data.GlobalParams

class ReportProblemActivity : AppCompatActivity() {

    private var ivBack: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme has to run before setContentView so the inflated views use the chosen style;
        // any value other than 0, 1 or 2 leaves the manifest theme in place.
        when (GlobalParams.courseDetailsModel.isDarkMode) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.LightAppTheme)
            2 -> setTheme(R.style.ClassicAppTheme)
        }

        setContentView(R.layout.activity_report_problem)

        onClicks()
    }

    private fun onClicks() {
        ivBack = findViewById(R.id.iv_back)
        ivBack?.setOnClickListener {

            // With only one fragment present there is nothing left to unwind, so the whole screen
            // closes.
            if (supportFragmentManager.fragments.size == 1) {
                finish()
            } else {
                // The soft keyboard is hidden first so it does not stay open over the screen shown
                // after the pop.
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isAcceptingText) {
                    val currentFocusedView = currentFocus
                    inputMethodManager.hideSoftInputFromWindow(
                            currentFocusedView?.windowToken,
                            0
                    )
                }
                // An inclusive pop removes the entry named by the container id's string and every
                // entry above it; if no entry has that name, nothing is popped.
                supportFragmentManager.popBackStack(
                        R.id.report_fragment_container.toString(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }

    }

}
