/*
 * Handles a new widget list from the left drawer. It sends the widget slug names to the user
 * profile as a "moduler_widget" JSON array, stores the list on the activity with an edit-widgets
 * entry appended, and redraws the drawer collapsed or expanded.
 */
package com.jalsano.ui

import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.WidgetEnum
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class LeftSideDrawerCallback(private val activity: CombineCourseMapActivity) :
    (ArrayList<EditWidgets>) -> Unit {
        override fun invoke(it: ArrayList<EditWidgets>) {
            val list = JsonObject()
            val array = JsonArray()
            // A widget with a null slug adds a JSON null to the array.
            it.forEach {
                array.add(it.slug?.name)
            }
            list.add("moduler_widget",array)

            activity.userProfileUpdateWithOutProgressBar(list)
            // The stored list is the same list that was passed in, so the append below also
            // changes the caller's list.
            activity.drawerItemList = it
            activity.drawerItemList?.add(
                EditWidgets(
                    R.drawable.ic_edit,
                    GlobalParams.languageModel?.edit_widgets ?: "EDIT WIDGETS",
                    WidgetEnum.editWidgets
                )
            )
            // An arrow rotation of 0 means the drawer is redrawn with 2 items; otherwise it is
            // redrawn with every item, the edit entry included.
            if (activity.imgArrow?.rotation?.toInt() == 0)
                activity.leftSideDrawer(2)
            else
                activity.leftSideDrawer(
                    activity.drawerItemList?.size ?: 0
                )
        }
    }
