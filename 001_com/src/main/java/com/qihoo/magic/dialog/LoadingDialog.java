/*
 * A Dialog that back and outside touches cannot dismiss, so the caller must dismiss it. The
 * message resource id is kept from the constructor and set in onCreate, once the layout exists.
 */
package com.qihoo.magic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;

/**
 * A modal spinner with a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private final int messageId;

    public LoadingDialog(Context context, int messageId) {
        super(context);
        this.messageId = messageId;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_message)).setText(messageId);
    }
}
