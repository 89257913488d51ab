/*
 * Lists the files in the app's download folder on external storage and returns one that the user
 * picks as a SendFile result. onCreate scans the folder once, builds entries with formatted size
 * and last-modified time, and gives them to DownloadedFileAdapter. A tap records the selection and
 * highlights it. The send button then returns it under "send_file" with RESULT_OK. A missing or
 * empty folder shows the empty layout and hides the send button.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.utilities.FileUtils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.DownloadedFileAdapter;
import com.evratra.xunmaiim.entities.SendFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

//展示已下载的文件列表
public class DownloadedFileListActivity extends Activity{
	private ListView mListview;
	/**
	 * Stays null until a row is tapped, so send does nothing before a choice is made.
	 */
	private SendFile mSendFile;
	/**
	 * One Calendar is reused for every file to turn lastModified milliseconds into a Date for the
	 * formatter.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private DownloadedFileAdapter adapter;
	private SimpleDateFormat formatter = null;
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private LinearLayout no_download_file_layout;//没有文件布局
	private TextView send_file_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_file_list);
		QYXApplication.getInstance().addActivity(this);
		
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		no_download_file_layout = (LinearLayout)findViewById(R.id.no_download_file_layout);
		mListview = (ListView) findViewById(R.id.download_file_list);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_download_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn = (TextView)findViewById(R.id.title_right_tv);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		send_file_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSendFile != null){
					Intent intent = new Intent();
					intent.putExtra("send_file", mSendFile);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSendFile = (SendFile) mListview.getItemAtPosition(position);
				// Tells the adapter which row to highlight; the selected entry itself is kept in
				// mSendFile.
				adapter.setSelectFile(position);
			}
		});
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + fileUtils.getFileDownloadPath();
		ArrayList<SendFile> list = new ArrayList<SendFile>();
		try {
			File download_file = new File(path);
			File[] files = download_file.listFiles();
			// listFiles returns null when the path is not a readable directory. The early return
			// leaves the list view with no adapter.
			if(files == null || files.length < 1){
				no_download_file_layout.setVisibility(View.VISIBLE);
				send_file_btn.setVisibility(View.GONE);
				return;
			}
			for (int i = 0, lenght = files.length; i < lenght; i++) {
				SendFile mFile = new SendFile();
				mFile.filePath = files[i].getAbsolutePath();
				mFile.fileName = files[i].getName();
				// The byte count is passed as a decimal string, such as "2048", to
				// SendFile.getFileSize for formatting.
				mFile.fileSize = mFile.getFileSize(files[i].length() + "");
				mCalendar.setTimeInMillis(files[i].lastModified());
				mFile.fileAddDate = formatter.format(mCalendar.getTime());
				list.add(mFile);
			}
		} catch (Exception e) {
		}

		adapter = new DownloadedFileAdapter(list, DownloadedFileListActivity.this);
		mListview.setAdapter(adapter);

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
