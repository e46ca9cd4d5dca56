/* Stand-in for the maker's common UI library switch row (com.qihoo360.mobilesafe.ui.common.layout):
 * a title (android:text) and a check box. */
package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.mobilesafe.ui.common.checkbox.CommonCheckBox;

public class CommonListRowSwitcher extends LinearLayout {

    public CommonListRowSwitcher(Context context) {
        this(context, null);
    }

    public CommonListRowSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            title.setText(a.getText(0));
            a.recycle();
        }
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(new CommonCheckBox(context));
    }
}
