/*
 * Fills a grid with a fixed array of built-in gifs, one cover image per cell. Position indexes the
 * array and also serves as the item id. Any recycled ImageView is reused, then sized, padded and
 * given its picture again on every call.
 */
package com.evratra.xunmaiim.adapter.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evratra.xunmaiim.utilities.ViewGif;

/**
 * One page of built-in gifs, each cell showing its gif's cover.
 */
public class GifGridAdapter extends BaseAdapter {
    private Context _context;
    private ViewGif[] _gifs;

    public GifGridAdapter(Context context, ViewGif[] gifs) {
        _context = context;
        _gifs = gifs;
    }

    @Override
    public int getCount() {
        return _gifs.length;
    }

    @Override
    public ViewGif getItem(int position) {
        return _gifs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(_context);
        // This is 70 dp in pixels. At density 1.5 it is 105 px, and integer division gives 105 /
        // 10 = 10 px of padding.
        int size = (int) (70 * _context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        imageView.setImageResource(_gifs[position].resourceId);
        return imageView;
    }
}
