package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;

/**
 * Bottom sheet with one text line and two buttons.
 */
public class BottomDialog2 {
    /**
     * An empty or null string keeps the layout's text, and a colour of -1 keeps the layout's
     * colour. Only the first button can carry a callback. The second button always just dismisses.
     */
    public static void showBottomDialog(Context mContext, String pop_dialog_more_one_str, String btn_one_str, String btn_two_str,
                                        int pop_dialog_more_one_color, IOnBottomDialogListener btn_one_listener) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setContentView(R.layout.pop_dialog_more_noe);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView pop_dialog_more_one_tv = (TextView) dialog.findViewById(R.id.pop_dialog_more_one_tv);
        if (!TextUtils.isEmpty(pop_dialog_more_one_str)) {
            pop_dialog_more_one_tv.setText(pop_dialog_more_one_str);
        }
        if (pop_dialog_more_one_color != -1) {
            pop_dialog_more_one_tv.setTextColor(pop_dialog_more_one_color);
        }
        Button btn_one = (Button) dialog.findViewById(R.id.pop_dialog_more_one_btn1);
        if (!TextUtils.isEmpty(btn_one_str)) {
            btn_one.setText(btn_one_str);
        }
        Button btn_two = (Button) dialog.findViewById(R.id.pop_dialog_more_one_btn2);
        if (!TextUtils.isEmpty(btn_two_str)) {
            btn_two.setText(btn_two_str);
        }
        // Without a listener the first button has no handler, so tapping it neither calls back nor
        // closes the sheet.
        if (btn_one_listener != null) {
            btn_one.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    btn_one_listener.onClicked();
                }
            });
        }
        btn_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
