/*
 * Lays out ViewPager pages as a stack. Pages at or before the current one are shrunk, faded and
 * pulled back onto the current page's spot with a small per-level offset. A page leaving on the
 * positive side is squashed, faded and flipped about its far edge. transformPage reads the page
 * size along the chosen axis and derives the overlap and gravity offsets from the first size it
 * sees. It then resets pivot and rotation and applies one of four cases by position, while the
 * constructor validates the scales and overlap before deriving the per-level alpha and scale
 * steps.
 */
package com.qihoo.magic.view.banner;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class StackPageTransformer implements ViewPager.PageTransformer {

    /**
     * Number of levels shown behind the current page; with stackCount 3, positions down to -4
     * still draw.
     */
    private int stackCount;
    private float overlapFactor;
    private float currentPageScale;
    private StackOrientation orientation;
    private StackGravity gravity;
    /**
     * Alpha lost per level, 1/(stackCount+1), so a page at position -stackCount-1 reaches alpha 0.
     */
    private float alphaStep;
    /**
     * Scale lost per level: current scale 0.9, top scale 0.6 and stackCount 3 give 0.1, so
     * position -3 draws at 0.6.
     */
    private float scaleStep;
    /**
     * Shift per stack level along the axis, set once by computeOffsets.
     */
    private float pageOffset;
    /**
     * Extra shift for stacked pages (position 0 or less), chosen by gravity.
     */
    private float gravityOffset;
    /**
     * Extra shift for the page leaving on the positive side, chosen by gravity.
     */
    private float gravityShift;
    /**
     * Latches computeOffsets so the offsets come from the first transformPage call and are not
     * recomputed later.
     */
    private boolean sizeInitialized = false;
    private Interpolator decelerateInterpolator;
    private Interpolator accelerateInterpolator;
    private RangeMapper scaleCurve;

    /**
     * Each stack orientation carries the matching BannerViewPager axis, returned by getAxis.
     */
    public enum StackOrientation { VERTICAL(BannerViewPager.Orientation.VERTICAL), HORIZONTAL(BannerViewPager.Orientation.HORIZONTAL); private final BannerViewPager.Orientation axis; public BannerViewPager.Orientation getAxis() { return axis; }
        StackOrientation(BannerViewPager.Orientation axis) { this.axis = axis; } }
    public enum StackGravity { TOP, CENTER, BOTTOM }

    public StackPageTransformer(int stackCount, StackOrientation orientation,
                                float currentPageScale, float topPageScale,
                                float overlapFactor, StackGravity gravity) {

        // Runs before any field is set, so a bad scale or overlap throws IllegalArgumentException
        // and nothing is built.
        validateParams(currentPageScale, topPageScale, overlapFactor);
        this.stackCount = stackCount;
        this.alphaStep = 1f / (this.stackCount + 1);
        this.currentPageScale = currentPageScale;
        this.scaleStep = (currentPageScale - topPageScale) / this.stackCount;
        this.overlapFactor = overlapFactor;
        this.orientation = orientation;
        this.gravity = gravity;
        this.decelerateInterpolator = new DecelerateInterpolator(1.3f);
        this.accelerateInterpolator = new AccelerateInterpolator(0.6f);
        this.scaleCurve = new RangeMapper(0, 1, 0, this.currentPageScale);
    }

    @Override
    public void transformPage(View page, float position) {
        int pageSize = 0;
        switch (orientation) {
            case VERTICAL:
                pageSize = page.getHeight();
                break;
            case HORIZONTAL:
                pageSize = page.getWidth();
                break;
        }

        if (!sizeInitialized) {
            sizeInitialized = true;
            computeOffsets(pageSize);
        }

        // Reset on every call because the leaving-page case moves the pivot to the far edge and
        // rotates the page; a page dragged back into the stack would otherwise keep both.
        switch (orientation) {
            case VERTICAL:
                page.setRotationX(0);
                page.setPivotY(pageSize / 2f);
                page.setPivotX(page.getWidth() / 2f);
                break;
            case HORIZONTAL:
                page.setRotationY(0);
                page.setPivotX(pageSize / 2f);
                page.setPivotY(page.getHeight() / 2f);
                break;
        }

        if (position < -stackCount - 1) { // [-Infinity,-stackCount-1)   // way off-screen to the left
            page.setAlpha(0f);

        } else if (position <= 0) { // [-stackCount-1,0]       // pages from left to center in the stack
            // With stackCount 3, alphaStep is 0.25: position -1 gives alpha 0.75 and position -4
            // gives 0.
            float alpha = 1f + position * alphaStep;
            float scaleXY = currentPageScale + scaleStep * position;
            // Cancels the pager's own offset of position times page size, so each stacked page
            // starts on the current page's spot before dt is added.
            float translate = -position * pageSize;
            float dt = computeStackedTranslation(position, scaleXY, pageSize);

            page.setScaleX(scaleXY);
            page.setScaleY(scaleXY);
            page.setAlpha(alpha);

            switch (orientation) {
                case VERTICAL:
                    page.setTranslationY(translate + dt);
                    break;
                case HORIZONTAL:
                    page.setTranslationX(translate + dt);
                    break;
            }

        } else if (position <= 1f) { // [0,1]                   // pages from center to right in the stack
            // position in nice coordinate system [0,pageSize]
            float dp = position * pageSize;
            // do decelerating scaling down
            float scaleXY = currentPageScale - scaleCurve.map(decelerateInterpolator.getInterpolation(position));
            // Clamped so a negative scale is never applied.
            if (scaleXY < 0) scaleXY = 0;

            // Adding dp cancels the pager offset; as position falls toward 0 the page gains up to
            // one pageOffset plus gravityShift, and the sum is applied negated.
            float translate = dp + gravityShift + (1 - position) * pageOffset;

            // flip the next page
            float rotate = -accelerateInterpolator.getInterpolation(position) * 90;
            // AccelerateInterpolator returns 1 at input 1, so the rotation reaches -90 as the page
            // finishes leaving; the clamp holds it there.
            if (rotate < -90) rotate = -90;

            float alpha = 1f - position;
            if (alpha < 0) alpha = 0;
            page.setAlpha(alpha);

            switch (orientation) {
                case VERTICAL:
                    // Pivot on the far edge so the flip and the squash along the axis hinge on
                    // that edge, while the cross-axis scale stays at currentPageScale.
                    page.setPivotY(pageSize);
                    page.setRotationX(rotate);
                    page.setScaleX(currentPageScale);
                    page.setScaleY(scaleXY);
                    page.setTranslationY(-translate);
                    break;
                case HORIZONTAL:
                    page.setPivotX(pageSize);
                    page.setRotationY(-rotate);
                    page.setScaleY(currentPageScale);
                    page.setScaleX(scaleXY);
                    page.setTranslationX(-translate);
                    break;
            }

        } else if (position > 1f) { // (1,Infinity]
            // This page is way off-screen to the right
            page.setAlpha(0f);
        }
    }

    /**
     * pageOffset is the space freed by shrinking the current page, split over stackCount+1 levels
     * and scaled by overlapFactor; step is half of the remaining share of that space. For example,
     * pageSize 1000, scale 0.9, stackCount 3 and overlap 0.5 give pageOffset 12.5 and step 25.
     */
    private void computeOffsets(int pageSize) {
        // Calculate the page offset
        this.pageOffset = (pageSize - pageSize * currentPageScale) / (stackCount + 1) * overlapFactor;
        // Calculate the amount of layout-gravity shift
        float step = 0.5f * pageSize * (1 - overlapFactor) * (1f - currentPageScale);
        // BOTTOM puts all of 2*step into gravityOffset, TOP puts it all into gravityShift, and
        // CENTER splits it; with step 25 that gives 50/0, 0/50 or 25/25.
        switch (this.gravity) {
            case BOTTOM:
                gravityOffset = step * 2;
                gravityShift = 0f;
                break;
            case TOP:
                gravityOffset = 0f;
                gravityShift = step * 2;
                break;
            case CENTER:
                gravityOffset = step;
                gravityShift = step;
                break;
        }
    }

    /**
     * Sums the gravity offset, (stackCount + position) levels of pageOffset (zero at position
     * -stackCount), and a term that undoes half of the shrink made about the centre pivot, so a
     * page scaled to s moves back by 0.5*pageSize*(1-s).
     */
    private float computeStackedTranslation(float position, float scaleXY, int pageSize) {
        return gravityOffset + (stackCount + position) * pageOffset + (0.5f * pageSize * (scaleXY - 1f));
    }

    /**
     * Accepted ranges: current scale (0,1], top scale (0, current scale], overlap [0,1].
     */
    private void validateParams(float currentPageScale, float topPageScale, float overlapFactor) {
        if (currentPageScale <= 0 || currentPageScale > 1) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() +
                    ": Current page scale not correctly defined. " +
                    "Be sure to set it to value from (0, 1].");
        }

        if (topPageScale <= 0 || topPageScale > currentPageScale) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() +
                    ": Top stacked page scale not correctly defined. " +
                    "Be sure to set it to value from (0, currentPageScale].");
        }

        if (overlapFactor < 0 || overlapFactor > 1) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() +
                    ": Overlap factor not correctly defined. " +
                    "Be sure to set it to value from [0, 1].");
        }
    }

}
