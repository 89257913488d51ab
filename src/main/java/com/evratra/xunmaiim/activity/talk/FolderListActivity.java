/*
 * Browses external storage from its root so the user can open folders and pick a file, which is
 * returned as "send_file" with RESULT_OK. currentParent and currentFiles hold the folder on screen
 * and its non-hidden entries. inflateListView turns those entries into SendFile rows with folders
 * first, and reorders currentFiles to match, so a tapped position indexes both the same way.
 * Tapping a folder replaces the listing. Back, from the title button or the system key, moves up
 * one level until the root, then finishes.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.FolderAdapter;
import com.evratra.xunmaiim.entities.SendFile;

import java.io.File;
import java.util.ArrayList;

public class FolderListActivity extends Activity {
	/**
	 * Stays null if the root never loads; goBack then finishes at once.
	 */
	File currentParent;
	private ListView lvFiles;
	private FolderAdapter adapter = null;
	private SendFile mSendFile;
	private TextView send_file_btn;
	private String storage_directory_path = "";

	/**
	 * Must match the adapter's row order; inflateListView reorders it in place so that it does.
	 */
	ArrayList<File> currentFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_list);
		QYXApplication.getInstance().addActivity(this);
		lvFiles = (ListView) findViewById(R.id.files);
		
		// This field refers to the title view, whose text is replaced by the choose-file title
		// below; the send action is wired to title_right_layout.
		send_file_btn = (TextView) findViewById(R.id.title_textview);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.send_file));
		
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_file));
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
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
		
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			storage_directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		try {
			File root = new File(storage_directory_path);
			if (root.exists()) {
				File[] tem = root.listFiles();
				// Names starting with "." are skipped; the same filter is repeated when opening a
				// folder and when going back.
				for (int i = 0,len = tem.length; i < len; i++) {//过滤掉隐藏文件
					if(!tem[i].getName().startsWith(".")){
						currentFiles.add(tem[i]);
					}
				}
				currentParent = root;
				inflateListView(currentFiles);
			}
		} catch (Exception e) {

		}

		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes currentFiles directly, which works because both lists share
				// one order.
				if (currentFiles.get(position).isFile()) {
					mSendFile = (SendFile) lvFiles.getItemAtPosition(position);
					adapter.setSelectedItem(position);
				}else{
					File[] tem = currentFiles.get(position).listFiles();
					// A folder that is empty or whose listFiles returns null is not entered; a
					// toast is shown and the current listing stays.
					if(tem != null && tem.length != 0){
						currentParent = currentFiles.get(position);
						currentFiles.clear();
						for (int i = 0,len = tem.length; i < len; i++) {//过滤掉隐藏文件
							if(!tem[i].getName().startsWith(".")){
								currentFiles.add(tem[i]);
							}
						}
						inflateListView(currentFiles);
					}else{
						QYXApplication.showToast(getResources().getString(R.string.the_path_no_file));
					}
				}
			}
		});
	}

	private void goBack() {
		try {
			// Canonical paths are compared so that the root is recognized however it is spelled;
			// at the root, or with nothing loaded, back finishes the activity.
			if (currentParent != null && !currentParent.getCanonicalPath().equals(new File(storage_directory_path).getCanonicalPath())) {
				currentParent = currentParent.getParentFile();
				File[] tem = currentParent.listFiles();
				currentFiles.clear();
				for (int i = 0,len = tem.length; i < len; i++) {//过滤掉隐藏文件
					if(!tem[i].getName().startsWith(".")){
						currentFiles.add(tem[i]);
					}
				}
				inflateListView(currentFiles);
			} else {
				finish();
			}
		} catch (Exception e) {
		}
	}

	private void inflateListView(ArrayList<File> files) {
		ArrayList<SendFile> list = new ArrayList<SendFile>();
		int i = 0;
		// Each directory moves to the front of both lists. Example: [a.txt, dirB, c.txt]. At i=1,
		// dirB moves to index 0, which gives [dirB, a.txt, c.txt] with rows [dirB, a]. At i=2,
		// c.txt is appended. Moving the item at i to the front shifts only earlier items, so each
		// entry is visited once. Folders end up in reverse order of discovery.
		while (i < files.size()) {
			SendFile sendFile = new SendFile();
			sendFile.fileName = files.get(i).getName();
			sendFile.filePath = files.get(i).getAbsolutePath();
			sendFile.fileSize = sendFile.getFileSize(files.get(i).length() + "");
			if (files.get(i).isDirectory()) {
				sendFile.is_file = 0;
				list.add(0, sendFile);
				File file = files.get(i);
				files.remove(i);
				files.add(0, file);
			} else {
				sendFile.is_file = 1;
				list.add(sendFile);
			}
			i++;
		}
		// A new adapter clears the highlight, but mSendFile is kept, so a file picked in another
		// folder can still be sent.
		adapter = new FolderAdapter(list, this);
		lvFiles.setAdapter(adapter);
		
	}
	
	@Override
	public void onBackPressed() {
		// The system back key goes up one folder instead of closing the screen straight away.
		goBack();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	

}
