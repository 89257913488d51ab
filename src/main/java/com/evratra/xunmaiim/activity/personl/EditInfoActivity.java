/*
 * Edits one personal profile field, chosen by the update_type intent extra and pre-filled from the
 * oldStr extra. initView sets the field's hint, title, input type and length filter, and
 * initLisenter wires the text watcher, back button and save button. Saving sends the new text
 * through one of three UpdatePersonInfoCommonHandle calls, picked by field type. A successful
 * reply returns the text in the "result" extra with RESULT_OK, updates the cached name or
 * signature where that applies, hides the keyboard and closes. Every reply hides the loading view
 * by sending message 0 to the handler.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoInvokItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateNewInfoInvokItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * <b>Description:</b> 编辑信息<br>
 * </p>
 */

public class EditInfoActivity extends Activity {
	private TextView titleTextView;
	private EditText edit_info_edittext;
	private View loading;

	/**
	 * 1-姓名,2-邮箱,5-我的签名,6-年龄,8-职位,9-部门,11-微信号
	 */
	private short update_type = -1;

	/**
	 * Holds the value the field started with; saving an unchanged value closes the screen without
	 * a request.
	 */
	private String oldStr = "";

	/**
	 * Only message 0 is handled, and it hides the loading view; other codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_info_layout);

		initView();
		initLisenter();
	}

	private void initView() {
		loading = findViewById(R.id.loading);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		edit_info_edittext = (EditText) findViewById(R.id.edit_info_edittext);

		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// Defaults to -1 when the extra is missing. In that case no field-specific setup runs and
		// the save button matches no branch.
		update_type = getIntent().getShortExtra("update_type", (short) -1);
        oldStr = getIntent().getStringExtra("oldStr");

		if (update_type == 1) {
			// Each type caps input length with its own filter: name 10, email 20, age 3 with a
			// numeric keyboard, position 6, department and WeChat 10. The signature has no filter.
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			edit_info_edittext.setHint(getResources().getString(R.string.input_name));
			titleTextView.setText(getResources().getString(R.string.name));
		}
		else if (update_type == 2) {
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			edit_info_edittext.setHint(getResources().getString(R.string.input_email));
			titleTextView.setText(getResources().getString(R.string.email));
		}
		else if (update_type == 5) {
			 edit_info_edittext.setHint(getResources().getString(R.string.input_signature));
			titleTextView.setText(getResources().getString(R.string.signature));
		} else if (update_type == 6) {
			edit_info_edittext.setHint(getResources().getString(R.string.input_age));
			edit_info_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			titleTextView.setText(getResources().getString(R.string.age));
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		} else if (update_type == 8) {//职位
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			edit_info_edittext.setHint(getResources().getString(R.string.input_position));
			titleTextView.setText(getResources().getString(R.string.position));
		}  else if (update_type == 9) {//部门
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			edit_info_edittext.setHint(getResources().getString(R.string.input_department));
			titleTextView.setText(getResources().getString(R.string.department));
		}
		else if (update_type == 11) {//微信号
			edit_info_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			edit_info_edittext.setHint(getResources().getString(R.string.input_wechat));
			titleTextView.setText(getResources().getString(R.string.wechat_code));
		}

		if (!TextUtils.isEmpty(oldStr)) {
			edit_info_edittext.setText(oldStr);

			int textLength = edit_info_edittext.getText().length();
			// The cursor goes to the end of the old text, but never past position 20.
			if (textLength >= 20) {
				edit_info_edittext.setSelection(20);
			} else {
				edit_info_edittext.setSelection(textLength);
			}
		}
		/**
		 * foucus
		 */
		Utils.showSoftKeyboard(edit_info_edittext);
	}

	private void initLisenter() {
		edit_info_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The 20-character warning fires for every field type, including those whose
				// filter is shorter.
				if (s.length() >= 20) {
					Toast.makeText(EditInfoActivity.this, getResources().getString(R.string.count_limit), Toast.LENGTH_SHORT).show();
				}

				// Runs after every change, but only the name type is affected.
				updateEdittextLength();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(edit_info_edittext);
				finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edit_info_edittext.getText().toString();
				// The comparison with oldStr comes first, so an unchanged value, including an
				// unchanged empty one, closes the screen without setting a result.
				if (content.equals(oldStr)) {
					Utils.hideSoftKeyboard(edit_info_edittext);
					finish();
					return;
				}
				// 修改邮箱时验证邮箱号码是否正确
				else if (update_type == 2) {
                    // The email must match the pattern in VerificationEmail. Otherwise a toast is
                    // shown and the screen stays open.
                    if(!VerificationEmail(content)){
                        Toast.makeText(EditInfoActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                    }else{
                        updateInfo("email", content);
                    }
				}
				else if (update_type == 5) {
					updateInfo("signature", content);
				} else  if (update_type == 6) {
                    updateInfo("age", content);
				} else  if (update_type == 1) {
					// A name must be non-empty and at most 10 characters, the same limit as the
					// filter set in initView.
					if(TextUtils.isEmpty(content)){
						Toast.makeText(EditInfoActivity.this, getResources().getString(R.string.input_text_not_null), Toast.LENGTH_SHORT).show();
					} else if(content.length()>10){
						Toast.makeText(EditInfoActivity.this, getResources().getString(R.string.name_length), Toast.LENGTH_SHORT).show();
					}
					else {
						updateInfo("nickname", content);
					}

				}else  if (update_type == 8) {
					// Position and department go through udpateNewPersonInfo and the WeChat id
					// through updateInfoNew; the other types use udpatePersonInfo. Each request
					// method reports back through its own callback shape.
					updateNewInfo("position", content);
				}else  if (update_type == 9) {
					updateNewInfo("department", content);
				}else  if (update_type == 11) {
					updateInfoNew("wechat", content);
				}
			}
		});
	}

	/**
	 * 更新个人信息
	 *
	 * @param bstrUpdateText
	 * @param content
	 */
	private void updateInfo(String bstrUpdateText, final String content) {
		// Without network, only a toast is shown and the loading view stays hidden.
		if (!QYXApplication.is_have_network) {
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			loading.setVisibility(View.VISIBLE);
			UpdatePersonInfoCommonHandle.udpatePersonInfo(bstrUpdateText, content, new OnCommonCallBack() {
				@Override
				public void onSuccess(Object result) {
					// Loading is hidden through the handler on success and failure alike.
					myHandler.sendEmptyMessage(0);
					UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
					// Only status 0 sets the result and closes the screen. The server's msg is
					// shown whenever it is present, on success too.
					if (results != null && results.status == 0) {
						Intent data = new Intent();
						// 把返回数据存入Intent
						data.putExtra("result", content);
						// 设置返回数据

						if (update_type == 1) {
							// The name and the signature are also written to the shared config, so
							// other screens see the new value.
							QYXApplication.config.setUserName(content);
						} else if (update_type == 5) {
							QYXApplication.config.setUserSignature(content);
						}
						setResult(RESULT_OK, data);

						Utils.hideSoftKeyboard(edit_info_edittext);
						finish();
					}
					if (results != null && !TextUtils.isEmpty(results.msg)) {
						Toast.makeText(EditInfoActivity.this, results.msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailed(String reason) {
					myHandler.sendEmptyMessage(0);
					Toast.makeText(EditInfoActivity.this, reason, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 修改职位、部门
	 * @param updateType
	 * @param updateContent
	 */
	private void updateNewInfo(String updateType,final String updateContent){
		if(!QYXApplication.is_have_network){
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		else{
			loading.setVisibility(View.VISIBLE);
			UpdatePersonInfoCommonHandle.udpateNewPersonInfo(updateType,updateContent, new OnCommonCallBack() {

				@Override
				public void onSuccess(Object result) {
					myHandler.sendEmptyMessage(0);
					// The result is cast to UpdateNewInfoInvokItemResult. A null result skips both
					// the close and the toast, leaving the screen open.
					com.evratra.xunmaiim.invokeitems.person.UpdateNewInfoInvokItem.UpdateNewInfoInvokItemResult results = (UpdateNewInfoInvokItem.UpdateNewInfoInvokItemResult) result;
					if(results != null){
						if(results.status==0){
                            Intent data = new Intent();
                            // 把返回数据存入Intent
                            data.putExtra("result",updateContent);
                            // 设置返回数据

							if (update_type == 1) {
								QYXApplication.config.setUserName(updateContent);
							} else if (update_type == 5) {
								QYXApplication.config.setUserSignature(updateContent);
							}
                            setResult(RESULT_OK, data);

                            Utils.hideSoftKeyboard(edit_info_edittext);
                            finish();
						}
					}

					if(results!=null && !TextUtils.isEmpty(results.msg)){
						Toast.makeText(EditInfoActivity.this, results.msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailed(String reason) {
					myHandler.sendEmptyMessage(0);
					Toast.makeText(EditInfoActivity.this, reason, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * 修改微信号等新信息
	 * @param updatedText
	 * @param updateContent
	 */
	private void updateInfoNew(String updatedText,final String updateContent){
		if(!QYXApplication.is_have_network){
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		else{
			loading.setVisibility(View.VISIBLE);
			UpdatePersonInfoCommonHandle.updateInfoNew(updatedText, updateContent, new UpdatePersonInfoCommonHandle.IUpdateInfoResultListener() {
				@Override
				public void onUpdateInfoResult(int status, boolean flag, String msg) {
					myHandler.sendEmptyMessage(0);
					// Success here needs both status 0 and flag true. In every other case msg is
					// shown and the screen stays open.
					if(status==0 && flag){
						Intent data = new Intent();
						// 把返回数据存入Intent
						data.putExtra("result",updateContent);
						// 设置返回数据

						if (update_type == 1) {
							QYXApplication.config.setUserName(updateContent);
						} else if (update_type == 5) {
							QYXApplication.config.setUserSignature(updateContent);
						}
						setResult(RESULT_OK, data);

						Utils.hideSoftKeyboard(edit_info_edittext);
						finish();
					}else{
						Toast.makeText(EditInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	/**
	 * 验证邮箱格式
	 * @param email
	 * @return
	 */
	private boolean VerificationEmail(String email){
		// The local part may hold letters, digits, underscore, hyphen and dot. After @ comes
		// either a bracketed start of an IPv4 address or one or more labels each ending in a dot.
		// Then comes a final part of 2–4 letters or 1–3 digits, and an optional closing bracket.
		// So a name, @, one label with its dot and a three-letter ending matches, while a
		// five-letter ending does not.
		String emailRegEx = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(emailRegEx);
		Matcher matcher = pattern.matcher(email);
		// 输入的字符合法
		return matcher.matches();
	}

	/**
	 * 编辑姓名时，超过32个长度单位的内容被截断
	 */
	private void updateEdittextLength() {
		if (update_type == 1) {
			String content = edit_info_edittext.getText().toString();
			// Length is measured here by Utils.String_length rather than by character count. Above
			// 32 units, the text is cut by Utils.getStringByLength.
			if (Utils.String_length(content) > 32) {
				String result = Utils.getStringByLength(32, content);
				// setText only runs when the cut text is within 32 units. That call triggers
				// onTextChanged again; the repeat run sees a short enough string and does nothing
				// more.
				if (Utils.String_length(result) <= 32) {
					edit_info_edittext.setText(result);
				}
				// Moves the cursor to the end, since the text may have just been replaced.
				edit_info_edittext.setSelection(edit_info_edittext.getText().toString().length());
			}
		}

	}

	/**
	 * Hides the keyboard before leaving, because the activity closes while the edit field may
	 * still have focus.
	 */
	@Override
	public void onBackPressed() {
		/**
		 * hide softKeyobord
		 */
		Utils.hideSoftKeyboard(edit_info_edittext);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added to the application's activity list.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
