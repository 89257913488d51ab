/*
 * Shows a location attachment as a background image with an address caption laid over its bottom
 * edge. Every constructor builds the two child views through init. setAddress then fills the
 * caption, hides it when the address is empty, and resets the image to a fixed height of 100dp.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.evratra.xunmaiim.R;

public class LocationView extends RelativeLayout {

    TextView  address;
    ImageView image;

    public LocationView(Context context) {
        super(context);
        init(context);
    }

    public LocationView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public LocationView(Context context, AttributeSet attr, int flag) {
        super(context, attr, flag);
        init(context);
    }

    /**
     * The image is added before the caption, so the caption draws on top where they overlap.
     * ALIGN_PARENT_BOTTOM pins the caption to the bottom of the layout.
     */
    private void init(Context context) {
        image = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(imgParams);
        image.setImageResource(R.drawable.default_location_attachment_bg);
        // FIT_XY stretches the drawable to fill the view's bounds without keeping its aspect
        // ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        address = new TextView(context);
        RelativeLayout.LayoutParams addressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address.setLayoutParams(addressParams);
        address.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        address.setBackgroundColor(context.getResources().getColor(R.color.location_text_background));
        address.setTextColor(Color.WHITE);
        // These padding values are raw pixels, not dp, so the visible padding changes with screen
        // density.
        address.setPadding(10, 10, 10, 10);

        addView(image);
        addView(address);
    }

    public void setAddress(String address) {
        // INVISIBLE rather than GONE keeps the caption's space in the layout. Null and "" both
        // count as empty here.
        if (TextUtils.isEmpty(address)) {
            this.address.setVisibility(View.INVISIBLE);
        } else {
            this.address.setVisibility(View.VISIBLE);
        }
        this.address.setText(address);
        Rect bounds = new Rect();
        Paint paint = this.address.getPaint();
        paint.getTextBounds(
                TextUtils.isEmpty(address) ? getResources().getString(R.string.unknown_loaction) : address, 0,
                TextUtils.isEmpty(address) ? 0 : address.length(), bounds);

        // Replaces the WRAP_CONTENT height from init with 100dp converted to pixels. With a
        // density of 2 that is 200px, whatever the drawable's own size is.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, QyxWeightDensityUtils.dp2px(getContext(),100f));
        image.setLayoutParams(imgParams);

        // New params need the bottom rule again, or the caption would move to the top of the
        // layout.
        RelativeLayout.LayoutParams addressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.address.setLayoutParams(addressParams);
    }
}
