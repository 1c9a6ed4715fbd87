/*
 * A CardView whose height is forced to 1.5 times its measured width, overriding whatever height
 * the parent's measure spec allowed.
 */
package org.mozilla.focus.session.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AspectRatioCardView extends CardView {

  private float ratio = 1.5f;

  public AspectRatioCardView(Context context) {
    this(context, null);
  }

  public AspectRatioCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (ratio > 0) {
      // Example: a measured width of 400 px gives a height of 600; the cast truncates, so 333 px
      // gives 499.
      int height = (int) (getMeasuredWidth() * ratio);
      setMeasuredDimension(getMeasuredWidth(), height);

      // The height is also written into the layout params so the parent uses it on later layouts;
      // this needs layout params to exist already.
      ViewGroup.LayoutParams params = getLayoutParams();
      params.height = height;
      setLayoutParams(params);
    }
  }

}
