/*
 * Shows the contacts tab: the friend list from the local FriendDB, grouped under pinyin initial
 * letters with an alphabet bar for jumping, plus the user's organisations and rows that open other
 * screens. onCreateView inflates the layout once and caches it in view, so widgets and listeners
 * survive the view being recreated. Friends are read into friends, then myHandler runs initData,
 * which builds SourceDateList through getOrderList and feeds it to the sort adapter and the
 * alphabet bar. A receiver registered in onResume reloads friends or organisations on broadcasts.
 * The hosting Activity must implement FragmentCallBack, because onAttach casts it.
 */
package com.evratra.xunmaiim.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.view.MyListView;
import com.pelvalor.android.weight.view.sortlistview.CharacterParser;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.company.CompanyAdapter;
import com.evratra.xunmaiim.activity.company.CompanyEntity;
import com.evratra.xunmaiim.activity.company.CompanyHandle;
import com.evratra.xunmaiim.activity.company.CreateCompanyActivity;
import com.evratra.xunmaiim.activity.company.DepartmentsListActivity;
import com.evratra.xunmaiim.activity.contacts.FriendsListActivity;
import com.evratra.xunmaiim.activity.contacts.NewFriendsNActivity;
import com.evratra.xunmaiim.activity.contacts.PinyinComparator;
import com.evratra.xunmaiim.activity.contacts.SearchFriendsActivity;
import com.evratra.xunmaiim.activity.contacts.SortModel;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.contacts.localbook.ScrollAlphabeticBar;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.group.SearchGroupsActivity;
import com.evratra.xunmaiim.activity.label.LabelListActivity;
import com.evratra.xunmaiim.activity.search.SearchPeopleActivity;
import com.evratra.xunmaiim.activity.shake.ShakeActivity;
import com.evratra.xunmaiim.adapter.SortAdapter;
import com.evratra.xunmaiim.adapter.UserListAdatper;
import com.evratra.xunmaiim.callback.FragmentCallBack;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;
import com.evratra.xunmaiim.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表页
 *
 */
public class ContactsFragment extends Fragment implements FragmentCallBack {

