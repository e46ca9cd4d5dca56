/* Stand-in for the maker's common UI library check box (com.qihoo360.mobilesafe.ui.common.checkbox):
 * a plain check box and the listener type its rows report changes to. */
package com.qihoo360.mobilesafe.ui.common.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CommonCheckBox extends CheckBox {

    public interface OnCheckChangedListener {
        void onCheckChanged(View view, boolean isChecked);
    }

    public CommonCheckBox(Context context) {
        super(context);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
