/*
 * Asks whether to share a plugin named by the pkg_name extra, showing its icon and label. onCreate
 * finishes at once if the intent, the name, the package info or its application info is missing.
 * Otherwise it shows a non-cancelable dialog, so only its two buttons end it. Accepting bumps the
 * share count, opens XposedShareActivity with the same name, reports and finishes. Refusing bumps
 * the diss count, reports, dismisses and finishes, and both reports prefix the name with the A/B
 * test tag.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msdocker.MSDocker;
import com.qihoo.sdk.report.AbTestTag;

import java.util.HashMap;
import java.util.Map;

import magic.MessageDialog;
import magic.StatsReporter;

public class XposedShareTipDlgActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xposed_dlg);

        Intent intent = getIntent();
        if (intent != null) {
            final String pkgName = intent.getStringExtra("pkg_name");
            if (!TextUtils.isEmpty(pkgName)) {
                // Package info comes from MSDocker's plugin manager; the icon and label are then
                // loaded from its ApplicationInfo with this activity's PackageManager.
                PackageInfo packageInfo =
                        MSDocker.pluginManager().getPackageInfo(pkgName, 0, 0);
                if (null != packageInfo && packageInfo.applicationInfo != null) {
                    showShareDialog(pkgName,
                            packageInfo.applicationInfo.loadIcon(getPackageManager()),
                            packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }


    }

    private void showShareDialog(final String pkgName, Drawable imgDrawable, String label) {
        final MessageDialog dialog = new MessageDialog(XposedShareTipDlgActivity.this);
        // Not cancelable, so back or outside taps do not close it and one of the two buttons must
        // be chosen.
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and set as the dialog's only content once title and message
        // are hidden.
        View contentView = inflater.inflate(R.layout.xposed_dlg_share_content, null);
        ((ImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(imgDrawable);
        ((TextView) contentView.findViewById(R.id.tv_name)).setText(label);
        dialog.hideTitle();
        dialog.hideMessage();
        dialog.setCustomView(contentView);
        dialog.setPositiveText(R.string.xposed_share_right_now);
        dialog.setNegativeText(R.string.xposed_refuse);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read and written back as count + 1 through XposedShareManager.
                XposedShareManager.setShareCount(XposedShareManager.getShareCount() + 1);

                Intent intent = new Intent(XposedShareTipDlgActivity.this, XposedShareActivity.class);
                intent.putExtra("pkg_name", pkgName);
                startActivity(intent);

                Map<String, String> params = new HashMap<String, String>();
                // Any tag other than A is reported as B.
                if (XposedAbTest.getAbTestTag(XposedShareTipDlgActivity.this) == AbTestTag.A) {
                    params.put("pkg_name", "AbTest.A:" + pkgName);
                } else {
                    params.put("pkg_name", "AbTest.B:" + pkgName);
                }
                StatsReporter.report("xp_click_share_btn_in_dialog", params);
                // Finishes this host activity; the share flow continues in XposedShareActivity
                // started above.
                finish();
            }
        });

        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts refusals the same way the positive button counts shares.
                XposedShareManager.setDissCount(XposedShareManager.getDissCount() + 1);

                Map<String, String> params = new HashMap<String, String>();
                if (XposedAbTest.getAbTestTag(XposedShareTipDlgActivity.this) == AbTestTag.A) {
                    params.put("pkg_name", "AbTest.A:" + pkgName);
                } else {
                    params.put("pkg_name", "AbTest.B:" + pkgName);
                }
                StatsReporter.report("xp_click_diss_btn_in_dialog", params);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
