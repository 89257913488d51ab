/*
 * Builds and shows a titleless dialog holding one centred text row for each entry of TEXTS, paired
 * by index with the four listeners, plus a final row with no listener. The window is anchored to
 * the bottom, widened to full width after show(), and closes on a touch outside.
 */
package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.callback.IOnBottomDialogListener;

/**
 * Full-width sheet at the bottom of the screen with four actions and a cancel row.
 */
public class NewBottomDialog {
    /**
     * Paired by index with the listeners array built below, so the order and count of both must
     * stay in step; an extra text would read past that array.
     */
    private static final String[] TEXTS = {"发送给朋友", "分享到动态", "收藏", "复制链接"};

    /**
     * Rows in order: forward, share to dynamic, collect, copy. A row closes the sheet before its
     * listener runs; a null listener makes its row only close the sheet.
     */
    public static void showBottomDialog(Context mContext, IOnBottomDialogListener forward_listener,
                                        IOnBottomDialogListener share_listener, IOnBottomDialogListener collect_listener,
                                        IOnBottomDialogListener copy_listener) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        IOnBottomDialogListener[] listeners = {forward_listener, share_listener, collect_listener, copy_listener};
        for (int i = 0; i < TEXTS.length; i++) {
            layout.addView(row(mContext, dialog, TEXTS[i], listeners[i]));
        }
        // Without a listener this last row only closes the sheet.
        layout.addView(row(mContext, dialog, "取消", null));
        dialog.setContentView(layout);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Spans the full screen width while the height follows the rows.
        win.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static TextView row(Context context, final Dialog dialog, String text, final IOnBottomDialogListener listener) {
        // Converts 14 dp to pixels. For example, density 3.0 gives 42 px on every side of each
        // row.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        return row;
    }
}
