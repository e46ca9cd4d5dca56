package com.qihoo.magic.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner's pager. Orientation is the axis the stack page transformer lays the pages on; the
 * banner pages horizontally.
 */
public class BannerViewPager extends ViewPager {

    public enum Orientation { VERTICAL, HORIZONTAL }

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
