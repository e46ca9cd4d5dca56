package magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for views and drawables: dp-to-pixel conversion, removing window views while
 * ignoring failures, drawable-to-bitmap conversion, readable file sizes, a pressed-state drawable,
 * PNG encoding and two error toasts. The methods keep no state apart from the constant unit table,
 * and createPressedStateDrawable builds on drawableToBitmap.
 */
public class UiUtils {

    public static int dpToPx(@NonNull Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest: density 2.75 and 10 dp give 27.5 + 0.5 =
        // 28 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static void removeViewSafely(@NonNull Context context, @Nullable View view) {
        if (view != null) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Any Throwable is swallowed, including the IllegalArgumentException thrown when
                // the view is not attached.
                wm.removeView(view);
            } catch (Throwable exp) {
            }
        }
    }

    public static void removeWindowView(@NonNull WindowManager wm, @Nullable View view) {
        if (view != null) {
            try {
                wm.removeView(view);
            } catch (Throwable exp) {
            }
        }
    }

    @Nullable
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Returns the drawable's own bitmap, so changes to the result show in the
                // drawable.
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // Drawables without an intrinsic size, such as plain colours, are drawn into a 1×1
            // bitmap.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's bounds, and they stay changed afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private static String[] SIZE_UNITS = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};

    public static String formatFileSize(long size) {
        long s = size;
        int idx = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches PB. For example, 1536
        // gives s = 1 and idx = 1 and prints "1.50 KB"; negative sizes stay in bytes.
        while (s / 1024 >= 1 && idx < SIZE_UNITS.length - 1) {
            s /= 1024;
            idx++;
        }

        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%4.2f %s", (float) (size / (Math.pow(1024, idx))), SIZE_UNITS[idx]);
    }

    public static Drawable createPressedStateDrawable(Drawable base) {
        final Drawable pressed = new BitmapDrawable(null, UiUtils.drawableToBitmap(base));
        // 256 × 0.5 gives alpha 128, about half opacity.
        pressed.setAlpha((int) (256 * 0.5f));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so the pressed entry must come
        // before the empty catch-all set.
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
        stateListDrawable.addState(new int[]{ }, base);
        return stateListDrawable;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] buffer = null;
        if (bitmap != null) {
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                buffer = outStream.toByteArray();
            } finally {
                IoUtils.closeQuietly(outStream);
            }
        }

        return buffer;
    }

    public static void showNetworkErrorToast(Context context) {
        Toast.makeText(context, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
    }

    public static void showUnknownErrorToast(Context context) {
        Toast.makeText(context, R.string.unknow_err, Toast.LENGTH_SHORT).show();
    }
}
