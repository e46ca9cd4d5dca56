/*
 * Posts a code the user typed off the main thread. The click handler trims the text, and submit
 * drops empty input. Otherwise submit runs PrizeApi.uploadInvitationCode in an AsyncTask and turns
 * the integer result into a toast. The activity finishes only when the result is 0.
 */
package com.qihoo.magic.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;

import magic.PrizeApi;
import magic.UiUtils;

/**
 * Sends an invitation code to the service: 0 accepted, -2 no network, anything else refused.
 */
public class InvitationCodeInputActivity extends Activity {

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code_input);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeEdit = (EditText) findViewById(R.id.invitation_code_edit);
        findViewById(R.id.invitation_code_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming here means a code made only of spaces reaches submit as an empty string
                // and is dropped without any message.
                submit(codeEdit.getText().toString().trim());
            }
        });
    }

    private void submit(final String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The upload is network work, so it runs in doInBackground; onPostExecute runs back on the
        // main thread, where toasts and finish are allowed.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return PrizeApi.uploadInvitationCode(InvitationCodeInputActivity.this, code);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    Toast.makeText(InvitationCodeInputActivity.this,
                            R.string.invitation_code_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result == -2) {
                    UiUtils.showNetworkErrorToast(InvitationCodeInputActivity.this);
                } else {
                    Toast.makeText(InvitationCodeInputActivity.this,
                            R.string.invitation_code_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
