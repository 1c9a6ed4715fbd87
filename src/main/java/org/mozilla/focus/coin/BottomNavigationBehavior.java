/*
 * CoordinatorLayout behavior that slides a BottomNavigationView in and out as an AppBarLayout
 * expands and collapses. layoutDependsOn records the navigation view and subscribes to the app
 * bar's offset changes. onOffsetChanged shows the view when the bar is fully expanded and hides it
 * when it is fully collapsed. onDependentViewRemoved unsubscribes. The visible flag changes only
 * when an animation ends.
 */
package org.mozilla.focus.coin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> implements AppBarLayout.OnOffsetChangedListener{

    /**
     * The view animated on offset changes, refreshed on each layoutDependsOn call.
     */
    private BottomNavigationView button;
    private AppBarLayout layout;
    private boolean enabled = true;
    /**
     * Starts false, so the first offset of 0 plays the show animation even when the view is
     * already on screen.
     */
    private boolean visible = false;

    /**
     * CoordinatorLayout needs this Context and AttributeSet constructor to create the behavior
     * from layout XML. It keeps nothing from either argument.
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        if (button != child)
            button = child;

        if (!(dependency instanceof AppBarLayout))
            return super.layoutDependsOn(parent, child, dependency);

        // The listener is already registered on this app bar. Registering again would deliver each
        // offset twice. It stays a dependency, so its removal reaches onDependentViewRemoved.
        if (layout != null && layout == dependency)
            return true;

        layout = (AppBarLayout) dependency;
        layout.addOnOffsetChangedListener(this);

        // Returns true for an AppBarLayout; the listener is registered the first time one is seen.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // layout is cleared after unsubscribing, so the next AppBarLayout seen in layoutDependsOn
        // registers the listener again.
        layout.removeOnOffsetChangedListener(this);
        layout = null;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!enabled) return;

        // Show fires only at offset 0, when the bar is fully expanded. Hide fires only once the
        // offset reaches the total scroll range, for example a range of 168 and an offset of -168.
        // Offsets in between leave the view as it is.
        if (verticalOffset == 0 && !visible)
            showButton();
        else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() && visible)
            hideButton();
    }

    private void showButton() {
        animate(button, false);
    }

    private void hideButton() {
        animate(button, true);
    }

    private void animate(final View child, final boolean hide) {

        // Hiding moves the view 200 px down over 300 ms and then sets it GONE. Showing makes it
        // VISIBLE at the start, so the slide back to 0 can be seen.
        child.animate().translationY(hide ? 200 : 0).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (!hide) {
                            child.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Offset events during the 300 ms still see the old value and start the
                        // same animation again.
                        visible = !hide;
                        if (hide) {
                            child.setVisibility(View.GONE);
                        }
                    }

                }).start();
    }
}
