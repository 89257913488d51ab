/*
 * Shows the answer to one red-envelope FAQ entry. The launching Intent supplies the title, an
 * answer index and a list type. The type picks one of three answer arrays, the index picks the
 * answer within it, and both texts fill the screen. Tapping the back image closes the activity.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

/**
 * 
 * 类描述：红包常见问题答案详情页
 */
public class ProblemAnswerContentActivity extends Activity {
	private ImageView back_img;
	private TextView text_title, text_content;
	/**
	 * Holds 11 answers, indexes 0 to 10, covering withdrawal, transaction details, payment and
	 * recharge limits, and the 24-hour refund of unsent envelopes; data2 repeats the recharge
	 * answers and data3 the withdrawal answers, 4 each.
	 */
	private String[] data1 = new String[] {
			"一般需要3个工作日审核。温馨提示：请确保您是支付宝实名认证的用户！",
			"一个账户一天最多可操作1次提现至支付宝.",

			"提现是否成功取决于支付宝是否入账，您可查看提现的状态.\n"
					+ "a.提现进行中：如果您提现的单在进行中，请留意支付宝返回的结果；\n"
					+ "b.提现成功：请您第一时间联系支付宝查询是否到账，如果没有到账，请您于支付宝侧联系处理即可.\n"
					+ "c.提现失败：款项会退回您的迅脉零钱账户，建议您查看余额.",

			"很抱歉~迅脉暂不支持提现到银行卡，您可以选择提现到支付宝账户的方式提取现金.",

			"点击【我的钱包】-【查看明细】，进行交易明细查询",

			"单笔：最高10000元\n" + "每日最高10000元\n" + "每月：最高20000元\n" + "超额后可以使用支付宝支付，或次日继续支付.",

			"首次使用充值功能，您需要点击【我的钱包】-【充值】-【选择支付方式-支付宝】，输入充值金额，即可完成充值.",

			"充值限额以支付宝限额为准：\n" + "支付宝余额支付：单笔不超过5000元，单日不超过5000元",

			"暂仅支持支付宝.", "即时到账：利用支付宝成功充值后，款项立即到达您在迅脉的零钱账户.", "包好的红包如果超过24小时未发送，迅脉会将该笔款退还到红包发送者的账户中，作为零钱余额供用户下次使用." };
	private String[] data2 = new String[] {
			"首次使用充值功能，您需要点击【我的钱包】-【充值】-【选择支付方式-支付宝】，输入充值金额，即可完成充值.",
			"充值限额以支付宝限额为准：\n" + "支付宝余额支付：单笔不超过5000元\n" + "单日不超过5000元.",
			"暂仅支持支付宝.", "即时到账：利用支付宝成功充值后，款项立即到达您在迅脉的零钱账户." };
	private String[] data3 = new String[] {
			"一般需要3个工作日审核。温馨提示：请确保您是支付宝实名认证的用户！",
			"一个账户一天最多可操作1次提现至支付宝.",
			"提现是否成功取决于支付宝是否入账，您可查看提现的状态：\n"
					+ "a.提现进行中：如果您提现的订单在进行中，请留意支付宝返回的结果；\n"
					+ "b.提现成功：请您第一时间联系支付宝查询是否到账，如果没有到账，请您于支付宝侧联系处理即可。\n"
					+ "c.提现失败：款项会退回您的迅脉零钱账户，建议您查看余额。",
			"很抱歉~迅脉暂不支持提现到银行卡，您可以选择提现到支付宝账户的方式提取现金." };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proble_answer_content);
		text_title = (TextView) findViewById(R.id.title_answer_problem);// 标题
		text_content = (TextView) findViewById(R.id.text_content_answer_problem);// 内容
		back_img = (ImageView) findViewById(R.id.back_problem_answer);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The key "positon" must match what the sender puts exactly; the index must be valid for
		// the array chosen below, since the -1 default indexes no entry.
		int position = intent.getIntExtra("positon", -1);
		int type = intent.getIntExtra("type", -1);
		text_title.setText(title);
		// Type 1 reads data1 and type 2 reads data2; every other value, including the -1 default
		// when no type is sent, reads data3.
		if (type == 1) {
			text_content.setText(data1[position].toString());
		} else if (type == 2) {
			text_content.setText(data2[position].toString());
		} else {
			text_content.setText(data3[position].toString());
		}
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
