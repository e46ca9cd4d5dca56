package com.qihoo.magic.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qihoo.magic.xposed.R;

/**
 * The banner at the top of the first grid page: a pager whose pages lie in a stack
 * (StackPageTransformer) and that turns to the next page every few seconds while auto-scroll runs.
 */
public class BannerView extends FrameLayout {

    private static final long AUTO_SCROLL_INTERVAL = 3000L;

    private final BannerViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (pager.getCurrentItem() + 1) % adapter.getCount();
                // Back to the first page at once, instead of sliding through the whole stack.
                pager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new BannerViewPager(context);
        pager.setId(R.id.banner_pager);
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(false, new StackPageTransformer(3, StackPageTransformer.StackOrientation.HORIZONTAL,
                0.9f, 0.7f, 0.5f, StackPageTransformer.StackGravity.CENTER));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerAdapter(BannerPagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }
}
