/*
 * Collects free-text feedback and sends it to the server. onCreate runs initView, which looks up
 * the views and attaches the character counter, then initData, which sets the title and the back
 * and submit handlers. A submit with non-empty text calls feedbackRQ. Its callback toasts the
 * outcome and closes the screen only when a result object comes back.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.person.UpdateRQInvokItem;

public class QuestionResponseActivity extends Activity {

	/**
	 * 返回按钮
	 */
	private ImageView back;
	/**
	 * 反馈标题
	 */
	private TextView fankui;

	private EditText rq_email;
	/** 输入框 */
	private EditText rq_content;
	/** 提交按钮 */
	private ImageView rq_tijiao;
	private TextView textCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_response);
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back_imageView);
		fankui = (TextView) findViewById(R.id.title_textview);
		rq_content = (EditText) findViewById(R.id.rq_content);
		rq_tijiao = (ImageView) findViewById(R.id.rq_tijiao);
		textCount = (TextView) findViewById(R.id.textCount);

		initListener();
	}

	private void initData() {

		fankui.setText(R.string.fankui);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rq_tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = rq_content.getText().toString();
				// Empty input is rejected here with a toast, and nothing is sent.
				if (!TextUtils.isEmpty(content)) {
					feedbackRQ("content", content);
				} else {
					Toast.makeText(getApplicationContext(), "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void feedbackRQ(String rqContent, String rqValue) {
		// The field name "content" and the text are passed to UpdateRQCommonHandle together with
		// this callback.
		UpdateRQCommonHandle.udpateRQ(rqContent, rqValue, new OnCommonCallBack() {

			@Override
			public void onSuccess(Object result) {
				// Success needs a non-null result; a null one is handled like a failure, with the
				// network-error toast and the screen left open.
				UpdateRQInvokItem.UpdateRQInvokItemResult results = (UpdateRQInvokItem.UpdateRQInvokItemResult) result;
				if (results != null) {
					System.out.println(results.status);
					System.out.println(results.msg);
					Toast.makeText(getApplicationContext(), "反馈成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "因网络原因请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(String result) {
				Toast.makeText(getApplicationContext(), "因网络原因请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 监听编辑输入框的字数,已经限制字数从而得到计算的数字
	 * 
	 */
	public Object initListener() {

		rq_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 255 characters remain; typing 10 characters shows 245. Past
				// 255 the count keeps its last value rather than going negative.
				int number = 255 - s.length();
				if (number >= 0) {
					textCount.setText("" + number);
				}
			}
		});
		return this;
	}
}
