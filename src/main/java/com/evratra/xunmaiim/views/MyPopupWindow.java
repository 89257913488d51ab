/*
 * Shows a popup menu whose rows each pair an icon and a text resource from a PopupEntity, and
 * reports the tapped row's type to an IPopupWindowListener. The constructor sets the window up as
 * focusable and dismissable by an outside tap, inflates its layout, then binds the list adapter
 * through initUI. show positions the window to the left of an anchor view and level with the
 * anchor's bottom edge. The adapter reads the list passed to the constructor directly.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IPopupWindowListener;
import com.evratra.xunmaiim.entities.PopupEntity;

import java.util.ArrayList;

public class MyPopupWindow extends PopupWindow {

    private Context                    mContext;
    private Rect                       mRect     = new Rect();
    private final int[]                mLocation = new int[2];
    private IPopupWindowListener       iPopupWindowListener;
    private int                        popupGravity = Gravity.NO_GRAVITY;
    private ArrayList<PopupEntity>     arrayList    = new ArrayList<PopupEntity>();
    private LayoutInflater             layoutInflater = null;

    public MyPopupWindow(Context context, ArrayList<PopupEntity> _arrayList, IPopupWindowListener _IPopupWindowListener) {
        super(context);
        iPopupWindowListener = _IPopupWindowListener;
        mContext = context;
        arrayList = _arrayList;
        layoutInflater = LayoutInflater.from(context);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        // Works with setOutsideTouchable(true) so a tap outside the popup can dismiss it. A
        // BitmapDrawable with no bitmap gives the window a background that draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹窗的内容视图
        this.setContentView(LayoutInflater.from(mContext).inflate(R.layout.layout_relations_pop, null));
        // Must come after setContentView, because initUI looks up the ListView inside the content
        // view.
        initUI();
    }

    private class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never called with a null list.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList == null ? null : arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final PopupEntity popupEntity = arrayList.get(position);
            PopViewHodler popViewHodler = null;
            // A new row is inflated and its child views are cached in its tag. A recycled row
            // reuses the cached views, which skips findViewById.
            if (convertView == null) {
                popViewHodler = new PopViewHodler();
                convertView = layoutInflater.inflate(R.layout.item_pop_layout, null);
                popViewHodler.pop_tv = (TextView) convertView.findViewById(R.id.pop_tv);
                popViewHodler.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);

                // 分割线
                popViewHodler.view_pop_line = convertView.findViewById(R.id.view_pop_line);

                convertView.setTag(popViewHodler);
            } else {
                popViewHodler = (PopViewHodler) convertView.getTag();
            }
            popViewHodler.pop_iv.setImageResource(popupEntity.resourcesIvId);
            // The int is treated as a string resource id, not as text.
            popViewHodler.pop_tv.setText(popupEntity.resourcesTvId);

            // Only the last row hides its divider. With 3 entries, the row at position 2 hides it.
            // The else branch restores the divider on recycled views that had it hidden.
            if(arrayList.size() == position + 1){
                popViewHodler.view_pop_line.setVisibility(View.GONE);
            }else {
                popViewHodler.view_pop_line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class PopViewHodler {
            private TextView pop_tv;
            private ImageView pop_iv;
            private View view_pop_line;
        }
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        PopAdapter mAdapter = new PopAdapter();

        ListView listview = (ListView) getContentView().findViewById(R.id.listview);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupEntity popupEntity = (PopupEntity) parent.getAdapter().getItem(position);
                if (popupEntity != null) {
                    // The listener gets the entity's type, and only then is the popup dismissed.
                    iPopupWindowListener.itemClick(popupEntity.type);
                    dismiss();
                }
            }
        });
    }

    public void show(View view) {
        // 获取点击控件的坐标
        view.getLocationOnScreen(mLocation);
        // Only mRect.bottom, the anchor's top plus its height, is read afterwards.
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());
        // 设置显示在按钮的左边
        showAtLocation(view, popupGravity, mLocation[0] - QyxWeightDensityUtils.dp2px(mContext,110), mRect.bottom + QyxWeightDensityUtils.dp2px(mContext,0));
    }

}
