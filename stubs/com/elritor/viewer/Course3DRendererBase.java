// Stand-in for the course-viewer library's (com.elritor.viewer) renderer base; written from its users (the
// round screens and drawing.custom.*): the viewer colour modes and camera navigation modes.
package com.elritor.viewer;

public abstract class Course3DRendererBase {

    public enum ViewerMode { dark, light, classic }

    public enum NavigationMode { Flyover, FlyoverPause, GreenView, OverallHole3 }
}
