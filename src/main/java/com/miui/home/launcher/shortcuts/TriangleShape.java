/*
 * A PathShape that draws a filled triangle and reports the same triangle as its view outline.
 */
package com.miui.home.launcher.shortcuts;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;

public class TriangleShape extends PathShape {
    private Path mTriangularPath;

    public TriangleShape(Path path, float stdWidth, float stdHeight) {
        super(path, stdWidth, stdHeight);
        this.mTriangularPath = path;
    }

    /**
     * The point-up apex is top center and the point-down apex is bottom center. For example, width
     * 20 and height 10 pointing up gives (0,10), (20,10), (10,0).
     */
    public static TriangleShape create(float width, float height, boolean isPointUp) {
        Path trianglePath = new Path();
        if (isPointUp) {
            trianglePath.moveTo(0, height);
            trianglePath.lineTo(width, height);
            trianglePath.lineTo(width / 2F, 0);
            trianglePath.close();
        } else {
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(width / 2F, height);
            trianglePath.lineTo(width, 0);
            trianglePath.lineTo(0, 0);
            trianglePath.close();
        }
        return new TriangleShape(trianglePath, width, height);
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline is the path as built, in the width and height units passed to create, so
        // elevation shadows follow the triangle.
        outline.setConvexPath(mTriangularPath);
    }
}
