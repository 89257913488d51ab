/*
 * Fills a grid with a fixed array of emoji, one image cell per entry. Position indexes the array
 * directly and also serves as the item id. Each call reuses a recycled ImageView when one is
 * passed in, then sets its size, padding and picture again.
 */
package com.evratra.xunmaiim.adapter.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalor.android.weight.edittext.Emoji;

/**
 * One page of emoji, each cell showing its emoji's image.
 */
public class EmojiGridAdapter extends BaseAdapter {
    private Context _context;
    private Emoji[] _emojis;

    public EmojiGridAdapter(Context context, Emoji[] emojis) {
        _context = context;
        _emojis = emojis;
    }

    @Override
    public int getCount() {
        return _emojis.length;
    }

    @Override
    public Emoji getItem(int position) {
        return _emojis[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(_context);
        // This is 40 dp in pixels, and it fixes the row height. At density 2.0 it is 80 px, with
        // size / 8 = 10 px of padding on each side.
        int size = (int) (40 * _context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
        imageView.setImageResource(_emojis[position].resourceId);
        return imageView;
    }
}
