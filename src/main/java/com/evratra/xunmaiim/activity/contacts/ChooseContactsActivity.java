/*
 * Builds its list from the friends in FriendDB, wrapping each in a SelectedFriendEntity whose
 * status marks it free, picked or already a member. onCreate reads the mode and the existing
 * members before initView, because the title button's visibility depends on the mode. initData
 * runs last, once the list and search field exist. Every search keystroke rebuilds the adapter
 * over the same wrapper objects, so picks survive filtering. selectedMembers collects the picked
 * friends in tap order and is what the confirm button sends.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.label.CreateLabelActivity;
import com.evratra.xunmaiim.adapter.PickFriendsAdapter;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;

import java.util.ArrayList;

/**
 * 选择联系人, from the local friends.
 * <ul>
 * <li>isAddLabel: several friends are picked (status 1 off, 2 on; friends already in the
 * "arraylist" extra are 3 and cannot be picked). With "arraylist" the picks go back as
 * RESULT_OK with labelMembers (ArrayList&lt;FriendEntity&gt;); without it a new label is
 * started in CreateLabelActivity with them as labelMembers.</li>
 * <li>otherwise (isChooseCrad): one tap returns RESULT_OK with selectedUser (FriendEntity).</li>
 * </ul>
 */
public class ChooseContactsActivity extends Activity {

	private ListView listView;
	private EditText search_et;
	private TextView rightTextView;
	private TextView no_data_tv;
	private PickFriendsAdapter mAdapter;
	/**
	 * Decides both whether the confirm button shows and whether a tap toggles a pick or returns at
	 * once.
	 */
	private boolean isAddLabel = false;
	/** 标签已有成员; null when a new label is being made */
	private ArrayList<FriendEntity> labelMembers;
	/**
	 * Every friend from the database, unfiltered; showFriends draws from this list and never
	 * changes it.
	 */
	private ArrayList<SelectedFriendEntity> friends = new ArrayList<SelectedFriendEntity>();
	/**
	 * Holds the same FriendEntity objects as the wrappers, so remove on an untap finds the object
	 * added earlier.
	 */
	private ArrayList<FriendEntity> selectedMembers = new ArrayList<FriendEntity>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_contacts_layout);
		isAddLabel = getIntent().getBooleanExtra("isAddLabel", false);
		// Read before initData, which gives these members status 3.
		labelMembers = (ArrayList<FriendEntity>) getIntent().getSerializableExtra("arraylist");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("选择联系人");
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(isAddLabel ? View.VISIBLE : View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		search_et = (EditText) findViewById(R.id.search_et);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with nothing picked only shows a toast and keeps the screen open.
				if (selectedMembers.size() == 0) {
					QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
					return;
				}
				// Whether existing members were passed, not isAddLabel, chooses between returning
				// the picks and starting a new label.
				if (labelMembers != null) {
					Intent data = new Intent();
					data.putExtra("labelMembers", selectedMembers);
					setResult(Activity.RESULT_OK, data);
				} else {
					Intent intent = new Intent(ChooseContactsActivity.this, CreateLabelActivity.class);
					intent.putExtra("labelMembers", selectedMembers);
					startActivity(intent);
				}
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the current adapter, so the position refers to the filtered
				// list, not to friends.
				SelectedFriendEntity selected = (SelectedFriendEntity) parent.getAdapter().getItem(position);
				if (!isAddLabel) {
					Intent data = new Intent();
					data.putExtra("selectedUser", selected.friend);
					setResult(Activity.RESULT_OK, data);
					finish();
					return;
				}
				// Existing label members cannot be toggled.
				if (selected.selectedStatus == 3) {
					return;
				}
				// Status 2 goes back to 1 and leaves the selection; any other status except 3
				// becomes 2 and joins it.
				if (selected.selectedStatus == 2) {
					selected.selectedStatus = 1;
					selectedMembers.remove(selected.friend);
				} else {
					selected.selectedStatus = 2;
					selectedMembers.add(selected.friend);
				}
				mAdapter.notifyDataSetChanged();
				// With no picks the button shows the plain sure text; with three picks the same
				// text is followed by (3).
				rightTextView.setText(selectedMembers.size() == 0 ? getResources().getString(R.string.sure)
						: getResources().getString(R.string.sure) + "(" + selectedMembers.size() + ")");
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The key is trimmed and lower-cased, and showFriends lower-cases the names too,
				// so matching ignores case.
				showFriends(s.toString().trim().toLowerCase());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		for (FriendEntity friend : FriendDB.getFriends()) {
			SelectedFriendEntity entity = new SelectedFriendEntity(friend);
			if (labelMembers != null) {
				for (FriendEntity member : labelMembers) {
					// Matched by cust_id, so a member counts even when it is a different
					// FriendEntity object.
					if (TextUtils.equals(member.cust_id, friend.cust_id)) {
						entity.selectedStatus = 3;
						break;
					}
				}
			}
			friends.add(entity);
		}
		// An empty key shows every friend.
		showFriends("");
	}

	/**
	 * Shows the friends whose remark or nickname contains key (all for an empty key).
	 */
	private void showFriends(String key) {
		ArrayList<SelectedFriendEntity> shown = new ArrayList<SelectedFriendEntity>();
		for (SelectedFriendEntity entity : friends) {
			if (TextUtils.isEmpty(key)
					|| (entity.friend.remarks_name != null && entity.friend.remarks_name.toLowerCase().contains(key))
					|| (entity.friend.nick_name != null && entity.friend.nick_name.toLowerCase().contains(key))) {
				shown.add(entity);
			}
		}
		// A fresh adapter is built for each filter; mAdapter must point at it because the tap
		// handler calls notifyDataSetChanged on mAdapter.
		mAdapter = new PickFriendsAdapter(this, shown);
		listView.setAdapter(mAdapter);
		// The empty view appears when no friend matches, for example a key found in neither the
		// remark nor the nickname.
		no_data_tv.setVisibility(shown.size() == 0 ? View.VISIBLE : View.GONE);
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
