/*
 * Builds a pickable list of a group's members and removes the picked ones. The owner's id is read
 * from the local group table first, because showMembers uses it to leave the owner out. The list
 * is built twice: at once from the local member table, and again when the server answers. Each
 * build starts from scratch, and selectedIds carries the picks across. Tapping a row toggles its
 * status between 1 and 2 and keeps selectedIds in step. The search box only narrows what the
 * adapter shows and never changes the picks. Confirm sends the ids comma-joined and closes with
 * RESULT_OK on result 0.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.weight.view.MyListView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IGetGroupMembersListener;
import com.evratra.xunmaiim.callback.IRemoveGroupMemberListener;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;

import java.util.ArrayList;

/**
 * 删除群成员 (group owner only; extra group_id). The members other than the owner are listed,
 * first from the local table, then as the server lists them; the picked ones (status 2) are
 * removed through GroupMangerHandler.removeGroupMember. Status 0 closes with RESULT_OK and the
 * group detail fetches the group again.
 */
public class DeleteGroupMemberActivity extends Activity {

	private MyListView pinnedListView;
	private EditText search_et;
	private TextView rightTextView;
	private View loading;
	private String group_id;
	/**
	 * Owner's id as a string, compared in showMembers with each member's cust_id turned to text.
	 */
	private String creator_cust_id;
	/**
	 * Replaced on every filter call; the row click handler always notifies whichever adapter is
	 * current.
	 */
	private ChooseGroupMemberAdapter mAdapter;
	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	/**
	 * Every listable member, rebuilt by each showMembers. The adapter gets a filtered list holding
	 * these same entities, so a status set through a row is also seen here.
	 */
	private ArrayList<SelectedFriendEntity> members = new ArrayList<SelectedFriendEntity>();
	/**
	 * Picked cust_ids in tap order. They outlive the rebuilds in showMembers and are the only
	 * input to the remove request.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		group_id = getIntent().getStringExtra("group_id");
		// group_id must be a numeric string, since Long.valueOf throws on null or other text. The
		// owner must be known before the first showMembers.
		creator_cust_id = new GroupTalkDbManager().getSingleCircle(Long.valueOf(group_id)).creator_cust_id;
		initView();
		initListener();
		// Local members show at once; the server list arriving below goes through the same
		// showMembers and keeps the picks made meanwhile.
		showMembers(new GroupMemberManager().queryAll(Long.valueOf(group_id)));
		mGroupMangerHandler.getGroupMembers(group_id, creator_cust_id, new IGetGroupMembersListener() {
			@Override
			public void getGroupMembers(ArrayList<GroupMemberEntity> mListEntity) {
				showMembers(mListEntity);
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("删除成员");
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.selected_users_scroll).setVisibility(View.GONE);
		findViewById(R.id.choose_group_tv).setVisibility(View.GONE);
		findViewById(R.id.choose_group_view).setVisibility(View.GONE);
		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		search_et = (EditText) findViewById(R.id.search_et);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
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
				// With nothing picked no request is sent.
				if (selectedIds.size() == 0) {
					QYXApplication.showToast("请选择要删除的成员");
					return;
				}
				// Picks 101 and 205 are sent as "101,205".
				removeMembers(TextUtils.join(",", selectedIds));
			}
		});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the filtered list, so position indexes what is shown, not
				// members.
				SelectedFriendEntity selected = (SelectedFriendEntity) parent.getAdapter().getItem(position);
				// A picked row (2) goes back to 1 and its id is dropped; any other status becomes
				// 2 and its id is added, so an id is never added twice.
				if (selected.selectedStatus == 2) {
					selected.selectedStatus = 1;
					selectedIds.remove(selected.friend.cust_id);
				} else {
					selected.selectedStatus = 2;
					selectedIds.add(selected.friend.cust_id);
				}
				mAdapter.notifyDataSetChanged();
				// With three picks the title reads the sure text followed by "(3)"; with none it
				// is the bare text.
				rightTextView.setText(selectedIds.size() == 0 ? getResources().getString(R.string.sure)
						: getResources().getString(R.string.sure) + "(" + selectedIds.size() + ")");
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds the adapter. The key is trimmed and lower-cased to match
				// the lower-cased nick names.
				filter(s.toString().trim().toLowerCase());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Lists every member but the owner and me; picks made so far stay picked.
	 */
	private void showMembers(ArrayList<GroupMemberEntity> list) {
		members.clear();
		if (list != null) {
			for (GroupMemberEntity member : list) {
				// Appending "" gives the string form used by creator_cust_id, selectedIds and
				// FriendEntity.
				String cust_id = member.cust_id + "";
				// The owner and the current user are never offered for removal.
				if (cust_id.equals(creator_cust_id) || cust_id.equals(QYXApplication.getCustId())) {
					continue;
				}
				FriendEntity friend = new FriendEntity();
				friend.cust_id = cust_id;
				friend.nick_name = member.nick_name;
				SelectedFriendEntity entity = new SelectedFriendEntity(friend);
				// Restores earlier picks after the server list replaces the local one.
				entity.selectedStatus = selectedIds.contains(cust_id) ? 2 : 1;
				members.add(entity);
			}
		}
		// Reapplies the current search text so a refresh does not undo the filter.
		filter(search_et.getText().toString().trim().toLowerCase());
	}

	private void filter(String key) {
		ArrayList<SelectedFriendEntity> shown = new ArrayList<SelectedFriendEntity>();
		for (SelectedFriendEntity entity : members) {
			// An empty key shows every member; a member with no nick name shows only then.
			if (TextUtils.isEmpty(key) || (entity.friend.nick_name != null && entity.friend.nick_name.toLowerCase().contains(key))) {
				shown.add(entity);
			}
		}
		mAdapter = new ChooseGroupMemberAdapter(this, shown);
		pinnedListView.setAdapter(mAdapter);
	}

	private void removeMembers(String custIds) {
		// Confirm stays disabled while the request runs; only a failed result enables it again.
		findViewById(R.id.title_right_layout).setEnabled(false);
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.removeGroupMember(group_id, custIds, new IRemoveGroupMemberListener() {
			@Override
			public void onRemoveGroupMemberResult(int result) {
				loading.setVisibility(View.GONE);
				// 0 means removed. The caller sees RESULT_OK; other results leave the screen open
				// for another try.
				if (result == 0) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					findViewById(R.id.title_right_layout).setEnabled(true);
				}
			}
		});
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
