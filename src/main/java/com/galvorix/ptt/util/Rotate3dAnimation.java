/*
 * Animates a view turning in 3D, about the Y axis by default, moving from fromDegrees to
 * toDegrees. Android calls initialize before any frame, and initialize creates the Camera that
 * applyTransformation uses for every frame. Each frame builds a rotation matrix with the Camera.
 * It then shifts that matrix so the view turns about (centerX, centerY) rather than its top-left
 * corner.
 */
package com.galvorix.ptt.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;

    private Camera camera;
    /** 旋转轴(0为绕Y轴旋转,其他为绕X轴旋转,默认为0) */
    private int axis = 0;

    /**
     * 绕Y轴旋转的构造方法。
     *
     * @param fromDegrees
     *            开始的角度
     * @param toDegrees
     *            结束的角度
     * @param centerX
     *            横坐标旋转中心相对于本身的坐标
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        // Only the X pivot can be set here, so the pivot lies on the view's top edge.
        this.centerY = 0;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                                int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation must not run before initialize.
        camera = new Camera();
    }

    /**
     * 按当前角度旋转，超过±76度时直接转到±90度。
     *
     * @param interpolatedTime
     *            the value of the normalized time (0.0 to 1.0) after it has
     *            been run through the interpolation function.
     * @param t
     *            Transformaion对象，拿来改变matrix。
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Blends linearly by interpolated time. Going from 0 to 90, time 0.5 gives 45 degrees,
        // while 0.85 gives 76.5, which falls into the snap branch.
        float degrees = (fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime));
        float centerX = this.centerX;
        float centerY = this.centerY;
        Matrix matrix = t.getMatrix();
        if (degrees <= -76.0f) {
            // save and restore keep one frame's rotation from carrying into the camera state of
            // the next.
            camera.save();
            if (axis == 0) {
                camera.rotateY(-90f);

            } else {
                camera.rotateX(-90f);
            }
            camera.getMatrix(matrix);
            camera.restore();
        } else if (degrees >= 76.0f) {
            camera.save();
            if (axis == 0) {
                camera.rotateY(90f);

            } else {
                camera.rotateX(90f);
            }
            camera.getMatrix(matrix);
            camera.restore();
        } else {
            camera.save();
            // centerX also serves as a depth offset: the camera moves along Z by centerX, rotates,
            // then moves back. The two snap branches skip this offset.
            camera.translate(0.0f, 0.0f, centerX);
            if (axis == 0) {
                camera.rotateY(degrees);

            } else {
                camera.rotateX(degrees);
            }
            camera.translate(0.0f, 0.0f, -centerX);
            camera.getMatrix(matrix);
            camera.restore();

        }
        // Moving the pivot to the origin before the rotation and back after it makes the view
        // rotate around (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

    }
}
