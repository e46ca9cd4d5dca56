package h5scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.magic.LockEntryActivity;
import com.qihoo.magic.LockSettingActivity;
import com.qihoo.magic.activity.*;
import com.qihoo.magic.dialog.LoadingDialog;
import com.qihoo.magic.view.HelpActivity;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import magic.LockManager;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
    @Test
    public void screens() throws Exception {
        Class<?>[] cls = {AboutActivity.class, OtherActivity.class, HelpActivity.class, ManagerActivity.class,
                com.qihoo360.mobilesafe.newssdk.EmbedListActivity.class, com.qihoo360.mobilesafe.charge.plugin.SettingActivity.class,
                LockSettingActivity.class};
        for (Class<?> c : cls) {
            Activity a = Robolectric.buildActivity((Class<Activity>) c).setup().get();
            System.out.println("OPENED " + c.getSimpleName() + " finishing=" + a.isFinishing());
        }
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println("VERSION " + ((TextView) a.findViewById(R.id.about_version)).getText());
        // lock entry without password -> settings
        a = Robolectric.buildActivity(LockEntryActivity.class, new Intent().putExtra("from", 0)).setup().get();
        System.out.println("ENTRY nopw finishing=" + a.isFinishing() + " next=" + shadowOf(a).getNextStartedActivity());
        // set password through settings
        Activity s = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.lock_new_password)).setText("1357");
        ((EditText) s.findViewById(R.id.lock_confirm_password)).setText("1357");
        s.findViewById(R.id.lock_save).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " set=" + LockManager.getInstance().isPasswordSet());
        a = Robolectric.buildActivity(LockEntryActivity.class, new Intent().putExtra("from", 0)).setup().get();
        ((EditText) a.findViewById(R.id.lock_password_edit)).setText("0000");
        a.findViewById(R.id.lock_confirm).performClick();
        System.out.println("WRONG " + ShadowToast.getTextOfLatestToast() + " finishing=" + a.isFinishing());
        ((EditText) a.findViewById(R.id.lock_password_edit)).setText("1357");
        a.findViewById(R.id.lock_confirm).performClick();
        System.out.println("RIGHT finishing=" + a.isFinishing() + " next=" + shadowOf(a).getNextStartedActivity());

        LoadingDialog d = new LoadingDialog(a, R.string.submiting);
        d.show();
        System.out.println("DIALOG " + ((TextView) d.findViewById(R.id.loading_message)).getText());
        d.dismiss();

        LocalServer server = LocalServer.start(0, new File(System.getProperty("java.io.tmpdir")));
        System.setProperty("magic.server", server.getBaseUrl());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity g = Robolectric.buildActivity(SharePrizeGalleryActivity.class).setup().get();
        for (int i = 0; i < 200; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        System.out.println("PRIZE " + ((TextView) g.findViewById(R.id.prize_status)).getText() + " | "
                + ((TextView) g.findViewById(R.id.prize_share_number)).getText() + " open=" + g.findViewById(R.id.prize_open).getVisibility()
                + " prizereq=" + server.getRequestCount("/activity/prize") + " cb=" + server.getRequestCount("/activity/prizecb"));
        g.findViewById(R.id.prize_open).performClick();
        System.out.println("PRIZE next=" + shadowOf(g).getNextStartedActivity());
        server.stop();
        System.clearProperty("magic.server");
    }
}
