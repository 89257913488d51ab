/*
 * Binds a list of users to search-result rows, each showing the nickname, area, avatar and a sex
 * icon. The adapter keeps the caller's list by reference: the constructor and setData store it,
 * and addData appends into that same list before refreshing. getView reuses recycled rows through
 * a holder that caches the child views.
 */
package com.evratra.xunmaiim.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
    private LayoutInflater mLayoutInflater = null;

    public SearchResultAdapter(Context _Context, ArrayList<QYXUserEntity> _ArrayList) {
        mLayoutInflater = LayoutInflater.from(_Context);
        // Replaces the empty default with the caller's list itself, so later addData calls also
        // grow the list the caller passed in, such as the first page's result list.
        arrayList = _ArrayList;
    }

    public void addData(ArrayList<QYXUserEntity> _ArrayList) {
        // Appends in place, so the count grows by the new page's size; for example, 12 rows plus 5
        // gives 17. notifyDataSetChanged then makes the list redraw.
        arrayList.addAll(_ArrayList);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<QYXUserEntity> _ArrayList) {
        this.arrayList = _ArrayList;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as zero rows rather than failing.
        return arrayList == null ? 0 : arrayList.size();
    }

    public Object getItem(int arg0) {
        return arrayList == null ? null : arrayList.get(arg0);
    }

    public long getItemId(int position) {
        // The row position serves as its id, so ids are not tied to a particular user.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHodler hodler = null;
        QYXUserEntity mQyxUserEntity = arrayList.get(position);
        // Inflates and looks up the child views only for a new row; recycled rows reuse the holder
        // stored in the tag and are just rebound below.
        if (convertView == null) {
            hodler = new SearchResultViewHodler();
            convertView = mLayoutInflater.inflate(R.layout.item_search_result_layout, null);
            hodler.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            hodler.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
            hodler.sexIv = (ImageView) convertView.findViewById(R.id.sexIv);
            hodler.avatarIv = (MaskImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(hodler);
        } else {
            hodler = (SearchResultViewHodler) convertView.getTag();
        }
        hodler.nameTv.setText(mQyxUserEntity.nickname);
        hodler.areaTv.setText(mQyxUserEntity.area);
        // The avatar URL is built from the user's custid, so each row loads that user's picture.
        hodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mQyxUserEntity.custid, 1));
        // Only 0 gets the woman icon; every other value, including a missing sex parsed as 0's
        // alternative codes like 1 or 2, shows the man icon.
        if (mQyxUserEntity.sex == 0) {
            hodler.sexIv.setImageResource(R.drawable.icon_woman);
        } else {
            hodler.sexIv.setImageResource(R.drawable.icon_man);
        }
        return convertView;
    }

    private class SearchResultViewHodler {
        private TextView nameTv, areaTv;
        private ImageView sexIv;
        private MaskImageView avatarIv;
    }

}
