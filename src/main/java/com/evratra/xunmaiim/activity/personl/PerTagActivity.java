/*
 * Lets the user edit a list of personal tags, with at most seven chosen. onCreate reads the
 * current tag names from the "oldStr" extra, then getTagData fetches all tags. Its callback builds
 * the shown list, the selected list and both flow layouts, while initListener wires the back, save
 * and reshuffle buttons. Three lists are shared: all fetched tags, the shown subset and the
 * selection. Each change updates the is_selected flags, rebinds both adapters and calls
 * refreshData. Saving sends the selected codes and returns the joined tag names to the caller.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IRefreshTagListener;
import com.evratra.xunmaiim.entities.PersonalTag;
import com.evratra.xunmaiim.utilities.MyMathsUtils;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;
import com.evratra.xunmaiim.views.flowUtils.OnTagSelectListener;
import com.evratra.xunmaiim.views.flowUtils.TagAdapter;
import com.evratra.xunmaiim.views.flowUtils.TagSelectedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PerTagActivity extends Activity {
	private FlowTagLayout item_flowlayout;
	private FlowTagLayout item_flowlayout_selected;
	private TextView text_change_group;
	private TagAdapter perTagShowAdatper;
	private TagSelectedAdapter perTagSelectedAdatper;

	private UpdatePersonInfoCommonHandle personInfoCommonHandle = new UpdatePersonInfoCommonHandle();

	/**
	 * These three lists stay null until getTagData's callback succeeds, which is why the save and
	 * reshuffle handlers return early on null.
	 */
	private List<PersonalTag> personalAllTags;
	private List<PersonalTag> personalShowTags;
	private List<PersonalTag> personalSelectTags;
	private String selectTags = "";

	private View loading;
	/**
	 * Message 1 shows the loading view and 0 hides it; each network call sends 1 before it starts
	 * and 0 first thing in its callback.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_per_tag);

		selectTags = getIntent().getStringExtra("oldStr");
		
		initView();
		getTagData();
		initListener();
	}

	private void getTagData() {
		myHandler.sendEmptyMessage(1);
		personInfoCommonHandle.getTags(new UpdatePersonInfoCommonHandle.IGetTagsResultListener() {
			@Override
			public void onGetTagsResult(int respCode, boolean result, String respMsg, ArrayList<PersonalTag> personalTags) {
				myHandler.sendEmptyMessage(0);
				// On failure the server message is toasted and no list or adapter is built, so the
				// tag areas stay empty.
				if (respCode != 0 || !result) {
					Toast.makeText(PerTagActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				personalAllTags = personalTags;
				personalShowTags = MyMathsUtils.randomArray(personalAllTags, 12);
				personalSelectTags = new ArrayList<PersonalTag>();

				String pattern = ",";
				Pattern pat = Pattern.compile(pattern);
				// Splits the caller's comma-separated names and flags every fetched tag whose name
				// matches; for "a,b" the tags named a and b are flagged and added to the selection
				// as those same objects.
				String[] rs = pat.split(selectTags);
				for (int i = 0; i < rs.length; i++) {
					for (int j = 0; j < personalAllTags.size(); j++) {
						if (rs[i].equals(personalAllTags.get(j).tagName)) {
							personalAllTags.get(j).is_selected=true;
							personalSelectTags.add(personalAllTags.get(j));
						}
					}
				}

				perTagSelectedAdatper = new TagSelectedAdapter(PerTagActivity.this, new IRefreshTagListener() {
					@Override
					public void onRefreshDataResult(int position) {
						// 删除选中的标签
						for (int i = 0; i < personalShowTags.size(); i++) {
							// The selected tag at position is read here and in the next loop,
							// before it is removed below, so the removal must come last; only the
							// first name match in each list is unflagged.
							if (personalShowTags.get(i).tagName.equals(personalSelectTags.get(position).tagName)) {
								personalShowTags.get(i).is_selected = false;
								break;
							}
						}
						for (int j = 0; j < personalAllTags.size(); j++) {
							if (personalAllTags.get(j).tagName.equals(personalSelectTags.get(position).tagName)) {
								personalAllTags.get(j).is_selected = false;
								break;
							}
						}
						personalSelectTags.remove(position);
						perTagShowAdatper.setData(personalShowTags);
						perTagSelectedAdatper.setData(personalSelectTags);
						refreshData();
					}
				});
				item_flowlayout_selected.setTagCheckedMode(0);
				item_flowlayout_selected.setAdapter(perTagSelectedAdatper);
				perTagSelectedAdatper.setData(personalSelectTags);

				perTagShowAdatper = new TagAdapter(PerTagActivity.this);
				item_flowlayout.setTagCheckedMode(2);
				item_flowlayout.setAdapter(perTagShowAdatper);
				item_flowlayout.setOnTagSelectListener(new OnTagSelectListener() {
					@Override
					public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList, int position) {
						// Checks by name whether the tapped tag is already selected, since
						// selected entries can be copies; if it is, it is unflagged in the full
						// list and dropped from the selection.
						int isHave = 0;
						for (int i = 0; i < personalSelectTags.size(); i++) {
							if (personalSelectTags.get(i).tagName.equals(personalShowTags.get(position).tagName)) {
								isHave++;
								for (int j = 0; j < personalAllTags.size(); j++) {
									if (personalAllTags.get(j).tagName.equals(personalShowTags.get(position).tagName)) {
										personalAllTags.get(j).is_selected = false;
										break;
									}
								}
								personalSelectTags.remove(i);
								break;
							}
						}
						if (isHave == 0) {
							// Seven is the cap: with seven selected, an eighth tap shows the toast
							// and clears the shown tag's flag instead of adding it.
							if (personalSelectTags.size() >= 7) {
								Toast.makeText(PerTagActivity.this, "最多选择7个标签~", Toast.LENGTH_SHORT).show();
								personalShowTags.get(position).is_selected = false;
							} else {
								// A new PersonalTag holding only the code and name is added, so
								// the selection does not share this object with the shown list.
								PersonalTag personalTag = new PersonalTag();
								personalTag.is_selected = true;
								personalTag.code = personalShowTags.get(position).code;
								personalTag.tagName = personalShowTags.get(position).tagName;
								personalSelectTags.add(personalTag);
								personalShowTags.get(position).is_selected = !personalShowTags.get(position).is_selected;
							}
						}
						// Both adapters are rebound after every tap so the two layouts show the
						// same selection state.
						perTagSelectedAdatper.setData(personalSelectTags);
						perTagShowAdatper.setData(personalShowTags);
						refreshData();
					}
				});
				perTagShowAdatper.setData(personalShowTags);
				refreshData();
			}
		});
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
				if (personalSelectTags == null) {
					return;
				}
				String tagsString = "";
				// Codes are joined with commas, so codes X1 and X2 give "X1,X2"; an empty
				// selection sends "T0000" instead of an empty string.
				if (personalSelectTags.size() > 0) {
					for (int i = 0; i < personalSelectTags.size(); i++) {
						if (i == 0) {
							tagsString += personalSelectTags.get(i).code;
						} else {
							tagsString += "," + personalSelectTags.get(i).code;
						}
					}
				} else {
					tagsString = "T0000";
				}

				myHandler.sendEmptyMessage(1);
				UpdatePersonInfoCommonHandle.updateInfoNew("tags", tagsString, new UpdatePersonInfoCommonHandle.IUpdateInfoResultListener() {
					@Override
					public void onUpdateInfoResult(int respCode, boolean result, String respMsg) {
						myHandler.sendEmptyMessage(0);
						Toast.makeText(PerTagActivity.this, respMsg, Toast.LENGTH_SHORT).show();
						if (result && respCode == 0) {
							// Tag names are joined the same way for the caller's "result" extra;
							// with no selection the loop never runs and the extra is null.
							String value = null;
							for (int i = 0; i < personalSelectTags.size(); i++) {
								if (i == 0) {
									value = personalSelectTags.get(i).tagName;
								} else {
									value += "," + personalSelectTags.get(i).tagName;
								}
							}
							Intent data = new Intent();
							data.putExtra("result", value);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}
				});
			}
		});

		text_change_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personalAllTags == null || perTagShowAdatper == null) {
					return;
				}
				// Rebuilds the shown list from all tags with a count of 12 and keeps the current
				// selection; it does nothing until the fetch has set both the list and the
				// adapter.
				personalShowTags = MyMathsUtils.randomArray(personalAllTags, 12);
				perTagShowAdatper.setData(personalShowTags);
				refreshData();
			}
		});
	}

	public void refreshData(){
		// When nothing is selected, the selected layout gets a fixed height of 20 pixels;
		// otherwise it wraps its tags.
		if(personalSelectTags.size() <= 0){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
			item_flowlayout_selected.setLayoutParams(layoutParams);	
		}else{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			item_flowlayout_selected.setLayoutParams(layoutParams);
		}	
	}
	
	private void initView() {
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.edit_personality_tag));
		((RelativeLayout) findViewById(R.id.title_right_layout)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.save));

		item_flowlayout = (FlowTagLayout) findViewById(R.id.item_flowlayout);
		item_flowlayout_selected = (FlowTagLayout) findViewById(R.id.item_flowlayout_selected);
		text_change_group = (TextView) findViewById(R.id.text_change_group);

	}
}
