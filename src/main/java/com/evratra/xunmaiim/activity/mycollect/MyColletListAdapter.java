/*
 * Turns a list of MyCollect entries into list rows of three kinds: text, image and movement.
 * getItemViewType picks the kind from moduleid, and for module 103 from whether imgurl is empty.
 * getView inflates that kind's layout once per recycled view, keeps its holder in the view tag,
 * fills avatar, author and time through the shared base holder, then fills the kind's own fields.
 * The data list is held by reference: setData swaps it and addData appends to it in place, and
 * both then call notifyDataSetChanged.
 */
package com.evratra.xunmaiim.activity.mycollect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

public class MyColletListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The same object the caller passed in, so changes the caller makes to it appear after the
     * next notify.
     */
    private ArrayList<MyCollect> arrayList;
    private Context context;
    private Emoji mEmoji;

    public MyColletListAdapter(Context context, ArrayList<MyCollect> collects) {
        inflater = LayoutInflater.from(context);
        arrayList = collects;
        this.context = context;
        mEmoji = new Emoji();
    }
    public void setData(ArrayList<MyCollect> collects){
        arrayList = collects;
        notifyDataSetChanged();
    }
    /**
     * Appends to the held list in place, so a caller still holding that list sees it grow as well.
     */
    public void addData(ArrayList<MyCollect> collects){
        arrayList.addAll(collects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public MyCollect getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are removed.
        return position;
    }

    /**
     * The three values getItemViewType returns; they must stay within 0 to getViewTypeCount()-1
     * for the list's view recycling.
     */
    private final int COLLECT_TEXT = 0x000;// 文字收藏
    private final int COLLECT_IMAGE = 0x001;
    private final int COLLECT_MOVEMENT = 0x002;

    @Override
    public int getItemViewType(int position) {
        MyCollect myCollect = arrayList.get(position);
        int type = myCollect.moduleid;
        // module 103 is shown as an image when it carries an image url, otherwise as text
        if (type == 103) {
            if (TextUtils.isEmpty(myCollect.imgurl)) {
                type = 1;
            } else {
                type = 2;
            }
        }
        // Worked cases: moduleid 103 with an imgurl becomes 2 and gives COLLECT_IMAGE; 103 without
        // one becomes 1, matches no case and gives COLLECT_TEXT; 113 gives COLLECT_MOVEMENT. A raw
        // moduleid of 2 also gives COLLECT_IMAGE, and every other value gives COLLECT_TEXT.
        switch (type) {
            case 2:
                return COLLECT_IMAGE;
            case 113:
                return COLLECT_MOVEMENT;
        }

        return COLLECT_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the list how many view kinds to keep recycled views for; it must be at least the
        // number of distinct values getItemViewType returns, which here is three.
        return 4;
    }

    /**
     * The list only passes back a convertView built for the same view type, so the tag cast in the
     * reuse branch matches the holder class stored when that view was inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCollectViewHodler baseCollectViewHodler = new BaseCollectViewHodler();
        TextCollectViewHodler textCollectViewHodler = null;
        ImageCollectViewHodler imageCollectViewHodler = null;
        MovementCollectViewHolder movementCollectViewHolder = null;
        final MyCollect myCollect = arrayList.get(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case COLLECT_TEXT:
                    textCollectViewHodler = new TextCollectViewHodler();
                    convertView = inflater.inflate(R.layout.collect_list_item_text, null);
                    textCollectViewHodler.collect_textview = (TextView) convertView.findViewById(R.id.collet_content);
                    textCollectViewHodler.from_cust_name = (TextView) convertView.findViewById(R.id.from_cust_name);
                    textCollectViewHodler.collect_time = (TextView) convertView.findViewById(R.id.collect_time);
                    textCollectViewHodler.from_cust_avatar = (RoundedImageView) convertView.findViewById(R.id.from_cust_avatar);
                    convertView.setTag(textCollectViewHodler);
                    break;
                case COLLECT_IMAGE:
                    imageCollectViewHodler = new ImageCollectViewHodler();
                    convertView = inflater.inflate(R.layout.collect_list_item_image, null);
                    imageCollectViewHodler.collect_imageview = (MaskImageView) convertView.findViewById(R.id.collect_iv);
                    imageCollectViewHodler.from_cust_name = (TextView) convertView.findViewById(R.id.from_cust_name);
                    imageCollectViewHodler.collect_time = (TextView) convertView.findViewById(R.id.collect_time);
                    imageCollectViewHodler.from_cust_avatar = (RoundedImageView) convertView.findViewById(R.id.from_cust_avatar);
                    convertView.setTag(imageCollectViewHodler);
                    break;
                case COLLECT_MOVEMENT:
                    movementCollectViewHolder = new MovementCollectViewHolder();
                    convertView = inflater.inflate(R.layout.collect_list_item_movement, null);
                    movementCollectViewHolder.movementIv = (MaskImageView) convertView.findViewById(R.id.movement_iv);
                    movementCollectViewHolder.from_cust_name = (TextView) convertView.findViewById(R.id.from_cust_name);
                    movementCollectViewHolder.movementTv = (TextView) convertView.findViewById(R.id.movement_title);
                    movementCollectViewHolder.collect_time = (TextView) convertView.findViewById(R.id.collect_time);
                    movementCollectViewHolder.from_cust_avatar = (RoundedImageView) convertView.findViewById(R.id.from_cust_avatar);
                    convertView.setTag(movementCollectViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case COLLECT_TEXT:
                    textCollectViewHodler = (TextCollectViewHodler) convertView.getTag();
                    break;
                case COLLECT_IMAGE:
                    imageCollectViewHodler = (ImageCollectViewHodler) convertView.getTag();
                    break;
                case COLLECT_MOVEMENT:
                    movementCollectViewHolder = (MovementCollectViewHolder) convertView.getTag();
                    break;
            }
        }
        // Every kind's holder extends BaseCollectViewHodler, so this single cast reaches the
        // avatar, name and time views whatever kind the row is.
        baseCollectViewHodler = (BaseCollectViewHodler) convertView.getTag();
        if (baseCollectViewHodler != null) {
            // The avatar URL is derived from the entry's fcustid through APIConfiguration, while
            // author and createtime are shown as given.
            baseCollectViewHodler.from_cust_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(myCollect.fcustid, 1));
            baseCollectViewHodler.from_cust_name.setText(myCollect.author);
            baseCollectViewHodler.collect_time.setText(myCollect.createtime);
        }

        switch (type) {
            case COLLECT_TEXT:
                // Text rows show content after Emoji converts it. Image rows load imgurl, and
                // movement rows load imgurl and also show title.
                textCollectViewHodler.collect_textview.setText(mEmoji.getSpannedRate(myCollect.content, context, 2));
                break;
            case COLLECT_IMAGE:
                imageCollectViewHodler.collect_imageview.SetUrl(myCollect.imgurl);
                break;
            case COLLECT_MOVEMENT:
                movementCollectViewHolder.movementIv.SetUrl(myCollect.imgurl);
                movementCollectViewHolder.movementTv.setText(myCollect.title);
                break;
        }
        return convertView;
    }

    /**
     * Holds the views every row kind shares, so the common fields are filled in one place for all
     * three kinds.
     */
    private class BaseCollectViewHodler {
        RoundedImageView from_cust_avatar;
        TextView from_cust_name;
        TextView collect_time;

        private BaseCollectViewHodler() {

        }
    }

    /**
     * Adds the text view that shows the entry's content.
     */
    private class TextCollectViewHodler extends BaseCollectViewHodler {
        private TextView collect_textview;

        private TextCollectViewHodler() {
        }
    }

    /**
     * Adds the image view that loads imgurl.
     */
    private class ImageCollectViewHodler extends BaseCollectViewHodler {
        private MaskImageView collect_imageview;

        private ImageCollectViewHodler() {
        }
    }

    /**
     * Adds the image and the title view used by module-113 rows.
     */
    private class MovementCollectViewHolder extends BaseCollectViewHodler {
        private MaskImageView movementIv;
        private TextView movementTv;

        private MovementCollectViewHolder() {
        }
    }
}
