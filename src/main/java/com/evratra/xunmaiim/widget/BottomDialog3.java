package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;

/**
 * Four-row variant built on the same pop_dialog_more layout as BottomDialog, with an extra center1
 * row.
 */
public class BottomDialog3 {
    /**
     * Rules match BottomDialog.showBottomDialog. Each of the two center rows becomes visible only
     * when its string has text. Each row reacts only when its listener is non-null. top_color of
     * -1 keeps the layout's colour.
     */
    public static void showBottomDialog(Context mContext, String top_str, String center_str, String center1_str, String bottom_str,
                                        int top_color, IOnBottomDialogListener top_listener, IOnBottomDialogListener center_listener, IOnBottomDialogListener center1_listener) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setContentView(R.layout.pop_dialog_more);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout topLayout = (RelativeLayout) dialog.findViewById(R.id.top_layout);
        TextView top_tv = (TextView) dialog.findViewById(R.id.top_tv);
        if (!TextUtils.isEmpty(top_str)) {
            top_tv.setText(top_str);
        }
        if (top_color != -1) {
            top_tv.setTextColor(top_color);
        }

        RelativeLayout centerLayout = (RelativeLayout) dialog.findViewById(R.id.center_layout);
        TextView center_tv = (TextView) dialog.findViewById(R.id.center_tv);
        if (!TextUtils.isEmpty(center_str)) {
            center_tv.setText(center_str);
            centerLayout.setVisibility(View.VISIBLE);
        }
        // Requires center1_layout and center1_tv to exist in pop_dialog_more; otherwise the
        // lookups return null and the next calls fail.
        RelativeLayout center1Layout = (RelativeLayout) dialog.findViewById(R.id.center1_layout);
        TextView center1_tv = (TextView) dialog.findViewById(R.id.center1_tv);
        if (!TextUtils.isEmpty(center1_str)) {
            center1_tv.setText(center1_str);
            center1Layout.setVisibility(View.VISIBLE);
        }

        RelativeLayout bottomLayout = (RelativeLayout) dialog.findViewById(R.id.bottom_layout);
        TextView bottom_tv = (TextView) dialog.findViewById(R.id.bottom_tv);
        if (!TextUtils.isEmpty(bottom_str)) {
            bottom_tv.setText(bottom_str);
        }
        // Every optional row dismisses before invoking its callback, matching the other sheets.
        if (center_listener != null) {
            centerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    center_listener.onClicked();
                }
            });
        }
        if (center1_listener != null) {
            center1Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    center1_listener.onClicked();
                }
            });
        }
        if (top_listener != null) {
            topLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    top_listener.onClicked();
                }
            });
        }
        // The bottom row is always the plain close action.
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
