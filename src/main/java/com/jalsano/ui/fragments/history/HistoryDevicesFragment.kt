package com.jalsano.ui.fragments.history

import androidx.fragment.app.Fragment

/**
 * Fifth page of the history screen's pager. HistoryCourseActivity refuses the devices menu item in
 * history mode ("Devices Option is disabled in history mode."), so the page is never shown and
 * holds no view.
 */
class HistoryDevicesFragment : Fragment()
