package com.qihoo.magic.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The banner's pager, paging along its orientation. Vertical paging runs the horizontal pager on
 * swapped touch coordinates, and moves each page from the horizontal axis to the vertical one
 * before the page transformer sees it, so a transformer finds pages where a vertical pager puts
 * them.
 */
public class BannerViewPager extends ViewPager {

    public enum Orientation { VERTICAL, HORIZONTAL }

    private Orientation orientation = Orientation.HORIZONTAL;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        setOverScrollMode(orientation == Orientation.VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        if (transformer == null) {
            super.setPageTransformer(reverseDrawingOrder, null);
            return;
        }
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (orientation == Orientation.VERTICAL) {
                    page.setTranslationY(0);
                }
                transformer.transformPage(page, position);
                if (orientation == Orientation.VERTICAL) {
                    page.setTranslationX(-position * page.getWidth());
                    page.setTranslationY(page.getTranslationY() + position * page.getHeight());
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation != Orientation.VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation != Orientation.VERTICAL) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }
}
