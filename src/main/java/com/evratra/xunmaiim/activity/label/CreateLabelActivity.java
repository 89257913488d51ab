/*
 * Creates a new contact label, or edits or deletes an existing one, depending on the labelId
 * extra, where -1 means a new label. Members arrive through the labelMembers extra and are shown
 * in a grid. The grid's last two cells switch on delete mode or open ChooseContactsActivity, and
 * its picks are added in onActivityResult. Saving joins the members' cust_ids and sends a create
 * or update request through HttpRequestAsyncTaskQueue, while delete asks for confirmation first.
 * Each request callback sends message 1 to myHandler to hide the loading view, and on status 0 the
 * screen closes, after a broadcast for create or with RESULT_OK for update and delete.
 */
package com.evratra.xunmaiim.activity.label;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.ChooseContactsActivity;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;

/**
 * 创建标签
 * 
 */
public class CreateLabelActivity extends Activity {

	private EditText label_name_et;
	private MyGridView gridView;
	/**
	 * The member list shared with LabelMemberAdapter; onCreate replaces this empty list with the
	 * intent's list, which is null when the extra is absent.
	 */
	private ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
	private LabelMemberAdapter labelMemberAdapter = null;
	private Button delete_label_btn;
	private View loading;
	private String label_name;//标签的名字。
	private int label_id = -1;//-1代表是新建标签
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_create_label_layout);
		arrayList = (ArrayList) getIntent().getSerializableExtra("labelMembers");
		label_name = getIntent().getStringExtra("labelName");
		// A missing labelId falls back to -1, so the screen opens in create mode.
		label_id = getIntent().getIntExtra("labelId", -1);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		loading = findViewById(R.id.loading);
		delete_label_btn = (Button) findViewById(R.id.delete_label_btn);
		label_name_et = (EditText) findViewById(R.id.label_name_et);
		if(label_id == -1){
			//创建标签
			((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.create_label));
		}else{
			//编辑标签
			((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.editor_label));
			label_name_et.setText(label_name);
			// Puts the cursor after the last character of the prefilled name.
			label_name_et.setSelection(label_name.length());//设置光标位置
			delete_label_btn.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.save));
		gridView = (MyGridView) findViewById(R.id.label_member_gv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//保存
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//保存标签
				String name = label_name_et.getText().toString();
				String custIds = getMembersCustIds();
				// Nothing is sent unless the name is non-empty and at least one member has a
				// cust_id, and no message is shown otherwise.
				if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(custIds)){
					if(label_id != -1){
						//编辑标签
						updateLables(label_id,name,custIds); 
						
					}else{
						//创建标签
						createLabel(name,custIds);
					}
					
				}

			}
		});
		//删除
		delete_label_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(label_id != -1){
					//删除标签
					deleteLabelDailog(label_id);
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击标签成员
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				FriendEntity entity = (FriendEntity) parent.getAdapter().getItem(position);
				// In delete mode, a tap on a member with a cust_id removes it from the shared list
				// and redraws the grid; a tap on any other cell, such as one without a cust_id,
				// leaves delete mode.
				if (labelMemberAdapter.isDeleteMode()) {
					if (entity != null && !TextUtils.isEmpty(entity.cust_id)) {
						arrayList.remove(entity);
						labelMemberAdapter.notifyDataSetChanged();
					} else {
						labelMemberAdapter.setDeleteMode(false);
					}
				} else {
					boolean is_add = false;
					boolean is_del = false;
					// The last cell turns on delete mode and the cell before it opens the contact
					// chooser; with getCount 5, position 4 deletes, position 3 adds, and positions
					// 0 to 2 do nothing here.
					if (position == labelMemberAdapter.getCount() - 1) {
						is_del = true;
					} else if (position == labelMemberAdapter.getCount() - 2) {
						is_add = true;
					}

					if (is_del) {
						labelMemberAdapter.setDeleteMode(true);
					}
					if (is_add) {
						//添加标签成员
						Intent intent =new Intent();
						intent.setClass(CreateLabelActivity.this,ChooseContactsActivity.class);
						// The current members are passed under "arraylist" along with isAddLabel,
						// and request code 100 is the code onActivityResult checks.
						intent.putExtra("arraylist", arrayList);
						intent.putExtra("isAddLabel", true);
						startActivityForResult(intent, 100);
					}
				}
			}
		});

	}

	private void initData() {

		// With no labelMembers extra the adapter stays null and the grid is left empty.
		if (arrayList!=null) {
			labelMemberAdapter = new LabelMemberAdapter(this,arrayList);
			gridView.setAdapter(labelMemberAdapter);
		}

	}
	
	/**
	 * 获得组成员Id，以逗号分隔
	 * @return
	 */
	private String getMembersCustIds(){
		// Skips members with an empty cust_id and puts commas only between the rest; members 5,
		// empty and 9 give "5,9", and no usable member gives an empty string.
		String custIds = "";
		if(arrayList!=null && arrayList.size()>0){
			int size = arrayList.size();
			for(int i = 0;i < size;i++){
				if(!TextUtils.isEmpty(arrayList.get(i).cust_id)){
					if(TextUtils.isEmpty(custIds)){
						custIds = arrayList.get(i).cust_id;
					}else{
						custIds += "," + arrayList.get(i).cust_id;
					}
				}
			}
		}
		return custIds;
	}

	/**
	 * This Handler is made on the main thread when the activity is built, so a message sent from a
	 * request callback hides the loading view on that thread; what 1 is the only code it handles.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(loading != null){
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 创建标签
	 */
	private void createLabel(String tagName,String custIds){
		CreateLabelInvokeItem item = new CreateLabelInvokeItem(tagName,custIds);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// The loading view is hidden before the result is checked, so it also goes
						// away when the status is a failure.
						myHandler.sendEmptyMessage(1);
						CreateLabelInvokeItem.CreateLabelInvokeItemResult result =((CreateLabelInvokeItem) item).getOutput();
						if(result != null){
							if(result.status == 0){
								//发送一个广播去更新标签
								Intent localIntent = new Intent(BroadcastAction.LABEL_ADD_LABEL_ACTION);
								sendBroadcast(localIntent);
								finish();
								Utils.hideSoftKeyboard(label_name_et);
							}
						}

					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {


					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						myHandler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * 删除标签的时候要弹出一个框确认一下。
	 */
	private void deleteLabelDailog(final int label_id){
		// Nothing is deleted until the positive button is pressed; the negative button only closes
		// the dialog.
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.delete_label_dialog));
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteLables(label_id);

			}
		});

		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alertDialog.create().show();
	}

	/**
	 * 删除标签 
	 */
	private void deleteLables(final int label_id) {
		loading.setVisibility(View.VISIBLE);
		
		// The id is sent as its decimal string, so 7 becomes "7".
		DeleteLabelInvokeItem item = new DeleteLabelInvokeItem(label_id+"");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						myHandler.sendEmptyMessage(1);
						DeleteLabelInvokeItem.DeleteLabelInvokeItemResult result =((DeleteLabelInvokeItem) item).getOutput();
						if(result != null){
							if(result.status == 0){
								// Delete and update answer the starting activity with RESULT_OK
								// instead of a broadcast.
								setResult(Activity.RESULT_OK);
								finish();
								Utils.hideSoftKeyboard(label_name_et);
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {


					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						myHandler.sendEmptyMessage(1);
					}
				});
		
	}
	
	/**
	 * 编辑标签
	 */
	private void updateLables(final int label_id,String name,String custids) {
		loading.setVisibility(View.VISIBLE);
		
		UpdateLabelInvokeItem item = new UpdateLabelInvokeItem(label_id, name, custids);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						myHandler.sendEmptyMessage(1);
						UpdateLabelInvokeItem.UpdateLabelInvokeItemResult result =((UpdateLabelInvokeItem) item).getOutput();
						if(result != null){
							if(result.status == 0){
								setResult(Activity.RESULT_OK);
								finish();
								Utils.hideSoftKeyboard(label_name_et);
							}
						}

					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {


					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						myHandler.sendEmptyMessage(1);
					}
				});
	}
	
	/**
	 * 从选择联系人中返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data, or without RESULT_OK, are dropped.
		if(data != null){
			if(resultCode == RESULT_OK){
				if(requestCode == 100){
					//从选择联系人中返回的数据
					ArrayList<FriendEntity> _arrayList = (ArrayList<FriendEntity>) data.getSerializableExtra("labelMembers");
					// The chosen members go in at index 0, ahead of the current ones, and no
					// duplicate check is made here.
					arrayList.addAll(0,_arrayList);
					labelMemberAdapter.notifyDataSetChanged();
				}
				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
