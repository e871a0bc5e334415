/*
 * Sizes itself to its pages when the height it is given is not exact. onMeasure first measures
 * every child at its natural height, then turns the chosen height into an exact spec for
 * ViewPager's own measuring. Selecting a page asks for a new layout, so the height follows the
 * page.
 */
package ua.allenex.brsm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as its current page (the tallest page when the current one is not laid out
 * yet), for a height of wrap_content.
 */
public class WrappingViewPager extends ViewPager {

    public WrappingViewPager(Context context) {
        super(context);
        init();
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without this the height measured for the previous page would stay until
                // something else requested layout.
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height, from a fixed size or match_parent in an exact parent, is kept as given
        // and no child is measured here.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Children get the pager's width less its horizontal padding, floored at 0, in the
            // same mode.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                            - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.getMode(widthMeasureSpec));
            int height = 0;
            View current = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its full natural height.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
                // A page is current when its left edge sits at the scroll offset and it has been
                // laid out; before the first layout every width is 0, so the tallest height
                // stands.
                if (child.getLeft() == getScrollX() && child.getWidth() > 0) {
                    current = child;
                }
            }
            if (current != null) {
                height = current.getMeasuredHeight();
            }
            // Padding is added back: a current page of 300 px with 8 px top and bottom gives an
            // exact 316.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
