/*
 * Shows SendFile entries as rows, each with a type icon, name, size, added date and a selection
 * marker. setSelectFile keeps at most one entry selected by clearing every is_selected flag and
 * then setting one. getView reads that flag and picks the marker image from it. The flags live on
 * the caller's SendFile objects and are changed in place, so the owner of the list sees the
 * selection as well.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.entities.FileType;
import com.evratra.xunmaiim.entities.SendFile;

import java.util.ArrayList;

public class DownloadedFileAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SendFile> mList;

    public DownloadedFileAdapter(ArrayList<SendFile> _list, Context _context) {
        mContext = _context;
        mList = _list;
    }

    /**
     * index must be within 0 to size minus 1; an out-of-range index throws only after every flag
     * has already been cleared.
     */
    public void setSelectFile(int index) {
        int lenght = mList.size();
        for (int i = 0; i < lenght; i++) {
            mList.get(i).is_selected = 0;
        }
        mList.get(index).is_selected = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SendFile getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        SendFile item = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_file_list_item, null);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.download_file_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.download_file_image);
            holder.select_image = (ImageView) convertView.findViewById(R.id.download_select_file_image);
            holder.sizeTextView = (TextView) convertView.findViewById(R.id.download_file_size);
            holder.addDateTextView = (TextView) convertView.findViewById(R.id.download_file_add_date);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The marker is reset to the normal image first, because a recycled row may still show the
        // selected image from another entry.
        holder.select_image.setImageResource(R.drawable.img_opinion_normal);
        if (item.is_selected == 1) {
            holder.select_image.setImageResource(R.drawable.img_opinion_selected);
        }
        // The code from FileType.getFileType picks the icon: codes 0 through 11 each map to one
        // drawable. For example, 3 shows ic_file_mp3, 7 shows ic_file_pdf and 11 shows
        // ic_file_video.
        int index = FileType.getFileType(item.fileName);
        switch (index) {
            case 1:
                holder.imageView.setImageResource(R.drawable.ic_file_txt);
                break;

            case 3:
                holder.imageView.setImageResource(R.drawable.ic_file_mp3);
                break;

            case 5:
                holder.imageView.setImageResource(R.drawable.ic_file_ppt);
                break;

            case 0:
                holder.imageView.setImageResource(R.drawable.ic_file_doc);
                break;

            case 8:
                holder.imageView.setImageResource(R.drawable.ic_file_xls);
                break;

            case 11:
                holder.imageView.setImageResource(R.drawable.ic_file_video);
                break;

            case 6:
                holder.imageView.setImageResource(R.drawable.ic_file_image);
                break;

            case 7:
                holder.imageView.setImageResource(R.drawable.ic_file_pdf);
                break;

            case 2:
                holder.imageView.setImageResource(R.drawable.ic_file_html);
                break;

            case 4:
                holder.imageView.setImageResource(R.drawable.ic_file_zip);
                break;
            case 9:
                holder.imageView.setImageResource(R.drawable.ic_file_unknow);
                break;
            case 10:
                holder.imageView.setImageResource(R.drawable.ic_file_no_file_record);
                break;
        }
        // Name, size and date are shown exactly as stored in the SendFile, with no formatting
        // here.
        holder.nameTextView.setText(item.fileName);
        holder.sizeTextView.setText(item.fileSize);
        holder.addDateTextView.setText(item.fileAddDate);
        return convertView;
    }

    /**
     * Holds the five child views of one row, so a recycled row can be rebound without looking them
     * up again.
     */
    class Holder {
        private TextView nameTextView;
        private ImageView imageView;
        private ImageView select_image;
        private TextView sizeTextView;
        private TextView addDateTextView;
    }
}
