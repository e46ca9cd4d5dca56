/*
 * Dialog built from the dialog_message layout. The constructor looks up the title, the message,
 * the content frame and the two buttons once and keeps them in final fields, and every setter
 * writes straight to those views. Both buttons start with a shared dismiss listener that the
 * setters replace. The many differently named setters all end in the same setText and
 * setOnClickListener calls.
 */
package magic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;

/**
 * The app's plain dialog: a title, a message or a custom view, and two buttons. The positive
 * button is common_btn_middle, the negative one common_btn_left; each dismisses the dialog unless
 * a listener is set.
 */
public class MessageDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // The title feature must be removed before setContentView, because the platform refuses
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_message);
        contentView = (FrameLayout) findViewById(R.id.common_dialog_content);
        positiveButton = (Button) findViewById(R.id.common_btn_middle);
        negativeButton = (Button) findViewById(R.id.common_btn_left);
        // One listener instance serves both buttons, so either button closes the dialog until its
        // listener is replaced.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        positiveButton.setOnClickListener(dismiss);
        negativeButton.setOnClickListener(dismiss);
    }

    public MessageDialog(Context context, String title, String message) {
        this(context);
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public void setTitle(int titleId) {
        // Overrides the window title setter to write into the layout's own title view, because the
        // window's title bar is removed.
        titleView.setText(titleId);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideTitle() {
        setTitleVisible(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    public void setCustomView(View view) {
        contentView.removeAllViews();
        // Replaces any earlier custom view; the new view fills the frame's width and takes its own
        // height.
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setButtonVisible(int buttonId, boolean visible) {
        // Accepts any view id in the dialog, not only the two buttons; an id that is not found
        // does nothing.
        View button = findViewById(buttonId);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // A listener set here replaces the default dismiss, so it must call dismiss itself if the
        // dialog should close. A null listener leaves the button doing nothing.
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButtonText(int textId) {
        positiveButton.setText(textId);
    }

    public void setNegativeButtonText(int textId) {
        negativeButton.setText(textId);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    /**
     * These short-name aliases only forward to the button setters above.
     */
    public void setPositiveText(int textId) {
        setPositiveButtonText(textId);
    }

    public void setNegativeText(int textId) {
        setNegativeButtonText(textId);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setPositiveButtonListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setNegativeButtonListener(listener);
    }
}
