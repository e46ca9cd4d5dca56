/* Stand-in for the maker's common UI library bottom bar (com.qihoo360.mobilesafe.ui.common.layout):
 * a cancel button and an OK button side by side. */
package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class CommonBottomBar2 extends LinearLayout {

    private final Button buttonCancel;
    private final Button buttonOK;

    public CommonBottomBar2(Context context) {
        this(context, null);
    }

    public CommonBottomBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        buttonCancel = new Button(context);
        buttonCancel.setText(android.R.string.cancel);
        addView(buttonCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonOK = new Button(context);
        buttonOK.setText(android.R.string.ok);
        addView(buttonOK, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public Button getButtonOK() {
        return buttonOK;
    }

    public Button getButtonCancel() {
        return buttonCancel;
    }
}
