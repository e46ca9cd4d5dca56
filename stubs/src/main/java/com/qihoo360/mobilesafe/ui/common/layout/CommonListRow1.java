/* Stand-in for the maker's common UI library row (com.qihoo360.mobilesafe.ui.common.layout): a
 * settings row with a title (android:text), a summary line, a status text and a right image or
 * right view. */
package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonListRow1 extends LinearLayout {

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView statusView;
    private final FrameLayout rightLayout;
    private final ImageView imageRight;
    private View rightView;

    public CommonListRow1(Context context) {
        this(context, null);
    }

    public CommonListRow1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int pad = dp(16);
        setPadding(pad, dp(12), pad, dp(12));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        summaryView.setVisibility(GONE);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        statusView.setPadding(dp(8), 0, dp(8), 0);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightLayout = new FrameLayout(context);
        imageRight = new ImageView(context);
        rightLayout.addView(imageRight, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSummaryText(int resId) {
        summaryView.setText(resId);
        summaryView.setVisibility(VISIBLE);
    }

    public void setStatusText(int resId) {
        statusView.setText(resId);
        statusView.setVisibility(VISIBLE);
    }

    public void setStatusText(CharSequence text) {
        statusView.setText(text);
        statusView.setVisibility(VISIBLE);
    }

    public TextView getStatusView() {
        return statusView;
    }

    public void setImageRight(int resId) {
        imageRight.setImageResource(resId);
        imageRight.setVisibility(VISIBLE);
    }

    public ImageView getImageRight() {
        return imageRight;
    }

    /** Puts the given layout at the right end of the row, in place of the one set before. */
    public void setRightView(int layoutId) {
        if (rightView != null) {
            rightLayout.removeView(rightView);
        }
        rightView = LayoutInflater.from(getContext()).inflate(layoutId, rightLayout, false);
        rightLayout.addView(rightView);
    }
}
