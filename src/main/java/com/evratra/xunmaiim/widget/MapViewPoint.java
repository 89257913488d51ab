/*
 * Draws the map_point drawable centred in the view's bounds. The bitmap and the last computed
 * top-left offset are static, so every instance shares them and each new instance decodes the
 * bitmap again.
 */
package com.evratra.xunmaiim.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.evratra.xunmaiim.R;

public class MapViewPoint extends View {
    public static Bitmap mBitmap;
    public static int w,h;

    public MapViewPoint(Context context) {
        super(context);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100x80 view and a 20x20 bitmap, the top-left is (40, 30).
        w=getWidth() / 2 - mBitmap.getWidth() / 2;
        h=getHeight() / 2 - mBitmap.getHeight() / 2;
        canvas.drawBitmap(mBitmap, w,h, null);

    }

}
