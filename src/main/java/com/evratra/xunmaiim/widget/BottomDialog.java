/*
 * Static builders for bottom-anchored option sheets. Each call creates a fresh Dialog in the
 * pop_dialog style on its own layout, so no state is shared between calls. Every builder follows
 * one order: set the content view, pin the window to the bottom with dialogWindowAnim, allow
 * dismissal by touching outside, show, then size the window to full width and wrapped height. Rows
 * or buttons that have a listener dismiss the dialog first and call the listener second. Rows
 * without a listener get no click handler at all, while the last row or the back image only
 * dismisses.
 */
package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.pelvalor.android.callback.OnBottomDialogListener;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utils.ShareWeiBo;

public class BottomDialog {
    /**
     * Three-row sheet on pop_dialog_more. A null or empty string keeps the layout's own text for
     * that row. The center row is made visible only when center_str has text; otherwise it keeps
     * the layout's visibility. top_color is a packed colour int and -1 keeps the layout colour;
     * because -1 is also 0xFFFFFFFF, opaque white cannot be requested through this parameter. The
     * center1 row of the same layout is left as the layout defines it.
     */
    public static void showBottomDialog(Context mContext, String top_str, String center_str, String bottom_str,
                                        int top_color, IOnBottomDialogListener top_listener, IOnBottomDialogListener center_listener) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setContentView(R.layout.pop_dialog_more);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Sizing is applied after show(): width fills the parent and height wraps the rows, so the
        // sheet spans the full window width at the bottom.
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

        RelativeLayout bottomLayout = (RelativeLayout) dialog.findViewById(R.id.bottom_layout);
        TextView bottom_tv = (TextView) dialog.findViewById(R.id.bottom_tv);
        if (!TextUtils.isEmpty(bottom_str)) {
            bottom_tv.setText(bottom_str);
        }
        // A row whose listener is null gets no handler, so tapping it neither dismisses the sheet
        // nor reports anything.
        if (center_listener != null) {
            centerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing first means the sheet is already closing by the time the callback
                    // runs.
                    dialog.dismiss();
                    center_listener.onClicked();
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
        // The bottom row is wired unconditionally and never reports back, so it serves as the
        // cancel row.
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Same three-row flow as the first showBottomDialog, but on pop_dialog_red. Every text and
     * colour comes from the layout. The listeners are of the library OnBottomDialogListener type
     * rather than IOnBottomDialogListener. The center row's visibility is never changed here, so
     * that row shows only if the layout makes it visible.
     */
    public static void showBottomRedDialog(Context mContext, OnBottomDialogListener top_listener, OnBottomDialogListener center_listener) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setContentView(R.layout.pop_dialog_red);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout topLayout = (RelativeLayout) dialog.findViewById(R.id.top_layout);
        RelativeLayout centerLayout = (RelativeLayout) dialog.findViewById(R.id.center_layout);
        RelativeLayout bottomLayout = (RelativeLayout) dialog.findViewById(R.id.bottom_layout);
        if (center_listener != null) {
            centerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    center_listener.onClicked();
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
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Profile sheet on pop_dialog_homepage. It shows the avatar, name, position, company, area and
     * phone, with a back image that dismisses the sheet and a share button. name feeds both the
     * title and the nickname, and cust_id feeds both the avatar URL and the share call.
     */
    public static void showBottomHomePageDialog(final Context mContext, final String name, String cust_id, String position,
                                                String company, String area, String phone) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setContentView(R.layout.pop_dialog_homepage);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView dialog_homepage_back = (ImageView) dialog.findViewById(R.id.dialog_homepage_back);
        RoundedImageView dialog_homepage_avator = (RoundedImageView) dialog.findViewById(R.id.dialog_homepage_avator);
        TextView dialog_homepage_name = (TextView) dialog.findViewById(R.id.dialog_homepage_name);
        TextView dialog_homepage_nickname = (TextView) dialog.findViewById(R.id.dialog_homepage_nickname);
        TextView dialog_homepage_position = (TextView) dialog.findViewById(R.id.dialog_homepage_position);
        TextView dialog_homepage_company = (TextView) dialog.findViewById(R.id.dialog_homepage_company);
        TextView dialog_homepage_area = (TextView) dialog.findViewById(R.id.dialog_homepage_area);
        TextView dialog_homepage_phone = (TextView) dialog.findViewById(R.id.dialog_homepage_phone);
        Button dialog_homepage_share = (Button) dialog.findViewById(R.id.dialog_homepage_share);

        // The title is the name followed by the homepage_title string; a null name prints as
        // "null" through string concatenation.
        dialog_homepage_name.setText(name + mContext.getResources().getString(R.string.homepage_title));
        dialog_homepage_nickname.setText(name);
        // The branch below always replaces this text, substituting a fixed placeholder when the
        // position is null or empty.
        dialog_homepage_position.setText(position);
        final String id = cust_id;
        dialog_homepage_avator.SetUrl(APIConfiguration.getAvatarUrlNormal(id, 1), true);
        if(!TextUtils.isEmpty(position)&&!position.equals("")){
            dialog_homepage_position.setText(position);
        }else {
            dialog_homepage_position.setText("职位不详");
        }
        // Missing company or area rows are hidden with GONE, so the layout collapses them instead
        // of leaving a blank line.
        if(!TextUtils.isEmpty(company)&&!company.equals("")){
            dialog_homepage_company.setText(company);
        }else {
            dialog_homepage_company.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(area)&&!area.equals("")){
            dialog_homepage_area.setText(area);
        }else {
            dialog_homepage_area.setVisibility(View.GONE);
        }
        // The phone is not checked, so a null phone shows as "mobile: null".
        dialog_homepage_phone.setText("mobile: " + phone);
        dialog_homepage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Sharing does not dismiss the sheet; it stays open while ShareWeiBo.showShare runs with
        // the name and id.
        dialog_homepage_share.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ShareWeiBo.showShare(mContext, name, id);
            }
        });


    }

    /**
     * Bottom sheet with one text line and two buttons, on pop_dialog_more_noe. An empty or null
     * string keeps the layout's text, and a colour of -1 keeps the layout's colour. Only the first
     * button can carry a callback. The second button always just dismisses.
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
        // With a null listener the first button gets no handler, so tapping it neither dismisses
        // the sheet nor reports anything.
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

    /**
     * Four-row variant of the three-row sheet, on the same pop_dialog_more layout, with an extra
     * center1 row. Rules match the three-row showBottomDialog. Each of the two center rows becomes
     * visible only when its string has text. Each row reacts only when its listener is non-null.
     * top_color of -1 keeps the layout's colour.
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
        // center1 sits in the same pop_dialog_more layout as center; the three-row overload never
        // touches it.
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
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


}
