/*
 * Scales each ViewPager page down and shifts it toward the pager's center in proportion to how far
 * the page's center lies from the pager's center, so side pages look smaller and tuck in toward
 * the current one. The pager is taken from the first transformed page's parent and cached for
 * later calls.
 */
package org.mozilla.focus.session.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 自定义特效，利用此特效，可以自定义View的缩放和平移
 */
public class CustPagerTransformer implements ViewPager.PageTransformer {

  // 最大平移的偏移
  private int maxTranslateOffsetX;
  private ViewPager viewPager;

  public CustPagerTransformer(Context context) {
    // The 180 dp maximum shift is converted to pixels once, for the density of the given context.
    this.maxTranslateOffsetX = dp2px(context, 180);
  }

  @Override
  public void transformPage(View page, float position) {
    if (viewPager == null) {
      viewPager = (ViewPager) page.getParent();
    }

    int leftInScreen = page.getLeft() - viewPager.getScrollX();
    int centerXInViewPager = leftInScreen + page.getMeasuredWidth() / 2;
    int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;// 距离ViewPager中心点的位移

    // Example: on a 1080 px pager, a page centered 1080 px right of center gives offsetRate 0.38,
    // scale 0.62, and a shift left of 0.38 times the maximum offset.
    float offsetRate = offsetX * 0.38f / viewPager.getMeasuredWidth();
    float scaleFactor = 1 - Math.abs(offsetRate);
    // Pages more than about 2.6 pager widths from center would get a scale of zero or less, so
    // their transform is left unchanged.
    if (scaleFactor > 0) {
      page.setScaleX(scaleFactor);
      page.setScaleY(scaleFactor);
      page.setTranslationX(-maxTranslateOffsetX * offsetRate);
    }
  }

  private int dp2px(Context context, float dipValue) {
    float density = context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel; at density 3, 180 dp gives 540 px.
    return (int) (dipValue * density + 0.5f);
  }

}
