/*
 * Shows the user's profile and whether OA and EC accounts are bound, loading the state through
 * AuthHandle.getBindStatus on creation and again whenever a launched screen returns. The four
 * cached fields decide every click. State 0 opens the bind screen (AuthActivity for OA,
 * BindEcActivity for EC), state 1 opens DialogActivity with the matching entid, and any other
 * value does nothing. That includes -1, which is kept until the first successful load. The avatar,
 * name and signature are refreshed in onStart from the application config.
 */
package com.evratra.xunmaiim.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.ec.BindEcActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

public class BindingAccountActivity extends Activity {
	private RoundedImageView avatar;
	private TextView update_oa_tv, update_ec_tv;
	private LinearLayout bind_ec_item, bind_oa_item;
	private TextView nameTv, my_signature, bind_ec_status_tv, bind_oa_status_tv;
	private AuthHandle mAuthHandle = new AuthHandle();
	private View loading;
	/**
	 * -1 means not loaded yet. It is also the value AuthHandle reports on failure, so clicks stay
	 * inactive until a good response arrives.
	 */
	private int isbindOA = -1;
	private int entidOA = -1;
	private int isbindEC = -1;
	private int entidEC = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_binding_account_layout);

		initView();
		initListener();
		// Must run after initView, because the callback writes to the views and the loading
		// overlay found there.
		getBindStatus();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.binding_account);
		avatar = (RoundedImageView) findViewById(R.id.my_avatar);
		nameTv = (TextView) findViewById(R.id.my_name);
		my_signature = (TextView) findViewById(R.id.my_signature);
		bind_ec_status_tv = ((TextView) this
				.findViewById(R.id.bind_ec_status_tv));
		update_oa_tv = ((TextView) this.findViewById(R.id.update_oa_tv));
		update_ec_tv = ((TextView) this.findViewById(R.id.update_ec_tv));
		bind_oa_status_tv = ((TextView) this
				.findViewById(R.id.bind_oa_status_tv));
		loading = findViewById(R.id.loading);

		bind_ec_item = ((LinearLayout) findViewById(R.id.bind_ec_item));
		bind_oa_item = ((LinearLayout) findViewById(R.id.bind_oa_item));
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BindingAccountActivity.this.finish();
			}
		});

		update_oa_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// These are two separate ifs rather than if/else, but the values are exclusive, so
				// at most one screen is launched per tap.
				if (isbindOA == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							AuthActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindOA == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					// The OA entid goes under the entidOA key; the EC handlers use entidEC
					// instead.
					intent.putExtra("entidOA", entidOA);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}

			}
		});
		// The same branching as the OA handler, driven by the EC state and opening BindEcActivity
		// for state 0.
		update_ec_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbindEC == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							com.evratra.xunmaiim.activity.ec.BindEcActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindEC == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					intent.putExtra("entidEC", entidEC);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}

			}
		});
		// The status label and the whole OA row repeat the OA logic, so a tap anywhere on that row
		// acts the same; a change to one handler must be made in all three.
		bind_oa_status_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbindOA == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							AuthActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindOA == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					intent.putExtra("entidOA", entidOA);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
			}
		});
		bind_oa_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbindOA == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							AuthActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindOA == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					intent.putExtra("entidOA", entidOA);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
			}
		});
		bind_ec_status_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbindEC == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							BindEcActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindEC == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					intent.putExtra("entidEC", entidEC);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
			}
		});
		bind_ec_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbindEC == 0) {
					Intent intent = new Intent(BindingAccountActivity.this,
							BindEcActivity.class);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
				if (isbindEC == 1) {
					Intent intent = new Intent(BindingAccountActivity.this,
							DialogActivity.class);
					intent.putExtra("entidEC", entidEC);
					BindingAccountActivity.this.startActivityForResult(intent,
							100);
				}
			}
		});
	}

	private void getBindStatus() {
		loading.setVisibility(View.VISIBLE);
		mAuthHandle.getBindStatus(new AuthHandle.IBindStatusListener() {

			@Override
			public void onBindStatusResult(int status, String msg,
					int isbindOA, int entidOA, int isbindEC, int entidEC) {
				loading.setVisibility(View.GONE);
				// On a non-zero status the cached values and labels stay as they were, so a failed
				// reload keeps showing the last known state.
				if (status == 0) {
					BindingAccountActivity.this.isbindOA = isbindOA;
					BindingAccountActivity.this.entidOA = entidOA;
					BindingAccountActivity.this.isbindEC = isbindEC;
					BindingAccountActivity.this.entidEC = entidEC;
					// Both branches hide the update label and show the status label; only the
					// label's text differs.
					if (isbindOA == 1) {
						update_oa_tv.setVisibility(View.INVISIBLE);
						bind_oa_status_tv.setText("解绑");
						bind_oa_status_tv.setVisibility(View.VISIBLE);
					} else {
						// Any value other than 1, including 0, shows the unbinding string.
						bind_oa_status_tv.setText(R.string.unbinding);
						bind_oa_status_tv.setVisibility(View.VISIBLE);
						update_oa_tv.setVisibility(View.INVISIBLE);
					}
					if (isbindEC == 1) {
						update_ec_tv.setVisibility(View.INVISIBLE);
						bind_ec_status_tv.setText("解绑");
						bind_ec_status_tv.setVisibility(View.VISIBLE);
					} else {
						update_ec_tv.setVisibility(View.INVISIBLE);
						bind_ec_status_tv.setText(R.string.unbinding);
						bind_ec_status_tv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		// onStart runs each time the screen becomes visible, so profile changes made elsewhere
		// appear on return.
		avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
				QYXApplication.getCustId(), 1), false);
		nameTv.setText(QYXApplication.config.getUserName());
		my_signature.setText(QYXApplication.config.getUserSignature());
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload runs for every request code and result, so a cancelled bind or unbind screen
		// also triggers a fresh status fetch.
		getBindStatus();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		BindingAccountActivity.this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
