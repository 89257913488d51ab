/*
 * Shows the images of one album in a grid and lets the user pick one to send. The album comes in
 * as the "aibum" extra and supplies both the title and the grid items. Tapping a cell builds
 * mSendFile from that album item and marks the cell through the adapter. The send button in the
 * title bar returns the pick as the "send_file" extra with RESULT_OK. The activity adds itself to
 * the application on create and removes itself on destroy.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.LocalImageAdapter;
import com.evratra.xunmaiim.entities.SendFile;

/**
 * 
 * 加载本地图片Activity
 * 
 */
public class LocalImageActivity extends Activity {

	private PhotoAibum aibum;
	private LocalImageAdapter adapter;
	private GridView mGridView;
	private TextView title;
	private TextView sendTextView;
	private SendFile mSendFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_grid);
		QYXApplication.getInstance().addActivity(this);

		mGridView = (GridView) findViewById(R.id.local_image_gridview);
		title = (TextView) findViewById(R.id.title_textview);
		sendTextView = (TextView) findViewById(R.id.title_right_tv);
		sendTextView.setText(getResources().getString(R.string.send_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// The launching intent must carry extras, since get is called on the bundle without a null
		// check; only the "aibum" value itself may be absent.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		if (aibum != null) {
			title.setText(aibum.getName());
		} else {
			title.setText(getResources().getString(R.string.choose_send_image));
		}

		adapter = new LocalImageAdapter(LocalImageActivity.this, aibum);
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(gvItemClickListener);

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
						// Until a cell has been tapped, mSendFile is null, so send does nothing
						// and the screen stays open without setting a result.
						if (mSendFile != null) {
							Intent data = new Intent();
							data.putExtra("send_file", mSendFile);
							LocalImageActivity.this.setResult(RESULT_OK, data);
							finish();
						}
					}
				});
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid has no header, so the click position is used directly as the index into the
			// album's item list.
			PhotoItem gridItem = aibum.getBitList().get(position);

			// Each tap replaces the earlier SendFile, so only the last tapped image is returned.
			mSendFile = new SendFile();
			if (gridItem != null) {
				mSendFile.filePath = gridItem.getPath();
				mSendFile.fileName = gridItem.getName();
				mSendFile.fileSize = gridItem.getSize();
			}

			// The adapter is told the position so it can mark the chosen cell.
			adapter.setSelectImage(position);
		}
	};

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
