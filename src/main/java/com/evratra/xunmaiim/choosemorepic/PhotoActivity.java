/*
 * Lists the media store's pictures as a grid and lets the user pick up to limit of them, returning
 * them in the order tapped. onCreate loads every album once and shows the first one. Grid taps
 * flip a PhotoItem's select flag and the shared selected list together, and album taps swap in a
 * new grid adapter. The same PhotoItem object sits in "所有图片" and in its folder album, so a pick
 * made in one view shows as ticked in the other.
 */
package com.evratra.xunmaiim.choosemorepic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.ChooseAlbumAdapter;
import com.evratra.xunmaiim.adapter.LocalImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从相册选择图片：列出媒体库中的图片（"所有图片"及各相册），可选 max_select_count - selected_count
 * 张，点"完成"以 "gl_arr"（ArrayList&lt;PhotoItem&gt;，按选择顺序）返回 RESULT_OK。
 */
public class PhotoActivity extends Activity {

	private GridView gridView;
	private ListView albumListView;
	private TextView titleTextView;
	private TextView finishTextView;
	private TextView albumTextView;
	private ArrayList<PhotoAibum> albums = new ArrayList<PhotoAibum>();
	/**
	 * The tap order is kept here, and this list is what "gl_arr" returns. It must change together
	 * with each item's select flag.
	 */
	private ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
	private PhotoAibum album;
	private LocalImageAdapter adapter;
	/** How many more pictures may be picked here. */
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		QYXApplication.getInstance().addActivity(this);
		// For example, max 9 with 3 already chosen leaves 6. If selected_count is above max, limit
		// goes negative: no new pick is accepted, and the texts show 0 through Math.max.
		limit = getIntent().getIntExtra("max_select_count", 9) - getIntent().getIntExtra("selected_count", 0);

		gridView = (GridView) findViewById(R.id.photo_gridview);
		albumListView = (ListView) findViewById(R.id.photo_album_list);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		finishTextView = (TextView) findViewById(R.id.title_right_tv);
		albumTextView = (TextView) findViewById(R.id.photo_album_tv);

		loadAlbums();
		// Index 0 always exists, because loadAlbums adds "所有图片" before querying, even when the
		// query fails.
		if (albums.get(0).getCount() == 0) {
			findViewById(R.id.photo_empty_tv).setVisibility(View.VISIBLE);
		}
		showAlbum(albums.get(0));
		updateFinishText();
		albumListView.setAdapter(new ChooseAlbumAdapter(this, albums));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to whichever album showAlbum set last, not always to "所有图片".
				PhotoItem item = album.getBitList().get(position);
				if (item.isSelect()) {
					item.setSelect(false);
					selected.remove(item);
				} else if (selected.size() >= limit) {
					QYXApplication.showToast("最多还能选择" + Math.max(limit, 0) + "张图片");
					return;
				} else {
					item.setSelect(true);
					selected.add(item);
				}
				// The grid is redrawn so the cell ticks follow the flags that just changed.
				adapter.notifyDataSetChanged();
				updateFinishText();
			}
		});
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				albumListView.setVisibility(View.GONE);
				showAlbum(albums.get(position));
			}
		});
		albumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumListView.setVisibility(albumListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nothing is picked, the tap is ignored and the screen stays open.
				if (selected.isEmpty()) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("gl_arr", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Reads the pictures of the media store, newest first, into "所有图片" followed by one album per
	 * folder. Entries whose file is gone are left out.
	 */
	private void loadAlbums() {
		PhotoAibum all = new PhotoAibum("所有图片");
		albums.add(all);
		// Insertion order is kept. With newest-first rows, folders come out in the order of their
		// newest picture.
		LinkedHashMap<String, PhotoAibum> buckets = new LinkedHashMap<String, PhotoAibum>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				if (path == null || !new File(path).exists()) {
					continue;
				}
				PhotoItem item = new PhotoItem(
						cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)), path,
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
				all.getBitList().add(item);
				String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// When the store gives no bucket name, the name of the file's parent directory is
				// used instead.
				if (bucket == null) {
					bucket = new File(path).getParentFile().getName();
				}
				PhotoAibum folder = buckets.get(bucket);
				if (folder == null) {
					folder = new PhotoAibum(bucket);
					buckets.put(bucket, folder);
				}
				folder.getBitList().add(item);
			}
		} catch (SecurityException e) {
			// no permission to read the pictures: the list stays empty
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Folder albums go after "所有图片", so index 0 stays the whole list.
		albums.addAll(buckets.values());
	}

	private void showAlbum(PhotoAibum photoAibum) {
		album = photoAibum;
		titleTextView.setText(album.getName());
		albumTextView.setText(album.getName());
		// A new adapter is made for every album switch, and the click handler reads the album
		// field set here.
		adapter = new LocalImageAdapter(this, album);
		gridView.setAdapter(adapter);
	}

	private void updateFinishText() {
		finishTextView.setText("完成(" + selected.size() + "/" + Math.max(limit, 0) + ")");
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
