/*
 * Shows the prize state in two passes. onCreate first fills the views from the values
 * PrizeApi.PrizeInfo reads out of the shared preferences. An AsyncTask then confirms any pending
 * prize, fetches fresh info, saves it to the same preferences and confirms again. showPrize is the
 * one place that maps a PrizeInfo onto the views, and it also sets prizeUrl for the open button.
 */
package com.qihoo.magic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import magic.PrizeApi;
import magic.UriDispatcher;

/**
 * The share event: the stored prize state at once, then the service's answer, which is stored and
 * whose prizes are confirmed back to the service.
 */
public class SharePrizeGalleryActivity extends Activity {

    private TextView statusView;
    private TextView shareNumberView;
    private TextView prizeValueView;
    private View openButton;
    /**
     * Set by each showPrize call; the open button is hidden while it is empty, so a click always
     * parses the last non-empty value.
     */
    private String prizeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_prize_gallery);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusView = (TextView) findViewById(R.id.prize_status);
        shareNumberView = (TextView) findViewById(R.id.prize_share_number);
        prizeValueView = (TextView) findViewById(R.id.prize_value);
        openButton = findViewById(R.id.prize_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.dispatch(SharePrizeGalleryActivity.this, Uri.parse(prizeUrl));
            }
        });

        // The same preferences object feeds the first display and receives the background result,
        // so the next visit starts from the last fetched state.
        final SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        showPrize(new PrizeApi.PrizeInfo(prefs));

        new AsyncTask<Void, Void, PrizeApi.PrizeInfo>() {
            @Override
            protected PrizeApi.PrizeInfo doInBackground(Void... params) {
                // a prize fetched before and not yet confirmed is confirmed first, so that it is
                // not counted again
                if (!PrizeApi.claimPrizeCallback(SharePrizeGalleryActivity.this)) {
                    // If the pending confirmation fails, nothing is fetched; the null result is
                    // ignored in onPostExecute, so the cached display stays.
                    return null;
                }
                PrizeApi.PrizeInfo info = PrizeApi.fetchPrize(SharePrizeGalleryActivity.this);
                if (info != null) {
                    info.saveToPreferences(prefs);
                    // Confirms the prize just fetched; its result is not checked here, and the
                    // call at the top of the next run covers a prize left unconfirmed.
                    PrizeApi.claimPrizeCallback(SharePrizeGalleryActivity.this);
                }
                return info;
            }

            @Override
            protected void onPostExecute(PrizeApi.PrizeInfo info) {
                // isFinishing keeps the views from being updated after the user has left while the
                // request was running.
                if (info != null && !isFinishing()) {
                    showPrize(info);
                }
            }
        }.execute();
    }

    private void showPrize(PrizeApi.PrizeInfo info) {
        statusView.setText(info.active ? R.string.prize_active : R.string.prize_inactive);
        shareNumberView.setText(getString(R.string.prize_share_number, info.shareNumber));
        prizeValueView.setText(getString(R.string.prize_value, info.totalPrizeValue));
        // A total of 0 or less hides the value line, so a user with no prize sees only the status
        // and the share count.
        prizeValueView.setVisibility(info.totalPrizeValue > 0 ? View.VISIBLE : View.GONE);
        prizeUrl = info.prizeUrl;
        openButton.setVisibility(TextUtils.isEmpty(prizeUrl) ? View.GONE : View.VISIBLE);
    }
}
