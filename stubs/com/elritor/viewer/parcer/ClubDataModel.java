// Stand-in for the course-viewer library's (com.elritor.viewer) club record; written from its Kotlin users
// (CourseMapActivity, CombineCourseMapActivity, utils/ExtensionUtils and the club comparators).
package com.elritor.viewer.parcer;

public class ClubDataModel {
    public String clubName;
    public String clubTittle;
    public String announcementName;
    public int distance;
    public int minDistance;
    public int maxDistance;
    public int lowestDiff;
}
