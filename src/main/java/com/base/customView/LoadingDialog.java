package com.base.customView;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title bar of a screen, not a dialog: show() finds the bar's views in the activity's own
 * layout and sets the title text, dismiss() lets go of them. The views are found by id name:
 * the back view under the first of BACK_IDS that the layout holds (the ids the screens compare in
 * their onClick), the title under "main_title", the optional right icon under
 * "auth_activityCancelTokenButton" and the optional right text under "title_right_text".
 */
public class LoadingDialog {

    /** Tried in this order; a screen whose layout has two of them gets the first. */
    private static final String[] BACK_IDS = {"back_layout", "title_view_back", "btn_setreader_back",
            "closeButton", "imgbtn_close", "ib_back", "tvLeftTitle", "left_button",
            "img_button_add_reader", "cancel_layout", "tv_back"};

    /** The back view, under each name the screens use for it. */
    public View backView, backButton, closeView, closeButton, leftView, leftButton, cancelButton, confirmButton;
    /** Null where the layout has none. */
    public ImageView rightIcon;
    /** Null where the layout has none. */
    public TextView rightButton;

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    public void show(Activity activity, String title) {
        View back = null;
        for (int i = 0; back == null && i < BACK_IDS.length; i++) {
            back = find(activity, BACK_IDS[i]);
        }
        backView = backButton = closeView = closeButton = leftView = leftButton = cancelButton = confirmButton = back;
        rightIcon = (ImageView) find(activity, "auth_activityCancelTokenButton");
        rightButton = (TextView) find(activity, "title_right_text");
        ((TextView) find(activity, "main_title")).setText(title);
    }

    public void dismiss() {
        backView = backButton = closeView = closeButton = leftView = leftButton = cancelButton = confirmButton = null;
        rightIcon = null;
        rightButton = null;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }
}
