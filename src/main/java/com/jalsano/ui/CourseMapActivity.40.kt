package com.jalsano.ui

import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.utils.toHazardIconValue
import com.facebook.react.ReactActivity

class CourseMapActivity : ReactActivity() {

    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var courseGpsList = ArrayList<CourseGpsModel.GPS>()
    /**
     * This is a zero-based position in courseGpsList, and it is checked against the list's size
     * before use.
     */
    private var courseCurrentHoleIndex: Int = 0
    // Copies the current hole's hazard names and icon codes onto both player data models.
    private fun setHazardIconToDataModel(){
        // An empty list or an out-of-range index changes nothing, so both models keep the previous
        // hole's hazard values.
        if(courseGpsList.isNotEmpty() && courseCurrentHoleIndex < courseGpsList.size && courseCurrentHoleIndex > -1){
            if(courseGpsList[courseCurrentHoleIndex].customName1 != null){
                // The ?. calls skip a null model on their own, so one device's model is still
                // updated when the other is absent.
                playerPlusCourseDataModel?.hazardType1 = courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                // Only a positive icon code is kept. Zero, a negative result or a null one is
                // stored as 0, so -1 becomes 0 and 3 stays 3.
                playerPlusCourseDataModel?.hazardIcon1 = if((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0) > 0 )courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType1 = courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                playerPlus2CourseDataModel?.hazardIcon1 = if((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0 else 0
            }else{
                // A missing name clears the slot to "" and 0, so a hazard from an earlier hole
                // does not carry over into this one.
                playerPlusCourseDataModel?.hazardType1 = ""
                playerPlusCourseDataModel?.hazardIcon1 = 0
                playerPlus2CourseDataModel?.hazardType1 = ""
                playerPlus2CourseDataModel?.hazardIcon1 = 0
            }
            // Slots 2 to 4 follow the same rule as slot 1: the name is copied as is, and the icon
            // is kept only when positive.
            if(courseGpsList[courseCurrentHoleIndex].customName2 != null){
                playerPlusCourseDataModel?.hazardType2 = courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlusCourseDataModel?.hazardIcon2 = if((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0) > 0 ) courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType2 = courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlus2CourseDataModel?.hazardIcon2 = if((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0) > 0) courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType2 = ""
                playerPlusCourseDataModel?.hazardIcon2 = 0
                playerPlus2CourseDataModel?.hazardType2 = ""
                playerPlus2CourseDataModel?.hazardIcon2 = 0
            }
            if(courseGpsList[courseCurrentHoleIndex].customName3 != null){
                playerPlusCourseDataModel?.hazardType3 = courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlusCourseDataModel?.hazardIcon3 = if((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType3 = courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlus2CourseDataModel?.hazardIcon3 = if((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType3 = ""
                playerPlusCourseDataModel?.hazardIcon3 = 0
                playerPlus2CourseDataModel?.hazardType3 = ""
                playerPlus2CourseDataModel?.hazardIcon3 = 0
            }
            if(courseGpsList[courseCurrentHoleIndex].customName4 != null){
                playerPlusCourseDataModel?.hazardType4 = courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlusCourseDataModel?.hazardIcon4 = if((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType4 = courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlus2CourseDataModel?.hazardIcon4 = if((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType4 = ""
                playerPlusCourseDataModel?.hazardIcon4 = 0
                playerPlus2CourseDataModel?.hazardType4 = ""
                playerPlus2CourseDataModel?.hazardIcon4 = 0
            }
        }
    }
}
