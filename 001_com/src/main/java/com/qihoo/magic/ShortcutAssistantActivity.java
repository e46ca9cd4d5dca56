/*
 * Screen for recreating home screen shortcuts for WeChat and QQ. onCreate binds the back button
 * and makes a click on either row call ShortcutInstallHelper.installShortcut for that app. Each
 * onResume re-checks, per app, whether it is installed and whether its shortcut exists. An
 * installed app's row gets a repair button that is enabled only while the shortcut is absent, and
 * an app that is not installed has its row disabled and its right image hidden. styleRepairButton
 * then sets the button's text, size and colour from its enabled state.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;

import magic.ShortcutApp;
import magic.ShortcutInstallHelper;
import magic.ShortcutUtil;

public class ShortcutAssistantActivity extends Activity {

    private static final String TAG = AppConfig.DEBUG ? "ShortcutAssistantActivity" :
            ShortcutAssistantActivity.class.getSimpleName();

    /**
     * Rows bound in onCreate and reconfigured on every onResume.
     */
    private CommonListRow1 wechatRow;
    private CommonListRow1 qqRow;

    private FrameLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortcut_assistant);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {      //在此退出快捷助手页面
                finish();
            }
        });

        wechatRow = (CommonListRow1) findViewById(R.id.wechat_repair);
        wechatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //安装微信的快捷方式
                ShortcutInstallHelper.installShortcut(ShortcutAssistantActivity.this,
                        ShortcutApp.WECHAT);
            }
        });
        qqRow = (CommonListRow1) findViewById(R.id.qq_repair);
        qqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //安装QQ的快捷方式
                ShortcutInstallHelper.installShortcut(ShortcutAssistantActivity.this,
                        ShortcutApp.QQ);

            }
        });
        titleLayout = (FrameLayout) findViewById(R.id.fl_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One drawable instance becomes the right-image background of both rows, while each repair
        // button gets its own from a fresh getDrawable call.
        Drawable backGroundDrawable = getResources()
                .getDrawable(R.drawable.selector_shortcut_assistant);



        // Shared by both blocks below; each block looks up repair_btn inside its own row after
        // setRightView inflates the row-right layout.
        Button repairBtn;
        // 微信快捷修复
        if (ShortcutUtil.isAppInstalled(ShortcutApp.WECHAT)) {
            wechatRow.setEnabled(true);
            // If the inflated layout holds no repair_btn, the row stays enabled but gets no
            // button, and only its onCreate click listener acts.
            wechatRow.setRightView(R.layout.shortcut_assistant_row_right);
            wechatRow.getImageRight().setBackgroundDrawable(backGroundDrawable);

            repairBtn = (Button) wechatRow.findViewById(R.id.repair_btn);
            if (repairBtn != null) {
                repairBtn.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.selector_shortcut_assistant));
                repairBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShortcutInstallHelper.installShortcut(ShortcutAssistantActivity.this,
                                ShortcutApp.WECHAT);
                    }
                });
                // The button is enabled only while no WeChat shortcut exists; because this runs in
                // onResume, returning to the screen after a shortcut is added disables it.
                repairBtn.setEnabled(!ShortcutUtil.hasShortcut(ShortcutApp.WECHAT));
                styleRepairButton(repairBtn);
            }
        } else {
            wechatRow.setEnabled(false);
            wechatRow.getImageRight().setVisibility(View.GONE);
        }
        // QQ快捷修复
        if (ShortcutUtil.isAppInstalled(ShortcutApp.QQ)) {
            // Same steps as for WeChat, except the right-image background is set before
            // setRightView replaces the right view.
            qqRow.setEnabled(true);

            qqRow.getImageRight().setBackgroundDrawable(backGroundDrawable);
            qqRow.setRightView(R.layout.shortcut_assistant_row_right);
            repairBtn = (Button) qqRow.findViewById(R.id.repair_btn);
            if (repairBtn != null) {
                repairBtn.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.selector_shortcut_assistant));
                repairBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShortcutInstallHelper.installShortcut(ShortcutAssistantActivity.this,
                                ShortcutApp.QQ);
                    }
                });
                repairBtn.setEnabled(!ShortcutUtil.hasShortcut(ShortcutApp.QQ));
                styleRepairButton(repairBtn);
            }
        } else {
            // Disabling the row stops its onCreate click listener from firing, and hiding the
            // right image leaves no repair button.
            qqRow.setEnabled(false);
            qqRow.getImageRight().setVisibility(View.GONE);
        }
    }

    /**
     * Enabled means no shortcut exists yet, so the button shows the not-exists text at 14sp in
     * common_white. Disabled shows the exists text at 15sp in common_font_color_3.
     */
    private void styleRepairButton(Button button) {
        if (button.isEnabled()) {
            button.setText(R.string.shortcut_assistant_not_exists);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setTextColor(getResources().getColor(R.color.common_white));
        } else {
            button.setText(R.string.shortcut_assistant_exists);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(getResources().getColor(R.color.common_font_color_3));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
