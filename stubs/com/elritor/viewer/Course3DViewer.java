// Stand-in for the course-viewer library's (com.elritor.viewer) layout view; written from its users (the
// round screens find it as R.id.course_3d_viewer and work through getViewer()). It holds one Viewer,
// filling it, in a RelativeLayout (the screens give the Viewer RelativeLayout.LayoutParams).
package com.elritor.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elritor.viewer.common.Viewer;

public class Course3DViewer extends RelativeLayout {
    private final Viewer viewer;

    public Course3DViewer(Context context) {
        this(context, null);
    }

    public Course3DViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewer = new Viewer(context);
        addView(viewer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Viewer getViewer() {
        return viewer;
    }
}
