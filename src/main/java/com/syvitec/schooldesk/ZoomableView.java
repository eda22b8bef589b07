/*
 * Adds pinch-zoom and one-finger panning to a wrapped View by setting its scale and translation
 * properties directly. The touch listener installed by init tracks the gesture mode and drag
 * offsets, and passes each event to a ScaleGestureDetector whose listener updates the shared scale
 * field. It then clamps the offsets so the scaled view's edges stay within its own bounds, and
 * applies scale and offset together. With the rubber flag set, lifting the fingers snaps the view
 * back to its starting scale and offset; otherwise the pan position carries over to the next
 * gesture.
 */
package com.syvitec.schooldesk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomableView {
    private Context context;
    private View view;
    private boolean rubber;

    /**
     * The constructor installs the touch listener at once, replacing any touch listener already
     * set on the view.
     */
    public ZoomableView(Context context, View view, boolean _rubber) {
        this.context = context;
        this.view = view;
        this.rubber = _rubber;
        init();
    }

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Mode mode = Mode.NONE;

    private float scale = 1f;
    private float lastScaleFactor = 0;

    // Where the finger first  touches the screen
    private float startX = 0f;
    private float startY = 0f;

    /**
     * Current translation in pixels, clamped to the zoom-dependent range each time it is applied.
     */
    private float dx = 0f;
    private float dy = 0f;

    /**
     * Offset kept from the last non-rubber gesture, so the next drag resumes from it instead of
     * jumping back to zero.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    /**
     * These are the targets of the rubber snap-back; nothing here reassigns them, so the view
     * returns to scale 1 with no offset.
     */
    private float originalscale = 1f;

    private float startingDx = 0f;
    private float startingDy = 0f;

    public void init() {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new OnPinchListener());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = (ev.getAction() & MotionEvent.ACTION_MASK);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag starts only when zoomed in; at scale 1 a single finger leaves the
                        // mode unchanged. Subtracting prevDx makes dx = x - startX equal prevDx
                        // plus the finger's movement: with prevDx 50, a touch at x 300 gives
                        // startX 250, and moving to 320 gives dx 70.
                        if (scale > MIN_ZOOM) {
                            mode = Mode.DRAG;
                            startX = ev.getX() - prevDx;
                            startY = ev.getY() - prevDy;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            dx = ev.getX() - startX;
                            dy = ev.getY() - startY;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // In rubber mode, lifting one of two fingers resets only the view's
                        // properties, while the scale and dx fields keep their values until
                        // ACTION_UP resets them as well.
                        if (rubber) {
                            mode = Mode.NONE;

                            v.setScaleX(originalscale);
                            v.setScaleY(originalscale);

                            v.setTranslationX(startingDx);
                            v.setTranslationY(startingDy);
                        } else {
                            mode = Mode.DRAG;
                            // The finger left on the screen carries the drag on from the current offset
                            int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                            // Subtracting the current dx keeps the offset unchanged at the moment
                            // the gesture switches from zoom to drag.
                            startX = ev.getX(remaining) - dx;
                            startY = ev.getY(remaining) - dy;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (rubber) {
                            mode = Mode.NONE;
                            scale = originalscale;
                            dx = startingDx;
                            dy = startingDy;

                            v.setScaleX(originalscale);
                            v.setScaleY(originalscale);

                            v.setTranslationX(startingDx);
                            v.setTranslationY(startingDy);
                        } else {
                            mode = Mode.NONE;
                            prevDx = dx;
                            prevDy = dy;
                        }

                        break;
                }

                // Any onScale callback runs inside this call, so the clamp below already uses the
                // updated scale.
                scaleDetector.onTouchEvent(ev);

                // Dragging only makes sense, if we are zoomed or currently zooming
                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    // Don't allow the event to propagate further. This is so we
                    // can drag the child but any parent views don't also move
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // This is the largest offset that keeps the scaled edges inside the view's
                    // bounds. At width 400 and scale 2 it is (400 - 200) / 2 * 2 = 200, so dx
                    // stays within [-200, 200]; at scale 1 it is 0.
                    float maxDx = (v.getWidth() - (v.getWidth() / scale)) / 2 * scale;
                    float maxDy = (v.getHeight() - (v.getHeight() / scale)) / 2 * scale;
                    dx = Math.min(Math.max(dx, -maxDx), maxDx);
                    dy = Math.min(Math.max(dy, -maxDy), maxDy);
                    applyScaleAndTranslation();
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void applyScaleAndTranslation(){
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(dx);
        view.setTranslationY(dy);
    }

    private class OnPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startingSpan;
        float endSpan;
        float startFocusX;
        float startFocusY;

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector, Context context) {
            startingSpan = scaleGestureDetector.getCurrentSpan();
            startFocusX = scaleGestureDetector.getFocusX();
            startFocusY = scaleGestureDetector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // A factor whose sign differs from the last applied one is skipped and resets
            // lastScaleFactor to 0, so the following factor is applied normally.
            if (lastScaleFactor != 0 && (Math.signum(scaleFactor) != Math.signum(lastScaleFactor))) {
                lastScaleFactor = 0;
            } else {
                scale *= scaleFactor;
                // The result is clamped to [1, 4]; for example 3.5 * 1.5 = 5.25 becomes 4.
                scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
                lastScaleFactor = scaleFactor;
            }
            return true;
        }

    }
}