	private UserListAdatper adapter;
	private ListView search_result_listview;
	private EditText search_edittext;	
	private ImageView img_search;
	private ScrollView scroll_view;
	private TextView noDataText;
	private MyListView user_listview;
	private MyListView company_contacts_listview;
	private CompanyAdapter mCompanyAdapter = null;      
	private TextView unreadRequestCountText;
	private TextView total_contacts;
	/**
	 * Null until the first onResume; the null check there means the receiver is registered only
	 * once however often the fragment resumes.
	 */
	private showMsgBroadcastReceiver msgBroadcastReceiver = null;
	/**
	 * Set in onAttach from the host Activity; used to clear the host's new-friend count when the
	 * new-friends row is tapped.
	 */
	private FragmentCallBack mFragmentCallBack;
	private Button create_company_btn;	
	private RelativeLayout my_groups_layout;	
	private RelativeLayout public_num_layout;	
	private RelativeLayout my_phone_book_layout;	
	private LinearLayout new_friends_layout;	
	private TextView create_company_name;	
	private View view_company;
	/**
	 * Loads the organisation list for getCompanyContacts.
	 */
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	/**
	 * Null means not loaded yet: onResume and refresh read FriendDB only when it is null or a
	 * reload is forced. getOrderList dereferences it without a check, so it must be loaded before
	 * a handler message runs initData.
	 */
	private ArrayList<FriendEntity> friends;
	private SortAdapter mSortAdapter;
	private ScrollAlphabeticBar quickAlphabeticBar;
	/**
	 * Rows shown by mSortAdapter, rebuilt as a new list on each getOrderList call: A–Z rows first,
	 * then the '#', '@' and digit rows.
	 */
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Cached root view; kept across onCreateView calls so the layout is inflated only once.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(null == view){
			view = inflater.inflate(R.layout.fragment_contacts_layout, null);
			initView();
			initLisenter();
		}
		// The cached view may still be attached to its previous container; removing it first stops
		// the framework throwing IllegalStateException because the child already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view; 
	}
	
	/**
	 * Creates the pinyin parser and comparator that getOrderList needs, then looks up widgets. It
	 * attaches an empty SortAdapter, so initData only has to call setData on it.
	 */
	private void initView(){		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		total_contacts = (TextView)view.findViewById(R.id.total_contacts_tv);
      	scroll_view = (ScrollView)view.findViewById(R.id.scroll_view);
		create_company_btn = (Button)view.findViewById(R.id.create_company_btn);
		search_edittext = (EditText)view.findViewById(R.id.search_edittext);
		img_search = (ImageView)view.findViewById(R.id.img_search);
		user_listview = (MyListView)view.findViewById(R.id.user_listview);
		company_contacts_listview = (MyListView)view.findViewById(R.id.company_contacts_listview);
		search_result_listview = (ListView)view.findViewById(R.id.search_result_listview);
		noDataText = (TextView)view.findViewById(R.id.no_data_text);
		unreadRequestCountText = (TextView)view.findViewById(R.id.unread_request_count);
		create_company_name = (TextView)view.findViewById(R.id.create_company_name);
		view_company = view.findViewById(R.id.view_company);
		new_friends_layout = (LinearLayout)view.findViewById(R.id.new_friends_layout);
		my_groups_layout = (RelativeLayout)view.findViewById(R.id.my_groups_layout);
		my_phone_book_layout = (RelativeLayout)view.findViewById(R.id.my_phone_book_layout);
		public_num_layout = (RelativeLayout)view.findViewById(R.id.public_num_layout);
		quickAlphabeticBar = (ScrollAlphabeticBar)view.findViewById(R.id.fast_scroller_contact);	
		
		
		mSortAdapter = new SortAdapter(getActivity(), new ArrayList<SortModel>());
        user_listview.setAdapter(mSortAdapter);
		
		// Both touch listeners hide the keyboard and return false, so the touch still reaches the
		// bar and the scroll view and letter jumps and scrolling keep working.
		quickAlphabeticBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Utils.hideSoftKeyboard(search_edittext);
				return false;
			}
		});
		
		scroll_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideSoftKeyboard(search_edittext);
				return false;
			}
		});
		
	}
	
	
	/**
	 * Wires taps on rows and lists. Each handler starts an Activity through getActivity(), so it
	 * relies on the fragment being attached when the tap arrives.
	 */
	private void initLisenter(){		
		view.findViewById(R.id.add_friends_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				getActivity().startActivity(new Intent(getActivity(),SearchFriendsActivity.class));
			}
		});
		view.findViewById(R.id.search_people_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				getActivity().startActivity(new Intent(getActivity(),SearchPeopleActivity.class));
			}
		});
		view.findViewById(R.id.shake_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				getActivity().startActivity(new Intent(getActivity(),ShakeActivity.class));
			}
		});
		view.findViewById(R.id.search_groups_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				getActivity().startActivity(new Intent(getActivity(),SearchGroupsActivity.class));
			}
		});
		
		view.findViewById(R.id.my_label_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(getActivity(),LabelListActivity.class);	
				getActivity().startActivity(intent);
			}
		});
		
		// Besides opening the request list, a tap clears the unread badge here and in the host. It
		// also clears the global flag, so onResume stops calling SetNewFriends.
		new_friends_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NewFriendsNActivity.class);	
				getActivity().startActivity(intent);
				mFragmentCallBack.updateMsgCount("gone", 0);
				unreadRequestCountText.setVisibility(View.GONE);
				QYXApplication.IS_SHOW_NEW_FRIENDS = false;
			}
		});
		
		my_groups_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyGroupsActivity.class);	
				getActivity().startActivity(intent);
			}
		});
		
		user_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows come from SortAdapter as SortModel; a row without a friend entity is
				// ignored, so the detail screen never gets a null id.
				SortModel mSortModel = (SortModel) parent.getAdapter().getItem(position);
				if(mSortModel == null || mSortModel.getmFriendEntity() == null )
					return;
				Intent intent = new Intent();
	        	intent.setClass(getActivity(), UserDetailActivity.class);
	        	intent.putExtra("cust_id", mSortModel.getmFriendEntity().cust_id);
				startActivity(intent);
			}
		});
		
		search_result_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Search results are FriendEntity rows; the detail screen receives only their
				// cust_id.
				FriendEntity mFriendEntity = (FriendEntity) parent.getAdapter().getItem(position);	
				Intent intent = new Intent();
				if(mFriendEntity != null){
					intent.setClass(getActivity(), UserDetailActivity.class);
					intent.putExtra("cust_id", mFriendEntity.cust_id);
					startActivity(intent);
				}
			}
		});
		
		company_contacts_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Passes the organisation id and, as "superior_department", its name, so the
				// department list opens with the organisation at the top.
				CompanyEntity mCompanyEntity = (CompanyEntity) arg0.getAdapter().getItem(position);
				Intent intent = new Intent();
				if(mCompanyEntity != null){					
					intent.setClass(getActivity(), DepartmentsListActivity.class);
					intent.putExtra("entid", mCompanyEntity.entid);
					intent.putExtra("superior_department", mCompanyEntity.entname);
					startActivity(intent);
				}
				
			}
		});
		
		create_company_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CreateCompanyActivity.class);	
				startActivity(intent);
			}
		});
		
		// Empty input only shows a toast; any other text, phone number or nickname alike, goes to
		// searchFriendsByPhoneNum.
		img_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phoneNum = search_edittext.getText().toString();
				if(!TextUtils.isEmpty(phoneNum)){
					searchFriendsByPhoneNum(phoneNum);
				}else{
					QYXApplication.showToast("请输入手机号或者昵称！");
				}
			}
		});
		
		search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change queues a request for the signed-in user's info, keyed by
				// QYXApplication.getCustId(); the typed text is not sent.
				GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
				HttpRequestAsyncTaskQueue.getInstance()
				.AddTask(new HttpTextAsyncTask(item).SetRequestType(2),
						new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean wasCachedFile,
							String cachedFilePath) {
						// Message 0 makes myHandler run initData on the thread that owns the
						// handler, whatever thread delivers this callback, so the friend list is
						// rebuilt after every reply.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetPersonInfoInvokeItem googleItem = (GetPersonInfoInvokeItem)invokeItem;			
						GetPersonInfoInvokeItemResult result = 	googleItem.getOutput();
						if(result != null && result.status == 0){
							QYXUserEntity mUserEntity = result.user;	
							// The search text is read when the search icon is tapped. Each
							// successful response replaces the icon's click listener.
							img_search.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									final String phoneNum = search_edittext.getText().toString();
									if(!TextUtils.isEmpty(phoneNum)){
										searchFriendsByPhoneNum(phoneNum);
									}else{
										QYXApplication.showToast("请输入手机号或者昵称！");
									}
								}
							});
							
						}
					}
					
					@Override
					public void OnProgress(long totalSize, long downloadedSize) {
					}
					
					@Override
					public void OnFail(boolean wasHttpRequestInvoked, String msg) {
						// A failed request also posts message 0, so the list is rebuilt whether
						// the call succeeds or not.
						Message msg1 = myHandler.obtainMessage();
						msg1.what = 0;
						myHandler.sendMessage(msg1);
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Messages 0 and 1 both run initData; any other value is ignored. The no-argument constructor
	 * binds the handler to the looper of the thread that builds the fragment.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
		   if (msg.what == 0){ 
			  initData(); 
		   } else if(msg.what == 1){
			   initData();
		   }
		}
	};
	
	/**
	 * 根据手机号搜索用戶
	 * @param phoneNum
	 */
	private void searchFriendsByPhoneNum(String phoneNum) {	
		// Checks the global network flag before any request; with no network only a toast appears.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			
			// Request type 4; the second constructor argument is 0. OnFail is empty, so a failed
			// request shows no message.
			SearchFriendsByPhoneNumInvokeItem item = new SearchFriendsByPhoneNumInvokeItem(phoneNum , 0);
			HttpRequestAsyncTaskQueue.getInstance().AddTask(             
					new HttpTextAsyncTask(item).SetRequestType(4),
					new OnHttpRequestTextListener() {
						
						@Override
						public void OnSuccess(HttpInvokeItem invokeItem, boolean wasCachedFile,String cachedFilePath) {	
							// Status 0 with at least one user opens FriendsListActivity with the
							// list in the "result" extra. An empty list posts message 1, which
							// only rebuilds the friend list, and any other status shows the
							// server's msg.
							SearchFriendsByPhoneNumInvokeItemResult result = ((SearchFriendsByPhoneNumInvokeItem)invokeItem).getOutput();
							if(result != null && result.status==0){					
								if(result != null && result.users == null || result.users.size() < 1){
									myHandler.sendEmptyMessage(1);
								}else{ 
									Intent intent = new Intent(getActivity(),FriendsListActivity.class);
									intent.putExtra("result", result.users);		
									startActivity(intent);
								}
							}else if(result != null){
								QYXApplication.showToast(result.msg);
							}							
						}
						
						@Override
						public void OnProgress(long totalSize, long downloadedSize) {
						}
						
						@Override
						public void OnFail(boolean wasHttpRequestInvoked, String msg) {  
							
						}});
		}
	}
	
	private void searchTextInUsers(CharSequence text){
		if (text != null && text.length() > 0) {
			scroll_view.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(text)) {
				 ArrayList<FriendEntity> tempFirends = new ArrayList<FriendEntity>();
				 for (FriendEntity friendEntity : friends) {					 
					String charIndex = friendEntity.nick_name;
					if (friendEntity.nick_name.toLowerCase().contains(text.toString().toLowerCase()) || charIndex.contains(text.toString().toLowerCase())) {				
						tempFirends.add(FriendDB.getFriend(friendEntity.cust_id));
					}
				}
				if(tempFirends.size() > 0){
					noDataText.setVisibility(View.GONE);		
					search_result_listview.setVisibility(View.VISIBLE);
					adapter = new UserListAdatper(getActivity(), tempFirends);
					search_result_listview.setAdapter(null);
					search_result_listview.setAdapter(adapter);
				}else{
					search_result_listview.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				}
			}else{
				noDataText.setVisibility(View.GONE);
			}
		}else{
			search_result_listview.setVisibility(View.GONE);
			scroll_view.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With is_refresh true both blocks run, so FriendDB is read twice and messages 0 and 1 are
	 * posted, each running initData. With false, friends is read only if it is still null. For
	 * example, refresh(false) with friends already loaded only updates the count label.
	 */
	private void refresh(boolean is_refresh) {
		if (is_refresh|| friends == null) {
			friends = null;
			friends = FriendDB.getFriends();
			Message msg = myHandler.obtainMessage();
			msg.what = 0;
			myHandler.sendMessage(msg);
		}
		
		if(is_refresh){			
			friends = null;
			friends = FriendDB.getFriends();	
			myHandler.sendEmptyMessage(1); 
		}
		
		// Formats the total_contacts string resource with the friend count as argument 0; friends
		// must be non-null here.
		total_contacts.setText(MessageFormat.format(
				getResources().getString(R.string.total_contacts), 
				Integer.valueOf(friends.size())));
	}
	
	/**
	 * Reads the pending request count from config. Counts 1 to 99 show as the number, higher
	 * counts show "99+" (150 shows "99+"), and zero or less hides the badge.
	 */
	private void SetNewFriends() {
		int count = QYXApplication.config.getIsNewFriend();
		if (count > 0) {
				if(count <= 99){
					unreadRequestCountText.setText(new StringBuilder().append(count).toString());
				}else{
					unreadRequestCountText.setText("99+");	
				}
			unreadRequestCountText.setVisibility(View.VISIBLE);
		} else {
			unreadRequestCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * The friend list loads only on the first resume, while friends is null; later changes arrive
	 * through the receiver. The organisation list is requested again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();		
		if (QYXApplication.IS_SHOW_NEW_FRIENDS) {
			SetNewFriends();
		}
		
		if (friends == null) {
			refresh(false);
		}
		
		if (msgBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.SHOW_NEW_FRIENDS_ACTION);
			intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ADD_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_ORG);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);	
			msgBroadcastReceiver = new showMsgBroadcastReceiver();
			QYXApplication.registerPrivateReceiver(getActivity(), msgBroadcastReceiver, intentFilter);
		}
		
		getCompanyContacts();//展示机构信息
	}
	
	/**
	 * The cast comes before super, so a host that does not implement FragmentCallBack throws
	 * ClassCastException during attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		mFragmentCallBack = (FragmentCallBack) activity;
		super.onAttach(activity);
	}

	/**
	 * Ignores both arguments and re-reads the count from config through SetNewFriends.
	 */
	@Override
	public void updateMsgCount(String message, int count) {
		SetNewFriends();
	}

	/**
	 * Delete, add, refresh-friend and refresh-name actions all force a reload from FriendDB. The
	 * new-friends action sets the badge text straight from the "count" string extra, without the
	 * 99+ capping of SetNewFriends, and ACTION_REFRESH_ORG reloads organisations.
	 */
	public class showMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.DELETE_FRIEND_ACTION)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.ADD_FRIEND_ACTION)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND)
					|| intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.SHOW_NEW_FRIENDS_ACTION)) {
				if (unreadRequestCountText != null) {
					unreadRequestCountText.setVisibility(View.VISIBLE);
					unreadRequestCountText.setText(intent.getStringExtra("count"));
				}
			}else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_ORG)) {
				getCompanyContacts();
			}
		}
	}

	/**
	 * Unregisters the receiver that onResume set up, if there is one, before the fragment goes
	 * away.
	 */
	@Override
	public void onDestroy() {
		if (msgBroadcastReceiver != null) {
			getActivity().unregisterReceiver(msgBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the sorted rows, maps each sort letter to its first row index for the alphabet bar,
	 * and hands the rows to the adapter.
	 */
	private void initData() {		
		getOrderList();		
		// Only the first index carrying each letter is kept.
		// For example, sort letters A, A, B give A→0 and B→2.
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for(int i=0;i< SourceDateList.size();i++){
			String name = SourceDateList.get(i).getSortLetters();		
			if(!alphaIndexer.containsKey(name))
				alphaIndexer.put(name, i);	
		}
			
		quickAlphabeticBar.setAlphaIndexer(alphaIndexer); 
		mSortAdapter.setData(SourceDateList);
		// Runs only when there is at least one row and an adapter. measure(0, 0) uses UNSPECIFIED
		// specs to get row 0's natural height, which the bar gets along with the scroll view and
		// the list.
		ListAdapter mListAdapter = user_listview.getAdapter();
		if (SourceDateList.size() != 0 && mListAdapter != null) {
			View listItem = mListAdapter.getView(0, null, user_listview);
			listItem.measure(0, 0);
			int itemHeight = listItem.getMeasuredHeight();
			quickAlphabeticBar.init(view);
		    quickAlphabeticBar.setListView(scroll_view,user_listview,itemHeight);
		    // Height is 0 before layout, so two thirds of the screen height is used instead; a
		    // 1920 px screen gives 1280. With no rows, the bar's visibility is left as it was.
		    if(quickAlphabeticBar.getHeight() == 0){
		    	DisplayMetrics dm = getResources().getDisplayMetrics() ; 
		    	quickAlphabeticBar.setHight(dm.heightPixels*2/3);
		    }else{
		    	quickAlphabeticBar.setHight(quickAlphabeticBar.getHeight());
		    }
		    quickAlphabeticBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds one SortModel per friend from remarks_name if it is non-empty, otherwise nick_name,
	 * converted to pinyin. An upper-cased first letter in A–Z becomes the sort letter, anything
	 * else "#"; for example "zhang" gets "Z" and "3abc" gets "#".
	 */
	private void getOrderList() {
		SourceDateList = new ArrayList<SortModel>();
		for(int i=0,length=friends.size();i<length;i++){
			SortModel mSortModel = new SortModel();
			String pinyin = "";
			if(!TextUtils.isEmpty(friends.get(i).remarks_name)){
				pinyin = characterParser.getSelling(friends.get(i).remarks_name);
			}else{
				pinyin = characterParser.getSelling(friends.get(i).nick_name);
			}
			
		    String sortString = "";
		    if  (!TextUtils.isEmpty(pinyin)) {
		    	sortString= pinyin.substring(0, 1).toUpperCase();
		    }
		    if (sortString.matches("[A-Z]")) {
		        mSortModel.setPinYin(pinyin);
		        mSortModel.setSortLetters(sortString.toUpperCase());
		    } else {
		    	mSortModel.setPinYin(pinyin);
		        mSortModel.setSortLetters("#");
		    }
		    mSortModel.setmFriendEntity(friends.get(i));		    
		    SourceDateList.add(mSortModel);
		}
		// The whole list is sorted first. Rows marked '#' or '@' are then collected into
		// specialCharacters and dropped from the copy, so they can be appended after the lettered
		// rows.
		Collections.sort(SourceDateList, pinyinComparator);
		List<SortModel> specialCharacters = new ArrayList<SortModel>();
		List<SortModel> copyDataList = new ArrayList<SortModel>(); 
		copyDataList.addAll(SourceDateList);
		for(int i=0;i<SourceDateList.size();i++){
			if(SourceDateList.get(i).getSortLetters().equals("#") || SourceDateList.get(i).getSortLetters().equals("@")){
				// A special row whose pinyin starts with a digit takes that digit as its sort
				// letter; "3abc" becomes "3". Empty pinyin gives "" and keeps the old letter.
				String startString = TextUtils.isEmpty(SourceDateList.get(i).getPinYin()) ? "" : SourceDateList.get(i).getPinYin().substring(0, 1);
				if(startString.matches("[0-9]"))
					SourceDateList.get(i).setSortLetters(startString.toUpperCase());
				specialCharacters.add(SourceDateList.get(i));
				int m;
				// Matches rows by cust_id, not by object, so every friend's cust_id must be
				// non-null here.
				for(m=0;m<copyDataList.size();m++){
					if(copyDataList.get(m).getmFriendEntity().cust_id.equals(SourceDateList.get(i).getmFriendEntity().cust_id)){
						copyDataList.remove(m);
					}
				}
			}		
		}
		// The special rows are sorted again after any digit letters are set, then appended, and
		// the combined copy replaces SourceDateList.
		Collections.sort(specialCharacters, pinyinComparator);
		copyDataList.addAll(specialCharacters);
		SourceDateList = copyDataList;
	}
	
	/**
	 * 获取企业通讯录
	 */
	private void getCompanyContacts(){
		// Requests the organisation list with arguments 1 and 0. A non-empty result shows the
		// section with its rows. Null or empty hides it and installs an empty adapter, so no
		// earlier rows stay visible.
		mCompanyHandle.getMyCompanyList(1, 0, new CompanyHandle.IGetMyCompanyListener() {
			@Override
			public void onGetCompanyResult(int status, String msg,ArrayList<CompanyEntity> arrayList) {
				 if(null != arrayList && arrayList.size() > 0 ){
					 view_company.setVisibility(View.VISIBLE);
					 mCompanyAdapter = new CompanyAdapter(getActivity(), arrayList);
					 company_contacts_listview.setAdapter(mCompanyAdapter);
				 }else{
					 view_company.setVisibility(View.GONE);
					 mCompanyAdapter = new CompanyAdapter(getActivity(), new ArrayList<CompanyEntity>());
					 company_contacts_listview.setAdapter(mCompanyAdapter);
				 }
			}
		});
	}
	
}
