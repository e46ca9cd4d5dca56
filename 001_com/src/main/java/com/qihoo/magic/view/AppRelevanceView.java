package com.qihoo.magic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows a row of app icons: the app first, then the apps related to it.
 */
public class AppRelevanceView extends LinearLayout {

    private static final int ICON_SIZE_DP = 48;
    private static final int ICON_MARGIN_DP = 8;

    public AppRelevanceView(Context context) {
        super(context);
        init();
    }

    public AppRelevanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIcons(List<Bitmap> icons) {
        removeAllViews();
        if (icons == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (ICON_SIZE_DP * density);
        int margin = (int) (ICON_MARGIN_DP * density);
        for (Bitmap icon : icons) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(icon);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(view, lp);
        }
    }
}
