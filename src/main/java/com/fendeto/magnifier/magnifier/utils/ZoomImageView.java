/*
 * An image view that fits a bitmap into itself and lets the user pinch-zoom and drag it, all by
 * editing one shared Matrix. setImageBitmap records the bitmap size; onMeasure uses it to fit and
 * center the image and resets the zoom to 1. ScaleListener multiplies currentZoom within
 * minZoom..maxZoom and scales the matrix, while TouchListener pans it and clamps its translation
 * against maxTranslateX and maxTranslateY. Both listeners read and write touchMode, currentZoom,
 * the pan limits and matrixValues, and a bitmap must be set before the view is measured so the fit
 * scale has real sizes.
 */
package com.fendeto.magnifier.magnifier.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
    public Matrix matrix;
    public float maxZoom;
    public float minZoom;
    /**
     * 0 when idle, 1 for a one-finger drag, 2 while a pinch or second pointer is down; the MOVE
     * branch reads it to decide whether to pan.
     */
    public int touchMode;
    /**
     * Relative to the fitted size set in onMeasure, so 1 means the whole image just fits the view.
     */
    public float currentZoom;
    public float viewWidth, viewHeight;
    public float imageWidth, imageHeight;
    /**
     * Size of the fitted image on screen at zoom 1: the view size minus the centering margin on
     * each side.
     */
    public float contentWidth, contentHeight;
    public float offsetX, offsetY;
    public ScaleGestureDetector scaleDetector;
    /**
     * How far the image may be moved left or up at the current zoom; the listeners keep the matrix
     * translation within -maxTranslate..0 on each axis.
     */
    public float maxTranslateX, maxTranslateY;
    /**
     * Scratch array for Matrix.getValues; indices 2 and 5 hold the x and y translation.
     */
    public float[] matrixValues;
    public PointF lastTouch = new PointF();
    /**
     * startTouch keeps where a gesture began so ACTION_UP can tell a tap from a drag, while
     * lastTouch moves with each applied pan step.
     */
    public PointF startTouch=new PointF();

    public ZoomImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Clickable so that performClick, called on a tap, reaches any click listener set on the
        // view.
        super.setClickable(true);
        // initialize variables
        matrix = new Matrix();
        maxZoom = 8f;
        minZoom = 1.0f;
        touchMode = 0;
        currentZoom = 1.0f;

        scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());

        // setScale in onMeasure replaces this translate, since it resets the whole matrix.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw the image through the matrix given to
        // setImageMatrix, which both listeners update.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new TouchListener());
    }
    @Override
    public void onMeasure(int measureWidth, int measureHeight) {
        super.onMeasure(measureWidth, measureHeight);

        // get new measurements
        viewWidth = MeasureSpec.getSize(measureWidth);
        viewHeight = MeasureSpec.getSize(measureHeight);

        // calculate scale
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Every measure pass re-fits the image, discarding any zoom or pan the user had applied.
        currentZoom = 1f;

        // calculate offsets
        offsetX = (viewWidth - (imageWidth * scale)) / 2;
        // For example, a 2160x1080 image in a 1080x1920 view has scale 0.5, offsetX = 0 and
        // offsetY = (1920 - 540) / 2 = 690, so contentWidth x contentHeight = 1080x540.
        offsetY = (viewHeight - (imageHeight * scale)) / 2;
        matrix.postTranslate(offsetX, offsetY);
        // Equals the image size times the fit scale, because the two margins are subtracted back
        // out.
        contentWidth = viewWidth - (2 * offsetX);
        contentHeight = viewHeight - (2 * offsetY);

        // calculate max movement offsets
        maxTranslateX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
        maxTranslateY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

        // set new matrix
        setImageMatrix(matrix);
    }
    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);

        // fetch image width and height
        imageWidth = bmp.getWidth();
        imageHeight = bmp.getHeight();
    }


    /**
     * Changes only the upper clamp used by onScale; a current zoom already above the new limit is
     * not reduced here.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
    public class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mode 2 lets the MOVE branch pan with the fingers during a pinch even when
            // currentZoom is at minZoom.
            touchMode = 2;
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // calculate scale factor
            float deltaScale = detector.getScaleFactor();

            // constrain scale by max and min zoom
            float newZoom = currentZoom * deltaScale;
            // When the factor would overshoot a limit, deltaScale is recomputed so the matrix
            // lands exactly on it; at zoom 6 with factor 1.5, newZoom 9 exceeds 8, so deltaScale
            // becomes 8/6, about 1.33, and currentZoom becomes 8.
            if (newZoom > maxZoom) {
                deltaScale = maxZoom / currentZoom;
                currentZoom = maxZoom;
            } else if (newZoom < minZoom) {
                deltaScale = minZoom / currentZoom;
                currentZoom = minZoom;
            } else {
                currentZoom = newZoom;
            }

            // get new zoom values
            float currentScaleWidth = contentWidth * currentZoom;
            float currentScaleHeight = contentHeight * currentZoom;

            // calculate new max movement
            maxTranslateX = (viewWidth * currentZoom) - viewWidth
                    - (2 * offsetX * currentZoom);
            maxTranslateY = (viewHeight * currentZoom) - viewHeight
                    - (2 * offsetY * currentZoom);

            // zoom around the gesture focus only if the image exceeds the view on both axes
            if (currentScaleWidth > viewWidth && currentScaleHeight > viewHeight) {
                // zoom image
                matrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
                // Translation is read after scaling, because zooming out around a focus point can
                // pull an edge inside the view; x is then pushed back into -maxTranslateX..0 and y
                // into -maxTranslateY..0.
                matrix.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];

                // if zooming out
                if (deltaScale < 1f) {
                    // if image out of bounds, realign image
                    if (x < -maxTranslateX) {
                        matrix.postTranslate(-(x + maxTranslateX), 0);
                    } else if (x > 0) {
                        matrix.postTranslate(-x, 0);
                    }
                    if (y < -maxTranslateY) {
                        matrix.postTranslate(0, -(y + maxTranslateY));
                    } else if (y > 0) {
                        matrix.postTranslate(0, -y);
                    }
                }
            } else {
                // zoom image
                matrix.postScale(deltaScale, deltaScale, viewWidth / 2, viewHeight / 2);

                // if zooming out
                if (deltaScale < 1f) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];

                    // if image out of bounds, realign image
                    if (deltaScale < 1f) {
                        // Only one axis is realigned: if the zoomed width is narrower than the
                        // view, the vertical translation is clamped; otherwise the horizontal one
                        // is.
                        int scaleWidth = Math
                                .round(contentWidth * currentZoom);
                        if (scaleWidth < viewWidth) {
                            if (y < -maxTranslateY) {
                                matrix.postTranslate(0, -(y + maxTranslateY));
                            } else if (y > 0) {
                                matrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -maxTranslateX) {
                                matrix.postTranslate(-(x + maxTranslateX), 0);
                            } else if (x > 0) {
                                matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            }
            return true;
        }

    }
    public class TouchListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // handle touch events here

            scaleDetector.onTouchEvent(event);

            // The translation is read once, before this event's pan, and serves as the base for
            // all clamping below.
            matrix.getValues(matrixValues);
            float x = matrixValues[2];
            float y = matrixValues[5];

            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture: both anchor points start at the finger and drag mode begins.
                    lastTouch.set(event.getX(), event.getY());
                    startTouch.set(lastTouch);
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    // A release within 3 pixels of the start on both axes counts as a tap; down at
                    // (100,100) and up at (102,101) gives diffs 2 and 1, so performClick runs and
                    // no pan is applied.
                    int xDiff = (int) Math.abs(curr.x - startTouch.x);
                    int yDiff = (int) Math.abs(curr.y - startTouch.y);
                    if (xDiff < 3 && yDiff < 3) {
                        performClick();
                        setImageMatrix(matrix);
                        invalidate();
                        return true;
                    }
                    // falls through
                case MotionEvent.ACTION_MOVE:

                    // pan only if image is zoomed, otherwise scroll or swipe
                    if ((touchMode == 1 && currentZoom > minZoom)
                            || (touchMode == 2)) {
                        // The drag moves by the finger's change since the last applied step; each
                        // axis is then clamped so the translation stays within -maxTranslate..0,
                        // and an axis whose zoomed size is smaller than the view gets no movement.
                        float deltaX = curr.x - lastTouch.x;
                        float deltaY = curr.y - lastTouch.y;
                        float scaleHeight = Math.round(contentHeight
                                * currentZoom);
                        float scaleWidth = Math.round(contentWidth
                                * currentZoom);

                        // if scrollable, allow panning on that axis
                        if (scaleWidth < viewWidth) {
                            deltaX = 0;
                            // With y = -50 and deltaY = 80, y + deltaY = 30 > 0, so deltaY becomes
                            // 50 and the top edge stops at the top of the view.
                            if (y + deltaY > 0) {
                                deltaY = -y;
                            } else if (y + deltaY < -maxTranslateY) {
                                deltaY = -(y + maxTranslateY);
                            }
                        } else if (scaleHeight < viewHeight) {
                            deltaY = 0;
                            if (x + deltaX > 0) {
                                deltaX = -x;
                            } else if (x + deltaX < -maxTranslateX) {
                                deltaX = -(x + maxTranslateX);
                            }
                        } else {
                            if (x + deltaX > 0) {
                                deltaX = -x;
                            } else if (x + deltaX < -maxTranslateX) {
                                deltaX = -(x + maxTranslateX);
                            }
                            if (y + deltaY > 0) {
                                deltaY = -y;
                            } else if (y + deltaY < -maxTranslateY) {
                                deltaY = -(y + maxTranslateY);
                            }
                        }

                        // move image during pan
                        matrix.postTranslate(deltaX, deltaY);
                        // lastTouch moves only when a pan is applied, so the next delta is
                        // measured from this point.
                        lastTouch.set(curr.x, curr.y);
                        setImageMatrix(matrix);
                        invalidate();
                        return true;
                    }
                    // falls through
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The anchor resets to the first pointer's position and mode 2 lets the
                    // following MOVE events pan.
                    lastTouch.set(event.getX(), event.getY());
                    startTouch.set(lastTouch);
                    touchMode = 2;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    break;
                default:
                    break;
            }
            setImageMatrix(matrix);
            invalidate();

            // Returning true consumes every event, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }
    }
}
