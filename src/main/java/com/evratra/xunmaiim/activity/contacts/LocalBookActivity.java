/*
 * Loads the phone's contacts in the background, asks the server which of them are users and
 * friends, and shows them in a list with an alphabetic scroll bar. init starts a query on the
 * phone data table. onQueryComplete builds one ContactBean per contact id, joins all numbers into
 * one comma-separated GET request, and copies is_friend, is_xunmai and custid from the reply back
 * onto the beans by position before showing them. Typing in the search box filters the loaded list
 * into copies. Clearing the box runs the whole query and server request again. The field list
 * holds the full loaded set and is shared by the query callback and the search.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.localbook.ContactBean;
import com.evratra.xunmaiim.activity.contacts.localbook.ContactListAdapter;
import com.evratra.xunmaiim.activity.contacts.localbook.QuickAlphabeticBar;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utils.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LocalBookActivity
 * @Description: 本地通讯录显示列表
 * 
 */

@SuppressLint("ShowToast")
public class LocalBookActivity extends Activity {

	private ListView contactList;
	private EditText icon_edit_search;
	private ImageView icon_search_friend;
	private QuickAlphabeticBar alphabeticBar;
	private AsyncQueryHandler asyncQueryHandler;
	private ContactListAdapter adapter;
	/**
	 * Full contact list. It stays null until the first query returns at least one row, and each
	 * completed query replaces it.
	 */
	private List<ContactBean> list;
	private View loading;
	private QYXApplication qyxApplication;

	/**
	 * Maps a contact id to the first bean created for it, so further numbers of the same contact
	 * are skipped.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;
	private RelativeLayout contact_list_view;
	private TextView noDataText;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_book);
		qyxApplication = QYXApplication.getInstance();
		initView();
		initClick();

		// The handler must exist before init, because init starts the contacts query on it.
		asyncQueryHandler = new MyAsyncQueryHandler(this.getContentResolver());
		init();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.local_data));
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.GONE);

		contactList = (ListView) findViewById(R.id.contact_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		icon_edit_search = (EditText) findViewById(R.id.icon_edit_search);
		icon_search_friend = (ImageView) findViewById(R.id.icon_search_friend);
		loading = findViewById(R.id.loading);
		contact_list_view = (RelativeLayout) findViewById(R.id.contact_list_view);
		noDataText = (TextView) findViewById(R.id.no_data_text);
	}

	private void initClick() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// The screen closes 200 ms after the tap instead of at once.
						new Handler().postDelayed(new Runnable() {

							public void run() {
								finish();
							}
						}, 200);
					}
				});

		icon_edit_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchTextInUsers(s);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * A contact matches when the text equals its number or display name, or is a case-sensitive
	 * prefix of either. For example, "138" matches the number "13800001111". Matches are copied
	 * into new beans, so the filter never alters list.
	 */
	protected void searchTextInUsers(CharSequence s) {

		if (s != null && s.length() > 0) {
			if (!TextUtils.isEmpty(s)) {
				// 照常搜索
				List<ContactBean> lists = new ArrayList<ContactBean>();
				// Before the first query has filled list, the loop runs zero times, the result is
				// empty, and the no-data text is shown.
				for (int i = 0; list != null && i < list.size(); i++) {
					if (s.toString().equals(list.get(i).getPhoneNum())
							|| s.toString().equals(list.get(i).getDesplayName())
							|| list.get(i).getDesplayName()
									.startsWith(s.toString())
							|| list.get(i).getPhoneNum()
									.startsWith(s.toString())) {
						ContactBean contact = new ContactBean();
						contact.setDesplayName(list.get(i).getDesplayName());
						contact.setPhoneNum(list.get(i).getPhoneNum());
						contact.setSortKey(list.get(i).getSortKey());
						contact.setPhotoId(list.get(i).getPhotoId());
						contact.setLookUpKey(list.get(i).getLookUpKey());
						contact.setIs_friend(list.get(i).getIs_friend());
						contact.setIs_xunmai(list.get(i).getIs_xunmai());
						// Relies on is_xunmai being non-null; beans built in onQueryComplete start
						// with "" so this holds before the server replies.
						if (list.get(i).getIs_xunmai().equals("1")) {
							contact.setCustid(list.get(i).getCustid());
						}
						lists.add(contact);
					}

				}
				setAdapter(lists);
				if (lists.size() > 0) {
					noDataText.setVisibility(View.GONE);
				} else {
					noDataText.setVisibility(View.VISIBLE);
				}
			} else {
				noDataText.setVisibility(View.GONE);
			}

		} else {
			noDataText.setVisibility(View.GONE);
			// An empty box reloads everything: the contacts query and the server request both run
			// again.
			init();
		}
	}

