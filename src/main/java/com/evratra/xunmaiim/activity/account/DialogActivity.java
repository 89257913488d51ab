/*
 * Confirmation dialog that unbinds either an OA account or an enterprise, depending on which id
 * extra the caller passed; on success it returns RESULT_OK and closes.
 */
package com.evratra.xunmaiim.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.ec.ECHandle;

public class DialogActivity extends Activity {
	private View loading;
	private TextView contentTv;
	private Button submitBtn;
	/*
	 * oa绑定id
	 */
	private int entidOA=-1;

	private AuthHandle mAuthHandle = new AuthHandle();

	/*
	 * ec绑定id
	 */
	private int entidEC=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_dialog_layout);
		// Each id stays -1 unless its extra is present, which is how the submit handler tells OA
		// unbinding from EC unbinding.
		if(getIntent()!=null&&getIntent().hasExtra("entidEC")){
			entidEC = getIntent().getIntExtra("entidEC", -1);
		}

		if(getIntent()!=null&&getIntent().hasExtra("entidOA")){
			entidOA = getIntent().getIntExtra("entidOA", -1);
		}
		initView();
	}


	private void initView() {
        loading = findViewById(R.id.loading);
		contentTv = (TextView) findViewById(R.id.content_tv);
		submitBtn = (Button) findViewById(R.id.subimt_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//是否是OA解绑
				if(entidOA!=-1&&entidEC==-1){
					deleteOaAccSelf();
				//是否是EC解绑
				}else if(entidEC!=-1&&entidOA==-1){
					unBindEc();
				}
			}
		});
		findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 解绑oa
	 */
	private void deleteOaAccSelf(){
		// The spinner is hidden on every result, but only status 0 closes the dialog; any other
		// status leaves it open for another try.
		loading.setVisibility(View.VISIBLE);
		mAuthHandle.deleteOaAccSelf(entidOA, new AuthHandle.IAuthListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status==0){
					// Besides the result code, it broadcasts ACTION_REFRESH_APPLY so that
					// listening screens can reload their data.
					Intent intent=new Intent(QuaviViaBroadCastAction.ACTION_REFRESH_APPLY);
					DialogActivity.this.sendBroadcast(intent);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * 解绑企业
	 */
	private void unBindEc(){
		// This path shows no loading view and does not pass entidEC to the handle; the id only
		// selects this branch.
		ECHandle mEcHandle=new ECHandle();
		mEcHandle.unbindEc(new ECHandle.IECResultListener() {
			@Override
			public void onEcResult(int status, String msg) {
				if(status==0){
					setResult(RESULT_OK);
					finish();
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
