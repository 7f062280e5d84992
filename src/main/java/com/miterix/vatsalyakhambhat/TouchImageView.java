/*
 * Keeps its own Matrix and zoom factor. The first pinch copies the fitted image matrix and
 * switches to MATRIX scaling. Each later scale step multiplies the matrix around the fingers'
 * focus point.
 */
package com.miterix.vatsalyakhambhat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its image with a pinch, from its fitted size up to four times that. A
 * new image starts fitted again.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted size, kept between 1 and 4.
     */
    private float scale = 1f;
    private ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the matrix FIT_CENTER produced, so the zoom continues from what
                    // is on screen.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the target zoom and turns it back into a step; for example, at scale 3.5
                // a gesture factor of 1.5 targets 5.25, clamped to 4, so factor = 4/3.5 ≈ 1.143.
                float factor = Math.max(1f, Math.min(4f, scale * gesture.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, gesture.getFocusX(), gesture.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        // Switching back to FIT_CENTER makes the next pinch copy a fresh matrix.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Claims every touch so the second finger and later moves keep arriving.
        return true;
    }
}