	/**
	 * Shows the loading view and queries phone rows. onQueryComplete reads the columns by
	 * position: 1 name, 2 number, 3 sort key, 4 contact id, 5 photo id and 6 lookup key. Changing
	 * this projection order breaks those reads.
	 */
	private void init() {
		loading.setVisibility(View.VISIBLE);
		// 获取Uri
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		/*
		 * 根据SORT_KEY_PRIMARY作升序排序
		 */
		String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
				+ " COLLATE LOCALIZED asc";
		// Token 0 and a null cookie; onQueryComplete does not tell queries apart by either.
		asyncQueryHandler.startQuery(0, // 可用作标识符参数，以完成回调
				null, // 传递给onQueryComplete方法
				uri, // 查询内容的Uri
				projection, // 要返回的列，传入null返回所有列
				null, // selection子句，传入null相当于没有where子句
				null, sortOrder); // 排序标准
	}

	/**
	 * 
	 * @Title: searchFriendsByPhoneNum
	 * @Description: 根据输入的号码或姓名搜索联系人
	 * @param @param phoneNum
	 * @return void
	 */
	private void searchFriendsByPhoneNum(String phoneNum) {
		// Uses the same matching rule as searchTextInUsers, but requires list to be non-null and
		// leaves the no-data text unchanged.
		List<ContactBean> lists = new ArrayList<ContactBean>();
		for (int i = 0; i < list.size(); i++) {
			if (phoneNum.equals(list.get(i).getPhoneNum())
					|| phoneNum.equals(list.get(i).getDesplayName())
					|| list.get(i).getDesplayName().startsWith(phoneNum)
					|| list.get(i).getPhoneNum().startsWith(phoneNum)) {
				ContactBean contact = new ContactBean();
				contact.setDesplayName(list.get(i).getDesplayName());
				contact.setPhoneNum(list.get(i).getPhoneNum());
				contact.setSortKey(list.get(i).getSortKey());
				contact.setPhotoId(list.get(i).getPhotoId());
				contact.setLookUpKey(list.get(i).getLookUpKey());
				contact.setIs_friend(list.get(i).getIs_friend());
				contact.setIs_xunmai(list.get(i).getIs_xunmai());
				if (list.get(i).getIs_xunmai().equals("1")) {
					contact.setCustid(list.get(i).getCustid());
				}
				lists.add(contact);
			}
		}
		setAdapter(lists);
	}

