/*
 * Turns touch gestures on a tab card into open and remove calls on a listener.
 * onInterceptTouchEvent watches each gesture on behalf of the card's children and takes it over
 * once it becomes an upward drag. From then on, onTouchEvent moves the card with the finger. On
 * lift, release either calls remove or animates the card back, and a lift within the touch slop
 * counts as a click that reaches open through performClick. downX, downY and dragging are shared
 * by both paths and reset by startGesture on every down event.
 */
package org.mozilla.focus.session.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a tab card, its first child. A tap opens the tab. Dragging the card up by more than a
 * third of its height and letting go removes the tab; a shorter drag puts the card back.
 */
public class DragLayout extends FrameLayout {

    public interface ViewActionListener {
        void open();

        void remove();
    }

    /**
     * Scaled touch slop in pixels: the least travel that counts as a drag, and the most travel
     * that still counts as a tap.
     */
    private final int touchSlop;
    private ViewActionListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowDetailListener(ViewActionListener listener) {
        this.listener = listener;
    }

    /**
     * The card's buttons keep their taps; only an upward drag is taken from them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Checked again on every move, so a gesture that first drifts sideways can still be
            // taken once it turns upward; returning true hands the rest of the gesture to
            // onTouchEvent.
            dragging = isUpwardDrag(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                // Returning true on down keeps the later moves and the up coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isUpwardDrag(event)) {
                    dragging = true;
                    // Keeps the pager from taking the gesture as a page swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && card != null) {
                    // Math.min keeps the card from going below its rest position: down at y=500
                    // and finger at 380 gives -120, so the card rises 120 px; finger at 520 gives
                    // 0.
                    card.setTranslationY(Math.min(0, event.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release(card);
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (card != null) {
                    card.animate().translationY(0).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.open();
        }
        return true;
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
    }

    private boolean isUpwardDrag(MotionEvent event) {
        float up = downY - event.getY();
        // Example with a slop of 24: 30 px up and 10 px sideways gives true; 30 up and 40 sideways
        // gives false, so mostly sideways swipes stay with the pager.
        return up > touchSlop && up > Math.abs(event.getX() - downX);
    }

    private void release(View card) {
        if (card == null) {
            return;
        }
        // For a card 600 px high the threshold is 200: a translation of -250 removes the tab, and
        // -150 springs back. With no listener set, the card always springs back.
        if (listener != null && -card.getTranslationY() > card.getHeight() / 3f) {
            listener.remove();
        } else {
            card.animate().translationY(0).start();
        }
    }
}
