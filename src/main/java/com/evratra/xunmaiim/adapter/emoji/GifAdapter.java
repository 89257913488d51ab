/*
 * Pages a ViewPager through the ViewGif set of one type, eight per page, so several pagers can
 * each show a different type. getCount and instantiateItem each build a fresh ViewGif for the
 * stored type to read its size. instantiateItem copies one page of entries into a GifGridAdapter,
 * places it in an inflated gif_grid layout that it adds to the pager, and returns that view, which
 * destroyItem removes. A tap on any cell is passed to the OnBuildInViewGifSelected callback.
 */
package com.evratra.xunmaiim.adapter.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.utilities.OnBuildInViewGifSelected;
import com.evratra.xunmaiim.utilities.ViewGif;

public class GifAdapter extends PagerAdapter {

    private OnBuildInViewGifSelected _onGifSelected;

    private int type;
    private Context _context;

    private final static int ONE_PAGE_COUNT = 8;

    private LayoutInflater _inflater;

    public GifAdapter(Context context, int type, OnBuildInViewGifSelected onGifSelected) {
        this.type = type;
        _context = context;
        _inflater = LayoutInflater.from(context);
        _onGifSelected = onGifSelected;
    }

    @Override
    public int getCount() {
        ViewGif mEmoji = new ViewGif(type);
        int emoji_size = mEmoji.size();
        // Rounds up: with 20 gifs, (20 - 1 + 8) / 8 = 3 pages, the last holding 4; zero gifs give
        // zero pages.
        return (emoji_size - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGif mYutumeiGif = new ViewGif(type);
        int emoji_size = mYutumeiGif.size();
        ViewPager pViewPager = ((ViewPager) container);
        // For page 2 of 20 gifs the slice runs from 16 up to 20, giving a grid array of 4.
        int max_index = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);
        ViewGif[] grid = new ViewGif[max_index - position * ONE_PAGE_COUNT];
        int index = 0;
        if (emoji_size > position * ONE_PAGE_COUNT) {
            for (int idx = position * ONE_PAGE_COUNT; idx < max_index; ++idx) {
                // The type is passed again so each entry is fetched from the same set that size()
                // counted.
                grid[index] = mYutumeiGif.getEmoji(idx, type);
                index++;
            }
        }

        View view = _inflater.inflate(R.layout.gif_grid, null);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.yutumei_gridview);
        gridView.setAdapter(new GifGridAdapter(_context, grid));
        pViewPager.addView(view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
                GifGridAdapter adapter2 = (GifGridAdapter) adapter.getAdapter();
                // Every cell is reported as a selection; this pager has no delete cell, unlike the
                // emoji pager.
                _onGifSelected.onGifSelected(adapter2.getItem(index));
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
