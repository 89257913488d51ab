/*
 * Lists the user's tags with member counts and lets the user add, open or delete them. onCreate
 * builds the views and loads the tags through GetLabelsInvokeItem on the shared request queue. A
 * tap opens CreateLabelActivity with the tag's data, and a RESULT_OK return reloads the list. A
 * long press asks for confirmation and then sends DeleteLabelInvokeItem. A LABEL_ADD_LABEL_ACTION
 * broadcast also triggers a reload. Each request shows the loading view, and both success and
 * failure hide it by sending message 1 to myHandler.
 */
package com.evratra.xunmaiim.activity.label;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.ChooseContactsActivity;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;

public class LabelListActivity extends Activity {

	private ListView listView;
	/**
	 * Each successful load replaces this list with a new one. Deletes remove entries from it
	 * directly, which works because the adapter holds this same list object.
	 */
	private ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	private LabelListAdapter labelListAdapter;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		getLables();
	}

	private void initView() {
		loading = findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.all_label));

		((TextView) findViewById(R.id.title_right_tv))
				.setText(getResources().getString(R.string.add));
		// The right-hand title area is shown because it serves as the "add" button.
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Started without a request code, so a new tag only appears here after a
						// LABEL_ADD_LABEL_ACTION broadcast reloads the list.
						Intent intent = new Intent(LabelListActivity.this,
								ChooseContactsActivity.class);
						intent.putExtra("isAddLabel", true);
						startActivity(intent);

					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, so it is the same LabelEntity that the tapped
				// row displays.
				LabelEntity labelEntity = (LabelEntity) ((Adapter) parent.getAdapter())
						.getItem(position);
				if (labelEntity != null) {
					Intent intent = new Intent(LabelListActivity.this,
							CreateLabelActivity.class);
					intent.putExtra("labelMembers", labelEntity.arrayList);
					intent.putExtra("labelName", labelEntity.labelName);
					intent.putExtra("labelId", labelEntity.labelId);
					// Request code 101 is the one onActivityResult checks before reloading.
					startActivityForResult(intent, 101);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LabelEntity labelEntity = (LabelEntity) ((Adapter) parent.getAdapter())
						.getItem(position);
				if (labelEntity != null) {
					deleteLabelDailog(labelEntity.labelId);
				}
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
	}

	private void getLables() {
		loading.setVisibility(View.VISIBLE);
		GetLabelsInvokeItem item = new GetLabelsInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean fromCache, String content) {
						// The loading view is hidden first, whatever the outcome turns out to be.
						myHandler.sendEmptyMessage(1);
						GetLabelsInvokeItem.GetLabelsInvokeItemResult mResult = ((GetLabelsInvokeItem) item)
								.getOutput();
						if (mResult != null && mResult.status == 0
								&& mResult.arrayList != null) {
							// The old list is emptied before the field switches to the new one.
							// The adapter is then rebuilt, because the field now points to a
							// different list object.
							arrayList.clear();
							arrayList = mResult.arrayList;
							labelListAdapter = new LabelListAdapter(
									LabelListActivity.this, arrayList);
							listView.setAdapter(labelListAdapter);
						} else {
							// A null result, a non-zero status or a missing list all empty the
							// displayed tags.
							arrayList.clear();
							// the adapter does not exist yet if the first load fails
							if (labelListAdapter != null) {
								labelListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void OnProgress(long totalBytes, long transferredBytes) {
					}

					@Override
					public void OnFail(boolean fromCache, String content) {
						myHandler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Only message 1 is handled, and it hides the loading view; other message codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the "yes" button goes on to send the delete request. "No" just closes the dialog.
	 */
	private void deleteLabelDailog(final int label_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(
				R.string.delete_label_dialog));
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteLables(label_id);
					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	private void deleteLables(final int label_id) {
		loading.setVisibility(View.VISIBLE);
		DeleteLabelInvokeItem item = new DeleteLabelInvokeItem(label_id + "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean fromCache, String content) {
						myHandler.sendEmptyMessage(1);
						DeleteLabelInvokeItem.DeleteLabelInvokeItemResult mResult = ((DeleteLabelInvokeItem) item)
								.getOutput();
						// On status 0, the first entry with the deleted id is removed. The break
						// matters: after a removal the list is shorter than size, so continuing
						// the loop could index past its end.
						if (mResult != null && mResult.status == 0) {
							int size = arrayList.size();
							for (int j = 0; j < size; j++) {
								if (arrayList.get(j).labelId == label_id) {
									arrayList.remove(j);
									break;
								}
							}
							// The adapter wraps arrayList, so this redraws the rows without the
							// removed tag.
							labelListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void OnProgress(long totalBytes, long transferredBytes) {
					}

					@Override
					public void OnFail(boolean fromCache, String content) {
						myHandler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the tag editor started with code 101 returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK&&requestCode == 101) {
			getLables();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The receiver is registered on the first resume only. The null check stops later resumes
		// from registering duplicates, and onDestroy unregisters it.
		if (broadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.LABEL_ADD_LABEL_ACTION);
			broadcastReceiver = new myBroadcastReceiver();
			QYXApplication.registerPrivateReceiver(this, broadcastReceiver, intentFilter);
		}
		super.onResume();
	}

	private myBroadcastReceiver broadcastReceiver;

	private class myBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastAction.LABEL_ADD_LABEL_ACTION)) {
				getLables();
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
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			// Clearing the field goes together with the null check in onResume.
			broadcastReceiver = null;
		}
		super.onDestroy();
		// Counterpart of the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);

	}
}
