/*
 * Edits one piece of group text (the group name, the user's nickname in the group, or the group
 * intro, chosen by the integer "type" extra) and sends it to the server. onCreate reads the
 * "oldStr", "chat_id" and "type" extras, then initView sets the title and prefills the field, and
 * initListener attaches the input filter, the length trimming and the save handler. Pressing save
 * checks the text and calls saveGroupName, which queues an HTTP task. On a zero status the new
 * text goes back to the caller as the "result" extra with RESULT_OK, and for type 1 the group name
 * in the local database is updated too.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.invokeitems.talk.UpdateGroupInfoInvokeItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 修改群信息
 */
public class EditGroupInfoActivity extends Activity {
	/**
	 * Read once from the intent; -1 means the extra was absent, so no title or label is set and
	 * neither length limit applies.
	 */
	private int type = -1;// 1代表修改群名,2：我在本群的昵称,3:修改群简介
	private String oldStr = "";
	private String chat_id = "";
	private EditText edit_group_info;
	private TextView intro;
	private View loading;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);// 加入Activity管理
		setContentView(R.layout.activity_edit_group_info_layout);
		// The extras must be read before initView, because it branches on type and prefills the
		// field from oldStr.
		oldStr = this.getIntent().getStringExtra("oldStr");
		chat_id = this.getIntent().getStringExtra("chat_id");
		type = this.getIntent().getIntExtra("type", -1);
		initView();
		initListener();
	}

	private void initView() {
		TextView rightBtn = (TextView) findViewById(R.id.title_right_tv);
		rightBtn.setText(getResources().getString(R.string.save));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		edit_group_info = (EditText) findViewById(R.id.edit_group_info);
		intro = (TextView) findViewById(R.id.intro);
		loading = findViewById(R.id.loading);
		if (type == 1) {
			TextView title = (TextView) findViewById(R.id.title_textview);
			title.setText(getResources().getString(R.string.update_group_name));
			intro.setText(getResources().getString(R.string.group_name));
		} else if (type == 2) {
			TextView title = (TextView) findViewById(R.id.title_textview);
			title.setText(getResources().getString(R.string.my_name_in_group));
		} else if (type == 3) {
			TextView title = (TextView) findViewById(R.id.title_textview);
			title.setText(getResources().getString(R.string.group_introduce));
			intro.setText(getResources().getString(R.string.group_introduce));
		}
		if (!TextUtils.isEmpty(oldStr)) {
			edit_group_info.setText(oldStr);
			// The cursor goes after the last character so the user appends to the old text.
			edit_group_info.setSelection(oldStr.length());
		}
		Utils.showSoftKeyboard(edit_group_info);
	}

	private void initListener() {
		// setFilters replaces any filters the EditText already had with this single one.
		edit_group_info.setFilters(new InputFilter[] { emojiFilter });
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftKeyboard(edit_group_info);
				finish();
			}
		});
		edit_group_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// For a name or nickname, text whose Utils.String_length is over 32 is cut with
				// Utils.getStringByLength. The setText call runs this watcher again, which only
				// trims again while the measured length stays above 32.
				if (type == 1 || type == 2) {
					String content = edit_group_info.getText().toString();
					if (Utils.String_length(content) > 32) {
						String result = Utils.getStringByLength(32, content);
						edit_group_info.setText(result);
						// setText resets the cursor, so it is moved back to the end.
						edit_group_info.setSelection(edit_group_info.getText().toString().length());
					}
				}
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String name = edit_group_info.getText().toString();
				// The text needs at least one non-whitespace character. For example, "   " fails
				// here and shows the empty-content toast. An empty chat_id instead shows the
				// input_group_name toast.
				if (name != null && !TextUtils.isEmpty(name.trim()) && name.length() != 0) {
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(chat_id)) {
						if (TextUtils.isEmpty(name.trim()) || name.length() == 0) {
							Toast.makeText(EditGroupInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						// For a group name the save limit is 15 by String.length. Text that got
						// past the 32 trimming limit can still be refused here, and it stays in
						// the field.
						if (type == 1 && name.length() > 15) {// 讨论群名称不能超过15个字符
							QYXApplication.showToast(EditGroupInfoActivity.this.getResources().getString(R.string.group_name_length));
							return;
						}
						saveGroupName(chat_id, name);
					} else {
						QYXApplication.showToast(EditGroupInfoActivity.this.getResources().getString(R.string.input_group_name));
					}
				} else {
					Toast.makeText(EditGroupInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveGroupName(final String chat_id, final String name) {
		// The loader stays visible until the screen closes, and is hidden only when the server
		// answers with a failing status.
		loading.setVisibility(View.VISIBLE);
		UpdateGroupInfoInvokeItem item = new UpdateGroupInfoInvokeItem(chat_id, name, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnFail(boolean isCache, String reason) {
				QYXApplication.showToast("修改失败");
				EditGroupInfoActivity.this.finish();
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				UpdateGroupInfoInvokeItem.UpdateGroupInfoInvokeItemResult result = ((UpdateGroupInfoInvokeItem) item).getOutput();
				// A null output or any non-zero status counts as failure. The loader is hidden and
				// the screen stays open, so the user can press save again.
				if (result != null && result.status == 0) {
					if (type == 1) {
						// Only the group name is copied into the local group database.
						// Long.valueOf throws NumberFormatException if chat_id is not numeric.
						groupTalkDbManager.updateGroupName(Long.valueOf(chat_id), name);
					}
					Intent intent = new Intent();
					// The caller gets back the text that was sent, not a value read back from the
					// server.
					intent.putExtra("result", name);
					EditGroupInfoActivity.this.setResult(Activity.RESULT_OK, intent);
					Utils.hideSoftKeyboard(edit_group_info);
					finish();
				} else {
					loading.setVisibility(View.GONE);
					QYXApplication.showToast("修改失败");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftKeyboard(edit_group_info);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate so the application's activity list drops this screen.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// The matcher scans the whole source. If any match is found, the entire insertion is
			// dropped by returning "", so pasting "hi" followed by a matching character inserts
			// nothing. Returning null keeps the input as typed.
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
}
