/*
 * Pages a ViewPager through the Emoji set in grids of up to ONE_PAGE_COUNT cells. getCount and
 * instantiateItem each build a fresh Emoji to read its size, so the page count and the page
 * contents come from the same source. instantiateItem slices out one page, wraps it in an
 * EmojiGridAdapter inside an inflated grid layout, adds the view to the pager and returns it as
 * the page object, which destroyItem later removes. Taps are forwarded to the OnEmojiSelected
 * callback.
 */
package com.evratra.xunmaiim.adapter.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;

public class EmojiAdapter extends PagerAdapter {

    private OnEmojiSelected _onEmojiSelected;
    private Context _context;

    private final static int ONE_PAGE_COUNT = 21;

    private LayoutInflater _inflater;

    public EmojiAdapter(Context context, OnEmojiSelected onEmojiSelected) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _onEmojiSelected = onEmojiSelected;
    }

    @Override
    public int getCount() {
        Emoji mEmoji = new Emoji();
        int emoji_size = mEmoji.size();
        // Rounds up: with 50 emoji, (50 - 1 + 21) / 21 = 3 pages, the last holding 8; with 0 emoji
        // it gives 0 pages.
        return (emoji_size - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Emoji mEmoji = new Emoji();
        int emoji_size = mEmoji.size();
        ViewPager pViewPager = ((ViewPager) container);
        // A page covers indices from position * 21 up to max_index; for page 2 of 50 emoji that is
        // 42 to 50, so the grid array has 8 slots.
        int max_index = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);
        Emoji[] grid = new Emoji[max_index - position * ONE_PAGE_COUNT];
        int index = 0;
        if (emoji_size > position * ONE_PAGE_COUNT) {
            for (int idx = position * ONE_PAGE_COUNT; idx < max_index; ++idx) {
                grid[index] = mEmoji.getEmoji(idx);
                index++;
            }
        }

        // Inflated without a parent because the view is added to the pager explicitly below.
        View view = _inflater.inflate(R.layout.emoji_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
        gridView.setAdapter(new EmojiGridAdapter(_context, grid));
        pViewPager.addView(view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
                // The tapped index counts within this page's grid adapter, not the whole emoji
                // set.
                EmojiGridAdapter adapter2 = (EmojiGridAdapter) adapter.getAdapter();
                // the last cell of each page is the delete key
                if (index == adapter2.getCount() - 1)
                    _onEmojiSelected.onEmojiDeleted(adapter2.getItem(index));
                else
                    _onEmojiSelected.onEmojiSelected(adapter2.getItem(index));
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
