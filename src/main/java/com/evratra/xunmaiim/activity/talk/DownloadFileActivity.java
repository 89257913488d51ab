/*
 * Shows the details of a file attached to a chat message, passed in as the "mQyxMsg" parcelable,
 * and either downloads the file or opens it with a system viewer. onCreate reads the message,
 * takes an optional encryption key from its JSON, picks an icon, and sets the button label. The
 * click handler decides what to do by comparing that label. downloadFile runs on a worker thread
 * and reports to myHandler with codes 0 (done), 1 (progress) and 2 (failure). It then saves the
 * path through TalkMsgManager and broadcasts the updated message. The extension field end is
 * shared by the download and open paths.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalor.android.callback.OnDownloadProgress;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.DownloadFileEntity;
import com.evratra.xunmaiim.entities.FileType;
import com.evratra.xunmaiim.entities.SendFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示下载的进度
 * 
 */
public class DownloadFileActivity extends Activity{

	private TextView file_size;
	private TextView file_name;
	private ImageView file_image;
	private Button download_btn;
	private ProgressBar download_progressBar;
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private QyxMsg message = null;
	private SendFile mSendFile = null;
	/**
	 * Extension taken from the message's file name in onCreate; while it is empty, download clicks
	 * do nothing and opening shows an error toast.
	 */
	private String end = "";
	private String fileDownloadPath = "";
	/**
	 * Stays null unless content_json has "file_enc_key"; it is passed unchanged to
	 * downloadFileKey.
	 */
	private String mKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_activity);
		QYXApplication.getInstance().addActivity(this);
		mSendFile = new SendFile();
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.file_detail));
		file_size = (TextView)findViewById(R.id.download_file_size);
		file_name = (TextView)findViewById(R.id.download_file_name);
		file_image = (ImageView)findViewById(R.id.download_file_image);
		download_btn = (Button)findViewById(R.id.download_file_btn);
		download_progressBar = (ProgressBar) findViewById(R.id.download_progressBar);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		message = getIntent().getExtras().getParcelable("mQyxMsg");
		// If the JSON fails to parse, the trace is printed and mKey stays null, so a download runs
		// without a key.
		try {
			JSONObject jsonObject = new JSONObject(message.content_json);
			if(jsonObject.has("file_enc_key")){
				mKey = jsonObject.optString("file_enc_key");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(message != null){
			fileDownloadPath = APIConfiguration.getFileDownloadPath(message.file_id,message.file_hash);
			file_size.setText(message.file_size);
			file_name.setText(message.file_name);
			
			try {
				// Takes everything after the first dot: "report.final.pdf" gives "final.pdf". With
				// no dot, indexOf is -1 and the whole name is kept. Any exception, such as a null
				// name, leaves end empty.
				end = message.file_name.substring(message.file_name.indexOf(".") + 1, message.file_name.length());
			} catch (Exception e) {
			}
			
			// Codes other than 0 to 12 set no image, leaving whatever the layout shows.
			switch (FileType.getFileType(message.file_name)) {
			case 0:
				file_image.setImageResource(R.drawable.ic_file_doc);
				break;
			case 1:
				file_image.setImageResource(R.drawable.ic_file_txt);
				break;
			case 2:
				file_image.setImageResource(R.drawable.ic_file_html);
				break;
			case 3:
				file_image.setImageResource(R.drawable.ic_file_mp3);
				break;
			case 4:
				file_image.setImageResource(R.drawable.ic_file_zip);
				break;
			case 5:
				file_image.setImageResource(R.drawable.ic_file_ppt);
				break;
			case 6:
				file_image.setImageResource(R.drawable.ic_file_image);
				break;
			case 7:
				file_image.setImageResource(R.drawable.ic_file_pdf);
				break;
			case 8:
				file_image.setImageResource(R.drawable.ic_file_xls);
				break;
			case 9:
				file_image.setImageResource(R.drawable.ic_file_unknow);
				break;
			case 10:
				file_image.setImageResource(R.drawable.ic_file_no_file_record);
				break;
			case 11:
				file_image.setImageResource(R.drawable.ic_file_video);
				break;
            case 12:
                file_image.setImageResource(R.drawable.ic_file_apk);
                break;
			}
		}
		
		// There are three states. With no name and no size the button is disabled as "no file".
		// With no stored path, the local cache is checked. With a known path, the button opens the
		// file.
		if(TextUtils.isEmpty(message.file_name) && TextUtils.isEmpty(message.file_size)){
			download_btn.setText(getResources().getString(R.string.no_file));
			download_progressBar.setVisibility(View.GONE);
			download_btn.setBackgroundResource(R.drawable.button_bg_gray);
			download_btn.setTextColor(getResources().getColor(R.color.CLR8C8C8C));
			download_btn.setEnabled(false);
		}else if(TextUtils.isEmpty(message.file_path)){
			try {
				// The cached copy is looked up by hash and extension; a non-empty hit is adopted
				// as file_path, so opening needs no download.
				File file = fileUtils.getFile(message.file_hash,end);
				if(file.exists() && file.length() > 0){
					message.file_path = file.getAbsolutePath();
					download_btn.setText(getResources().getString(R.string.open_file));
					download_progressBar.setVisibility(View.GONE);
				}else{
					download_btn.setText(getResources().getString(R.string.download_file));
					download_progressBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}else{
			download_btn.setText(getResources().getString(R.string.open_file));
		}
		
		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The button's current label is the state, so every label change elsewhere must
				// use exactly these string resources.
				if(download_btn.getText().equals(getResources().getString(R.string.download_file))){
					if( !TextUtils.isEmpty(end) && !TextUtils.isEmpty(fileDownloadPath)){
						boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
						if(!is_have_network){
							QYXApplication.showToast(getResources().getString(R.string.no_network));
						}else{
							// Disabling the button stops a second download thread from starting;
							// handler messages 0 and 2 enable it again.
							download_btn.setEnabled(false);
							downloadFile();
						}
					}
				}else if(download_btn.getText().equals(getResources().getString(R.string.open_file))){
					openFileBySys();
				}
			}
		});
		
	}

	/**
	 * Created with the no-argument Handler constructor during field setup, so messages run on the
	 * thread that built the activity, where views may be touched.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(download_progressBar != null){
					download_progressBar.setVisibility(View.GONE);
					download_btn.setText(getResources().getString(R.string.open_file));
					download_btn.setEnabled(true);
				}
			}else if(msg.what == 1){
				DownloadFileEntity download_entity = (DownloadFileEntity) msg.obj;
				// The check prevents division by zero when the total is unknown. Example: 512 of
				// 2048 bytes gives 51200 / 2048 = 25 percent, computed as a long and then cast to
				// int.
				if(download_entity.total > 0){
					download_progressBar.setProgress((int)(download_entity.download_total * 100/download_entity.total));
				}
			}else if(msg.what == 2){
				download_btn.setEnabled(true);
			}
		}
	};


	private void downloadFile(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The return value becomes message.file_path directly; an empty result is treated
				// as failure below.
				message.file_path = fileUtils.downloadFileKey(mKey,fileDownloadPath,end,message.file_name,new OnDownloadProgress() {
					@Override
					public void onProgress(long total, long down_total) {
						Message msg = myHandler.obtainMessage();
						DownloadFileEntity download_entity = new DownloadFileEntity();
						download_entity.total = total;
						download_entity.download_total = down_total;
						msg.what = 1;
						msg.obj = download_entity;
						myHandler.sendMessage(msg);
					}
				});
				
				if(TextUtils.isEmpty(message.file_path)){
					Message msg = myHandler.obtainMessage();
					msg.what = 2;
					myHandler.sendMessage(msg);
					QYXApplication.showToast(getResources().getString(R.string.download_file_failure));
				}else{
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					// The path is stored under the message _id so the chat record knows the file
					// is local, and the broadcast carries the updated message to any listening
					// page.
					takeMsgManager.updateMsgFilePath(message._id,message.file_path);
					//发送广播通知页面改变文件路径
					Intent intent = new Intent(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
					Bundle bundle = new Bundle();
					bundle.putParcelable("msg",message);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
			}
		}).start();

	}

	/**
	 * 用系统应用打开文件
	 */
	private void openFileBySys(){
		try {
			if(TextUtils.isEmpty(end)){
				QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
				return;
			}
			// file_path comes from the message itself, from the cache lookup in onCreate, or from
			// a finished download.
			File download_file = new File(message.file_path);
			Intent intent = new Intent();
			// NEW_TASK lets the external viewer start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMIMEType(download_file);
			intent.setDataAndType(Uri.fromFile(download_file), type);
			startActivity(intent);
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
		}

	}

	private String getMIMEType(File file) {
		String type = "*/*";
		String fName = file.getName();
		//获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if(dotIndex < 0){
			return type;
		}
		// This local end hides the field and is taken from the actual file's name, not from the
		// message's name.
		String end=fName.substring(dotIndex,fName.length()).toLowerCase();
		if(end=="")return type;
		//在MIME和文件类型的匹配表中找到对应的MIME类型。
		for(int i=0;i<FileUtils.MIME_MapTable.length;i++){
			if(end.equals(FileUtils.MIME_MapTable[i][0]))
				type = FileUtils.MIME_MapTable[i][1];
		}
		return type;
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
