package com.xd.cn.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.common.utils.ActivityUtils;

/**
 * Alert dialog: the subclass's content above two buttons (left and right event), in a window of
 * the subclass's size with a transparent background.
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    /**
     * A button: its text and what a click on it does.
     */
    public static class Event {
        final String text;
        final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * @return the view shown above the buttons, or null when there is nothing to show
     */
    public abstract View getContentView();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    /**
     * @return {width, height} of the window in px
     */
    public abstract int[] getLayoutParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 keeps the default theme; without a title the window holds only the view built in
        // onCreateView.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A finished activity or null content gives no view, so the dialog shows nothing.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        View content = getContentView();
        if (content == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // leftEvent() and rightEvent() must not return null, because createButton reads event.text
        // and event.listener.
        buttons.addView(createButton(activity, leftEvent(), Color.parseColor("#888888")));
        buttons.addView(createButton(activity, rightEvent(), Color.parseColor("#00B9C8")));
        // The button row takes what the content leaves of the window's height.
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView createButton(Activity activity, Event event, int textColor) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(textColor);
        button.setText(event.text);
        button.setOnClickListener(event.listener);
        // A width of 0 with weight 1 splits the row evenly between the two buttons.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // onStart can run without a dialog, such as when SafeDialogFragment turned showsDialog
        // off, or after the activity ended.
        if (ActivityUtils.isActivityNotAlive(getActivity()) || dialog == null || dialog.getWindow() == null) {
            return;
        }
        // getLayoutParams() must hold at least two values. For example, {600, 400} gives a 600 x
        // 400 px window, and ViewGroup.LayoutParams constants such as MATCH_PARENT are accepted
        // too.
        int[] size = getLayoutParams();
        // The transparent window background leaves the white root as the only visible area of the
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(size[0], size[1]);
    }
}