	/**
	 * AsyncQueryHandler runs the query off the main thread and calls onQueryComplete on the thread
	 * that created the handler, here the UI thread from onCreate, so views may be touched in the
	 * callback.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * *查询集合返回
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// With a null cursor or zero rows, the loading view is hidden, a short toast appears,
			// and no server request is sent.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					// Spaces, hyphens and '#' are removed, so "138-0000 1111" becomes
					// "13800001111". Both the request and the prefix search use this stripped
					// form.
					number = number.replace(" ", "");
					number = number.replace("-", "");
					number = number.replace("#", "");
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// 将同一个联系人的多个号码合并
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// 创建联系人对象
						ContactBean contact = new ContactBean();
						// Only the first row of each contact id creates a bean. A contact with two
						// numbers keeps just the number on its first row in sort-key order.
						contact.setDesplayName(name);
						contact.setPhoneNum(number);
						contact.setSortKey(sortKey);
						contact.setPhotoId(photoId);
						contact.setLookUpKey(lookUpKey);
						// The server fields start as empty strings, so later equals checks work
						// before any reply has arrived.
						contact.setIs_friend("");
						contact.setIs_xunmai("");
						contact.setCustid("");
						list.add(contact);
						contactIdMap.put(contactId, contact);
					}
				}

				// Joins the numbers with commas and no trailing comma. For ["111","222","333"] the
				// string grows "111," then "111,222," then "111,222,333"; a single contact gives
				// just its number.
				if (list.size() > 0) {
					String contentString = null;
					for (int i = 0; (i < list.size()); i++) {
						if (list.size() == 1) {
							contentString = list.get(i).getPhoneNum();
						} else {
							if (i == 0) {
								contentString = list.get(i).getPhoneNum() + ",";
							} else if (i == list.size() - 1) {
								contentString = contentString
										+ list.get(i).getPhoneNum();
							} else {
								contentString = contentString
										+ list.get(i).getPhoneNum() + ",";
							}
						}
					}

					// The joined numbers are URL-encoded into the query string, followed by
					// the cust id and token parameters.
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							Request.Method.GET, APIConfiguration.getBaseUrl()
									+ "Friend/Friend/PhoneFriend?content="
									+ Uri.encode(contentString) + "&"
									+ APIConfiguration.getCustIdAndToken(), null,
							new Response.Listener<JSONObject>() {

								// The i-th entry of data is written onto the i-th bean. This
								// assumes the server keeps the order of the numbers sent and
								// returns no more entries than there are contacts.
								public void onResponse(final JSONObject response) {
									loading.setVisibility(View.GONE);
									JSONArray jsonArray;
									try {

										jsonArray = response.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);
											// A key missing from an entry leaves that bean's field
											// at "".
											if (jsonObject.has("is_friend")) {
												list.get(i).setIs_friend(
														jsonObject
																.getString("is_friend"));
											}
											if (jsonObject.has("is_xunmai")) {
												list.get(i).setIs_xunmai(
														jsonObject
																.getString("is_xunmai"));
											}

											if (jsonObject.has("custid")) {
												list.get(i)
														.setCustid(
																jsonObject
																		.getString("custid"));
											}
										}

									} catch (JSONException e) {
										// After a JSON error, beans already updated keep their new
										// values and the list is still shown below.
										e.printStackTrace();
									}
									// The full list is shown only after the server replies. On a
									// request failure, only the toast appears and no adapter is
									// set from this query.
									setAdapter(list);

								}
							}, new Response.ErrorListener() {

								public void onErrorResponse(VolleyError error) {
									loading.setVisibility(View.GONE);
									Toast.makeText(LocalBookActivity.this, "请求失败",
											Toast.LENGTH_SHORT).show();
								}
							});
					// The request runs on the application's shared Volley queue, and its listeners
					// are called back on the main thread.
					qyxApplication.addToRequestQueue(jsonObjectRequest);
				}

			} else {
				loading.setVisibility(View.GONE);
				Toast.makeText(LocalBookActivity.this, "通讯录无联系人", Toast.LENGTH_SHORT).show();
			}

			// The cursor is closed on both paths, after its rows have been copied into beans.
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}

	}

	/**
	 * Builds a new adapter each time, for either a filtered copy or the full list, and re-binds
	 * the alphabetic bar to the ListView using the bar's current height.
	 */
	private void setAdapter(List<ContactBean> list) {
		adapter = new ContactListAdapter(this, list, alphabeticBar);
		contactList.setAdapter(adapter);
		alphabeticBar.init(this);
		alphabeticBar.setListView(contactList);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
	}
}
