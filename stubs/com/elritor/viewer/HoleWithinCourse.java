// Stand-in for the course-viewer library's (com.elritor.viewer) current-hole record; written from the
// Viewer.CurrentHoleChangedListener users (CourseMapActivity, CombineCourseMapActivity, HistoryCourseActivity).
package com.elritor.viewer;

public class HoleWithinCourse {
    private final int holeNumber;

    public HoleWithinCourse(int holeNumber) {
        this.holeNumber = holeNumber;
    }

    public int getHoleNumber() {
        return holeNumber;
    }
}
