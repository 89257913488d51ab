/*
 * Lists the audio files in the device's external media store so the user can pick one to send. The
 * "is_music" extra defaults to true and decides whether queryAllMusic runs. When it is false, only
 * the title changes and the list gets no adapter. queryAllMusic turns each usable cursor row into
 * a SendFile in mlList. It then either shows the empty-state layout and hides the send button, or
 * attaches a LocalMusicAdapter. A row tap stores that row's SendFile, and send returns it as
 * "send_file" with RESULT_OK.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.LocalMusicAdapter;
import com.evratra.xunmaiim.entities.SendFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 本地音乐
 */
public class LocalMusicActivity extends Activity {

	private ListView mListView;
	private TextView title;
	private TextView send_file_btn;
	/**
	 * Filled only by queryAllMusic; the adapter is built on this same list.
	 */
	private ArrayList<SendFile> mlList = new ArrayList<SendFile>();
	private SendFile mSendFile = null;
	/**
	 * One calendar is reused for every row to turn its DATE_ADDED value into a Date for the
	 * formatter.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat formatter = null;
	private LinearLayout no_music_layout;
	private LocalMusicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music_list);
		
		QYXApplication.getInstance().addActivity(this);

		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		no_music_layout = (LinearLayout) findViewById(R.id.no_music_layout);
		mListView = (ListView) findViewById(R.id.local_file_list);
		title = (TextView) findViewById(R.id.title_textview);

		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		send_file_btn = (TextView) findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn.setText(getResources().getString(R.string.send_file));

		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSendFile != null) {
							Intent data = new Intent();
							data.putExtra("send_file", mSendFile);
							LocalMusicActivity.this.setResult(RESULT_OK, data);
							finish();
						}
					}
				});

		boolean is_music = getIntent()
				.getBooleanExtra("is_music", true);
		if (is_music) {
			title.setText(getResources().getString(R.string.choose_music_file));
			queryAllMusic();
		} else {
			title.setText(getResources().getString(R.string.choose_image_file));
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The list has no header, so the item at the click position is the adapter's
				// SendFile for that row.
				mSendFile = (SendFile) mListView
						.getItemAtPosition(position);
				if (mAdapter != null) {
					mAdapter.setSelectedItem(position);
				}
			}
		});
	}

	/**
	 * Queries title, path, size, display name and date added for every audio row, with no filter
	 * or sort order.
	 */
	private void queryAllMusic() {
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.TITLE, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED }, null, null, null); // 本地音乐库的cursor

		// moveToFirst returns false on an empty result, so the loop body never runs and the
		// empty-state branch follows.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String mName = cursor.getString(cursor.getColumnIndex(Media.TITLE));
				String mData = cursor.getString(cursor.getColumnIndex(Media.DATA));
				String mSize = cursor.getString(cursor.getColumnIndex(Media.SIZE));
				String date = cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED));
				String disply_name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));

				// A display name with no dot gives -1, and that row is dropped without being
				// added.
				int dot_index = disply_name.lastIndexOf(".");
				if (dot_index >= 0) {
					// Kept only if the substring call throws; otherwise it is replaced by the
					// lower-cased suffix from the last dot.
					String extension = ".quavivia";
					try {
						extension = disply_name.substring(dot_index,
								disply_name.length()).toLowerCase();
					} catch (Exception e) {
					}

					// Inside a do-while, continue jumps to cursor.moveToNext(), so a row with no
					// size is skipped without ending the loop.
					if (TextUtils.isEmpty(mSize))
						continue;

					// DATE_ADDED is in seconds and the calendar wants milliseconds, so a value of
					// 5 becomes 5000 ms.
					mCalendar.setTimeInMillis(Long.valueOf(date) * 1000);
					String add_date = formatter.format(mCalendar.getTime());

					SendFile mSendFile = new SendFile();
					mSendFile.filePath = mData;
					mSendFile.fileSize = mSendFile.getFileSize(mSize);
					// The name combines the title with the display name's extension. A title
					// "Song" and display name "track.MP3" give "Song.mp3".
					mSendFile.fileName = mName + extension;
					mSendFile.fileAddDate = add_date;
					mlList.add(mSendFile);
				}
			} while (cursor.moveToNext());
		}

		// The cursor is closed only after every row has been read.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (mlList != null) {
			// With no usable rows, the placeholder is shown and the send button is hidden, so
			// nothing can be sent.
			if (mlList.size() < 1) {
				no_music_layout.setVisibility(View.VISIBLE);
				send_file_btn.setVisibility(View.GONE);
			} else {
				// 显示列表
				mAdapter = new LocalMusicAdapter(LocalMusicActivity.this, mlList);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
