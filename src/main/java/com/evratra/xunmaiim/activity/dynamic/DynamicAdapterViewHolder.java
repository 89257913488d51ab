/*
 * Groups the view references an adapter keeps for each feed row, with one holder per layout style
 * chosen by the constants 0, 1 and 2. Each style extends DynamicBaseViewHolder, which carries the
 * shared header, reward, praise and reply views, and adds only what its own layout needs. The
 * holders are inner, non-static classes, so creating one requires an enclosing
 * DynamicAdapterViewHolder instance.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;

/**
 * 
 *         ViewHolder
 */
public class DynamicAdapterViewHolder {

	/** 显示纯文本的样式 0 **/
	public static final int DYNAMIC_SIGNLE_TEXT = 0;
	/** 显示单张图片的样式 1 **/
	public static final int DYNAMIC_ONE_IMAGE = 1;
	/** 点击加号进入相册可选择多张图片进行显示的样式 2 **/
	public static final int DYNAMIC_MULTI_IMAGE = 2;

	/** 纯文本布局的ViewHoder **/
	public class DynamicSignleTextViewHodler extends DynamicBaseViewHolder {
		/**
		 * The text style also holds web-card views and one image view, so links and a single
		 * picture can appear in this layout.
		 */
		public MaskImageView link_image;// 网页缩略图
		public TextView web_card_title;// 网页标题
		public TextView web_card_desc;// 网页描述
		public RelativeLayout web_click;
		public ImageView pic_one_iv;// 单张图片
	}

	/** 显示单张图片布局的ViewHolder **/
	public class DynamicOneImageViewHodler extends DynamicBaseViewHolder {
		public MaskImageView mPicMaskIView;
	}

	/** 显示多张图片布局的viewholder **/
	public class DynamicMultiImageViewHodler extends DynamicBaseViewHolder {
		// 用来显示多张图片的的gridlayout
		public GridLayout mPicGLayout;
	}

	/** 所有样式的ViewHolder都要显示的内容的ViewHolder **/
	public class DynamicBaseViewHolder {
		public TextView guanggao;// 生活中心中，标记说明为广告信息
		/** 头像 **/
		public CircleImageView send_photo_iv;
		/** 广播发送者的名字 **/
		public TextView send_nick_tv;
		/** 发送广播者的头衔，广播发送者是职员情况下显示 **/
		public TextView send_head_tv;
		/** 广播发送时间 **/
		public TextView send_time_tv;
		/** 只显示在分钟前面，其余情况隐藏 **/
		public TextView send_time_tv_min;
		/** 删除，自己发的生活中心广播有 **/
		public TextView del_tv;
		/** 查看详情，忽略隐藏 **/
		public TextView chakanxiangqing;
		/** 打赏 **/
		public ImageView reward_btn;
		/** 打赏 **/
		public LinearLayout reward_ll;
		/** 赞 **/
		public LinearLayout praise_ll;
		/** 赞 **/
		public TextView praise_tv;
		/** 下划线，发全部 **/
		public TextView send_show_line;
		/** 打赏名单 **/
		public FlowTagLayout flowlayout_reward;
		/** 动态回复，赞的布局 **/
		public LinearLayout bg_reply_content_layout;
		/** 赞回复列表title **/
		public View view_like_reply;
		/** 有回复的时候显示此布局 **/
		public LinearLayout mReplyLLayout;
		/** 赞 **/
		public TextView to_praise_txt;
		/** 回复 **/
		public TextView to_comments_txt;
		/** 点击跳转到回复界面，发让我知道按钮 **/
		public Button to_comments_btn;
		/**
		 * Index of the row this holder was last bound to.
		 */
		public int position;
	}
}
