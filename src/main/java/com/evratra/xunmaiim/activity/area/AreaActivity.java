/*
 * Lets the user pick a region by drilling down through levels "p", "c" and "a", or pick one entry
 * from a list of prizes passed in by the caller. Each level is a new instance of this activity
 * started for result with request code 100. A leaf pick builds a dash-joined path and returns it,
 * and every parent forwards that string upward and finishes, so the whole chain closes at once.
 * Level lists come from AreaHandle asynchronously, while the prize list is built locally.
 */
package com.evratra.xunmaiim.activity.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * 区域选择
 * 
 * 
 */
public class AreaActivity extends Activity {
	private View loading = null;
	private AreaHandle areaHandle = new AreaHandle();
	private ListView listview = null;
	private AreaAdapter mAreaAdapter = null;
	/**
	 * A missing or empty level extra falls back to "p" in onCreate.
	 */
	private String nowLevel = "p";// p,c,a
	/**
	 * Dash-joined path of the areas picked on earlier levels; it is empty or null at the first
	 * level.
	 */
	private String nowPeare = "";//P-P1\C-C1
	private Boolean is_prize = false;// 是否奖状选择页面
	/**
	 * Only read in prize mode, where each entry becomes one list row.
	 */
	private String[] prizes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		nowLevel = getIntent().getStringExtra("level");
		nowPeare = getIntent().getStringExtra("peare");
		is_prize = getIntent().getBooleanExtra("is_prize", false);
		if (is_prize) {
			prizes = getIntent().getStringArrayExtra("prizes");
		}
		if (TextUtils.isEmpty(nowLevel)) {
			nowLevel = "p";
		}

		// initView must run first, because initListener and the loading call below use the views
		// it looks up.
		initView();
		initListener();
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	private void initView() {
		if (is_prize) {
			((TextView)findViewById(R.id.title_textview)).setText(R.string.my_prize);
		} else {
			((TextView) findViewById(R.id.title_textview)).setText(R.string.area);
		}
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter returns null here only when its list is null.
				AreaEntity mAreaEntity = (AreaEntity) ((Adapter) arg0.getAdapter()).getItem(arg2);
				if (is_prize) {
					if (mAreaEntity != null) {
						Intent data = new Intent();
						// In prize mode isleaf holds the row index set in getData, so the caller
						// gets the chosen prize's position as an int.
						data.putExtra("result", mAreaEntity.isleaf);
						setResult(RESULT_OK, data);
						finish();
					}
				} else {
					// 不是选择奖状页面，那就是选择地区了
					if (mAreaEntity != null) {
						Intent intent = new Intent(AreaActivity.this, AreaActivity.class);
						String level = "";
						if (nowLevel.equals("p")) {
							level = "c";
						} else if (nowLevel.equals("c")) {
							// On level "c" a leaf finishes here: path "A" plus area "B" returns
							// "A-B". Any other pick opens level "a".
							if (mAreaEntity.isleaf == 1) {
								Intent data = new Intent();
								data.putExtra("result", nowPeare + "-" + mAreaEntity.area);
								setResult(RESULT_OK, data);
								finish();
								return;
							} else {
								level = "a";
							}
						} else if (nowLevel.equals("a")) {
							Intent data = new Intent();
							data.putExtra("result", nowPeare + "-" + mAreaEntity.area);
							setResult(RESULT_OK, data);
							finish();
							return;
						}
						// Worked example: picking "A" on level "p" with an empty path starts level
						// "c" with path "A". Picking "B" there with isleaf 0 starts level "a" with
						// path "A-B".
						intent.putExtra("level", level);
						String peare = mAreaEntity.area;
						if (!TextUtils.isEmpty(nowPeare)) {
							peare = nowPeare + "-" + mAreaEntity.area;
						}
						intent.putExtra("peare", peare);
						// The child returns its result through onActivityResult below.
						startActivityForResult(intent, 100);
					}
				}

			}

		});
	}

	/**
	 * 获取地区数据
	 */
	private void getData() {
		if (is_prize) {
			ArrayList<AreaEntity> arrayList = new ArrayList<AreaEntity>();
			// isleaf is reused as the position so the click handler can return it.
			for (int i = 0; i < prizes.length; i++) {
				AreaEntity entity = new AreaEntity(null, 0);
				entity.area = prizes[i];
				entity.isleaf = i;
				arrayList.add(entity);
			}
			mAreaAdapter = new AreaAdapter(this, arrayList);
			listview.setAdapter(mAreaAdapter);
			loading.setVisibility(View.GONE);
		} else {
			// On failure arrayList is null. AreaAdapter then reports zero rows, so the list shows
			// empty and the loading view still hides.
			areaHandle.getArea(nowLevel, nowPeare, new AreaHandle.IGetAreaResultListener() {

				@Override
				public void onGetAreaResult(int status, String msg, ArrayList<AreaEntity> arrayList) {
					loading.setVisibility(View.GONE);
					mAreaAdapter = new AreaAdapter(AreaActivity.this, arrayList);
					listview.setAdapter(mAreaAdapter);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child left with back returns no RESULT_OK, so this level stays open for another pick.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String result = data.getStringExtra("result");
					Intent intent = new Intent();
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
