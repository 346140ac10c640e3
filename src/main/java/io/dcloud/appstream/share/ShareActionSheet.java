/*
 * Builds the panel in code each time showSheet runs: a gray title, one black button per item
 * labeled with the item's "title" field, and a red cancel button. The window is pinned to the
 * bottom at full width. The setters only store values, so they must be called before showSheet.
 * Each button closes the dialog and then passes its position to the listener.
 */
package io.dcloud.appstream.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 底部分享面板：标题、分享项、取消按钮。
 * 点击取消时位置为 0，第 k 个分享项的位置为 k + 1。
 */
public class ShareActionSheet extends Dialog {

    public interface ShareActionSheetListener {
        void onItemClick(int position);
    }

    private String cancelText;
    private String title;
    /**
     * Starts empty, so without items the panel shows only the title and the cancel button.
     */
    private JSONArray items = new JSONArray();
    private ShareActionSheetListener listener;

    public ShareActionSheet(Activity activity) {
        super(activity);
    }

    public ShareActionSheet(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setCancelButtonText(String text) {
        cancelText = text;
    }

    public void setSheetTitle(String title) {
        this.title = title;
    }

    public void setSheetItems(JSONArray items) {
        this.items = items;
    }

    public void setOnItemClickListener(ShareActionSheetListener listener) {
        this.listener = listener;
    }

    public void setSheetCancelable(boolean cancelable) {
        setCancelable(cancelable);
        // Covers both the back key and taps outside the panel.
        setCanceledOnTouchOutside(cancelable);
    }

    public void showSheet() {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.GRAY);
        titleView.setGravity(Gravity.CENTER);
        // The padding is in pixels, not dp.
        titleView.setPadding(0, 24, 0, 24);
        sheet.addView(titleView);

        for (int i = 0; i < items.length(); i++) {
            // Item i gets position i + 1: with three items, the buttons report 1, 2 and 3, and
            // cancel reports 0.
            sheet.addView(button(items.optJSONObject(i).optString("title"), i + 1, Color.BLACK));
        }
        sheet.addView(button(cancelText, 0, Color.RED));

        // Must come before setContentView, so showSheet works once per dialog; a second call would
        // request the feature after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    private Button button(String text, final int position, int color) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return button;
    }
}
