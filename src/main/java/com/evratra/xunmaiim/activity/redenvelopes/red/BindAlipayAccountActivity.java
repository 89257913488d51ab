/*
 * Lets the user enter a phone number or email as a payee account and bind it after confirming with
 * the pay password. A text watcher enables the confirm button once the field has text, and a click
 * checks the format with JudgeStyle before IfBoundAccount queries the user's fund detail. If a pay
 * password is set, a DialogWidget wraps the PayPasswordView built by getDecorViewDialog, and
 * entering the password there calls BindAccount; otherwise the user is sent to
 * UpdatePayPwdActivity to set one. The loading view is shown before each request and hidden in its
 * callback, and the activity registers with QYXApplication in onCreate and unregisters in
 * onDestroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView;
import com.evratra.xunmaiim.utils.JudgeStyle;

/**
 * 绑定/换绑支付宝 账号
 */
public class BindAlipayAccountActivity extends Activity implements View.OnClickListener{

	private ImageView img_back;
	private ImageView img_problem;
	private Button btn_sure;
	private EditText edit_alipay_account;
	/**
	 * Created only when the pay password is already set; both dialog callbacks dismiss it and
	 * reset it to null, so it is non-null only while the dialog is showing.
	 */
	private DialogWidget mDialogWidget;
	private QYXApplication application;

	private View loading;
	//所有接口请求汇总
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_alipay_account);
		// Paired with removeActivity in onDestroy so the application's activity list does not keep
		// this screen after it is gone.
		QYXApplication.getInstance().addActivity(this);
		application = QYXApplication.getInstance();


		img_back = (ImageView) findViewById(R.id.back_bindalipay);
		img_problem = (ImageView) findViewById(R.id.bindalipay_problem);
		this.loading = findViewById(R.id.loading);
		img_back.setOnClickListener(this);
		img_problem.setOnClickListener(this);

		btn_sure = (Button) findViewById(R.id.btn_bind_comfirm);
		edit_alipay_account = (EditText) findViewById(R.id.edit_alipay_account);
		edit_alipay_account.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text enables the button and gives it the blue background; clearing
				// the field disables it again.
				if(s.length() != 0){
					btn_sure.setClickable(true);
					btn_sure.setEnabled(true);
					btn_sure.setBackground(getResources().getDrawable(R.drawable.my_money_blue));

				}else{
					btn_sure.setEnabled(false);
					btn_sure.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		btn_sure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is read at click time, so validation always runs on what is currently
				// in the field; either a valid email or a valid mobile number lets binding go
				// ahead.
				if(JudgeStyle.isEmail(edit_alipay_account.getText().toString())
						|| JudgeStyle.isMobile(edit_alipay_account.getText().toString())){
					//不为空且格式正确才能进行绑定操作或换绑操作
					IfBoundAccount();
				}else{
					Toast.makeText(BindAlipayAccountActivity.this, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	}

	/**
	 * 调用用户资金信息接口，判断是否已设置支付密码
	 * 已设置则弹出密码输入框，否则前往设置密码
	 */
	private void IfBoundAccount(){

		this.loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
				loading.setVisibility(View.GONE);

				// The flag is compared as a string: "1" opens the password dialog, "0" redirects
				// to set a password, and any other value only hides the loading view.
				if(redDetail.settingTradePwd.equals("1")){
					mDialogWidget = new DialogWidget(BindAlipayAccountActivity.this, getDecorViewDialog());
					mDialogWidget.show();
				}else if(redDetail.settingTradePwd.equals("0")){
					Toast.makeText(BindAlipayAccountActivity.this,"尚未设置密码，请先设置密码",Toast.LENGTH_SHORT).show();
					Intent intent =new Intent(BindAlipayAccountActivity.this, UpdatePayPwdActivity.class);
					// An empty "oldpwd" is sent because no password exists yet;
					// CheckOldPayPwdActivity fills the same extra with a verified old password.
					intent.putExtra("oldpwd", "");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bindalipay:
			finish();
			break;
		case R.id.bindalipay_problem:
			//点击前往通用问题
			Intent intent = new Intent(this, CommonProblemActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 获取自定义的整个窗口对话框
	 * @return 支付密码输入视图
	 */
	protected View getDecorViewDialog() {
		// The account text is captured here and shown in the password view together with the bind
		// title string.
		return PayPasswordView.getInstance(edit_alipay_account.getText().toString(),getResources().getString(R.string.bind_alipay_account), BindAlipayAccountActivity.this, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				//绑定支付宝接口
				BindAccount(password);
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(BindAlipayAccountActivity.this.getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
			}
		}).getView();
	}

	/**
	 * 绑定接口请求
	 * @param payeePwd 支付密码
	 */
	private void BindAccount(String payeePwd){
		this.loading.setVisibility(View.VISIBLE);
		// The fixed "1" is passed through to getBindAction together with the account and the
		// entered password.
		redEnvelopsHandle.getBindAction("1", edit_alipay_account.getText().toString(), payeePwd, new RedEnvelopsHandle.IBindActionResultListener() {
			@Override
			public void onBindAction(int respCode, boolean result, String respMsg, String data) {
				loading.setVisibility(View.GONE);

				if(result){
					Toast.makeText(BindAlipayAccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					// Returns result code 3 with the intent that launched this screen, which lets
					// the caller tell that binding succeeded.
					BindAlipayAccountActivity.this.setResult(3, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}

}
