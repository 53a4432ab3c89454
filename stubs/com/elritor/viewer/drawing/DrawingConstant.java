// Stand-in for the course-viewer library's (com.elritor.viewer) drawing constants; written from
// com.jalsano.utils.ExtensionUtils (String.hazardPolygon).
package com.elritor.viewer.drawing;

public class DrawingConstant {
    public enum HolePolygonState { SandTrap, Water, None }
}
