/*
 * Binds a list of saved entries to rows and turns row taps into navigation, forwarding, audio
 * playback or deletion. getView fills a recycled row from listDatas through a ViewHolder. It picks
 * which content block to show from is_collect and each entry's type code, and it wires click
 * listeners that capture the row position. The is_chatting flag, fixed at construction, switches
 * taps from viewing an entry to forwarding it into the chat named by chat_id and chatType, which
 * also finishes the host Activity. Deletion runs through deleteMsgDialog and then initDelete,
 * whose server reply removes the entry from the shared list and toggles the empty-state view
 * no_collect_bg.
 */
package com.evratra.xunmaiim.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.media.Player;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.talk.DownloadFileActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.SendFile;
import com.evratra.xunmaiim.utils.JsonObjectRequest;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.MyDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏适配器
 * 
 */
public class CollectAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, start activities and show toasts; several click paths cast it to
	 * Activity and call finish, so it must be an Activity.
	 */
	private Context mContext;

	/**
	 * Backing list; the constructor keeps the caller's reference and initDelete removes entries
	 * from it in place, so the caller's list shrinks too.
	 */
	public List<FileData> listDatas;

	/**
	 * Only used to format each entry's file size for the count text.
	 */
	private SendFile sendFile = null;

	private FileUtils fileUtils = new FileUtils("QuaviVia");

	/**
	 * Mode selector: 0 shows each entry by its type code and deletes through myFileDeleteNew; any
	 * non-zero value shows only the file block and forwards as a file; 1 deletes through
	 * groupFileDelete, and any other value builds no delete URL.
	 */
	private int is_collect;

	/**
	 * Target chat for forwarding; in mode 0 a null value makes the forward button open the chat
	 * picker instead of going straight to a chat.
	 */
	private String chat_id;

	/**
	 * Sent along as a string extra next to chat_id whenever an entry is forwarded into a chat.
	 */
	private int chatType;

	/**
	 * When true, taps on text, images and files forward the entry into the current chat, audio
	 * taps only show a toast, and the forward/delete bar is hidden.
	 */
	private Boolean is_chatting;

	/**
	 * Empty-state view, shown by initDelete once no entries are left.
	 */
	private LinearLayout no_collect_bg;
	/**
	 * Application instance, used here only to queue the delete request.
	 */
	private QYXApplication application;

	/**
	 * Stores the arguments as given; no data is loaded here.
	 */
	public CollectAdapter(Context mContext, List<FileData> list,
			int is_collect, int chatType, String chat_id, boolean is_chatting,
			LinearLayout no_collect_bg) {
		this.mContext = mContext;
		this.listDatas = list;
		this.is_collect = is_collect;
		this.chatType = chatType;
		this.chat_id = chat_id;
		this.is_chatting = is_chatting;
		this.no_collect_bg = no_collect_bg;
		sendFile = new SendFile();
		application = QYXApplication.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return listDatas != null ? listDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; otherwise an out-of-range position throws from List.get.
		return listDatas == null ? null : listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View listItem, ViewGroup parent) {
		final ViewHolder holder;
		if (listItem == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params on the XML root are not applied.
			listItem = LayoutInflater.from(mContext).inflate(
					R.layout.item_collect, null);
			holder.file_imgs = (ImageView) listItem.findViewById(R.id.img_word);
			holder.nameString = (TextView) listItem
					.findViewById(R.id.item_file_name);
			holder.countString = (TextView) listItem
					.findViewById(R.id.file_count);
			holder.timeString = (TextView) listItem.findViewById(R.id.file_time);
			holder.file_send_person = (TextView) listItem
					.findViewById(R.id.file_send_person);
			holder.person_image = (RoundedImageView) listItem
					.findViewById(R.id.person_image);
			holder.forword_collect = (LinearLayout) listItem
					.findViewById(R.id.forword_collect);
			holder.delete_collect = (LinearLayout) listItem
					.findViewById(R.id.delete_collect);
			holder.file_detail_message = (LinearLayout) listItem
					.findViewById(R.id.file_detail_message);
			holder.image_collect = (MaskImageView) listItem
					.findViewById(R.id.image_collect);
			holder.text_collect = (TextView) listItem
					.findViewById(R.id.text_collect);
			holder.audio_layout = (LinearLayout) listItem
					.findViewById(R.id.audio_layout);
			holder.audio_length = (TextView) listItem
					.findViewById(R.id.audio_length);
			holder.forword_del = (RelativeLayout) listItem
					.findViewById(R.id.forword_del);
			holder.collect_audio_anim = (ImageView) listItem
					.findViewById(R.id.collect_audio_anim);
			// The holder rides on the row's tag so later binds skip the findViewById lookups.
			listItem.setTag(holder);
		} else {
			holder = (ViewHolder) listItem.getTag();
		}

		holder.nameString.setText(listDatas.get(position).getFilename());
		holder.countString.setText(sendFile.getFileSize(listDatas.get(position)
				.getFilesize()));
		// Shows only the first ten characters of the add time; a shorter string makes substring
		// throw.
		holder.timeString.setText(listDatas.get(position).getAddtime()
				.substring(0, 10));
		// An empty custname marks an entry with no stored sender. The current user's name and
		// avatar are shown first, then replaced by from_cust_name and from_cust_id when
		// content_json is present. Text content and audio seconds are read from content_json only
		// in this branch.
		if (listDatas.get(position).getCustname().isEmpty()) {
			holder.file_send_person.setText(QYXApplication.config.getUserName());
			holder.person_image.SetUrl(APIConfiguration.getAvatarUrlNormal(
					QYXApplication.getCustId(), 1));
			if (!listDatas.get(position).getContent_json().isEmpty()) {
				try {
					// getString throws on the first missing key and skips the rest; for example,
					// JSON without "second" still sets the name, avatar and text but leaves
					// audio_length unchanged.
					JSONObject object = new JSONObject(listDatas.get(position)
							.getContent_json());
					holder.file_send_person.setText(object
							.getString("from_cust_name"));
					holder.person_image
							.SetUrl(APIConfiguration.getAvatarUrlNormal(object
									.getString("from_cust_id"), 1));
					holder.text_collect.setText(object.getString("content"));
					// Tapping text forwards it as a category 1 message only while chatting;
					// outside a chat the tap does nothing.
					holder.text_collect
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (is_chatting) {
										final QyxMsg qyxMsg = new QyxMsg();
										try {
											JSONObject jo = new JSONObject(
													listDatas.get(position)
															.getContent_json());
											String content = jo
													.getString("content");
											qyxMsg.content = content;
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Category 1 is set even if parsing failed, in which case
										// the forwarded message carries no content.
										qyxMsg.category = 1;
										Intent intent = new Intent(mContext,
												MessageListActivity.class);
										// CLEAR_TOP brings an existing MessageListActivity forward
										// and closes the activities above it instead of stacking a
										// new one; the adapter's own Activity is then finished.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										Bundle bu = new Bundle();
										bu.putString("chat_id", ""
												+ chat_id);
										bu.putString("chatType",
												"" + chatType);
										// Every forwarding path in this adapter uses the same
										// forwardMsg key with chat_id and chatType as string
										// extras.
										bu.putParcelable("forwardMsg", qyxMsg);
										intent.putExtras(bu);
										mContext.startActivity(intent);
										((Activity) mContext).finish();
									}
								}
							});
					holder.audio_length.setText(object.getString("second")
							+ " 秒");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// With a stored sender, the row uses custname and custid directly and does not read
			// content_json.
			holder.file_send_person.setText(listDatas.get(position).getCustname());
			holder.person_image
					.SetUrl(APIConfiguration.getAvatarUrlNormal(
							listDatas.get(position).getCustid(), 1));
		}

		// Name and avatar taps share one rule. If the sender id (custid, or from_cust_id from
		// content_json when custname is empty) equals the current user's id, MyHomePageNewActivity
		// opens; any other id opens UserDetailActivity with it as cust_id. With both custname and
		// content_json empty, the user's own home page opens.
		holder.file_send_person.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listDatas.get(position).getCustname().isEmpty()) {
					if (!listDatas.get(position).getContent_json()
							.equals("")) {
						try {
							JSONObject json = new JSONObject(listDatas.get(position).getContent_json());
							if (json.getString("from_cust_id").equals(
									QYXApplication.getCustId())) {
								Intent intent = new Intent(mContext,
										MyHomePageNewActivity.class);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										UserDetailActivity.class);
								intent.putExtra("cust_id", json.getString("from_cust_id"));
								mContext.startActivity(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						Intent intent = new Intent(mContext,
								MyHomePageNewActivity.class);
						mContext.startActivity(intent);
					}
				} else {
					if (listDatas.get(position).getCustid().equals(
							QYXApplication.getCustId())) {
						Intent intent = new Intent(mContext,
								MyHomePageNewActivity.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UserDetailActivity.class);
						intent.putExtra("cust_id", listDatas.get(position)
								.getCustid());
						mContext.startActivity(intent);
					}
				}

			}
		});
		// Same routing as the name tap above.
		holder.person_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listDatas.get(position).getCustname().isEmpty()) {
					if (!listDatas.get(position).getContent_json()
							.equals("")) {
						try {
							JSONObject json = new JSONObject(listDatas.get(position)
									.getContent_json());
							if (json.getString("from_cust_id").equals(
									QYXApplication.getCustId())) {
								Intent intent = new Intent(mContext,
										MyHomePageNewActivity.class);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										UserDetailActivity.class);
								intent.putExtra("cust_id", json.getString("from_cust_id"));
								mContext.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						Intent intent = new Intent(mContext,
								MyHomePageNewActivity.class);
						mContext.startActivity(intent);
					}
				} else {
					if (listDatas.get(position).getCustid().equals(
							QYXApplication.getCustId())) {
						Intent intent = new Intent(mContext,
								MyHomePageNewActivity.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UserDetailActivity.class);
						intent.putExtra("cust_id", listDatas.get(position)
								.getCustid());
						mContext.startActivity(intent);
					}
				}
			}
		});
		// 语音框动画
		holder.collect_audio_anim
				.setBackgroundResource(R.drawable.ic_collect_record_animation);
		// The background is reset on every bind, and the audio listener below captures the
		// AnimationDrawable bound here for this row.
		final AnimationDrawable anim = (AnimationDrawable) holder.collect_audio_anim
				.getBackground();
		// Only mode 0 picks a block by type code: "6" shows file details, "1" text, "2" image and
		// "4" audio. Any other code leaves the four blocks as a recycled row last set them.
		if (is_collect == 0) {
			if (listDatas.get(position).getType().equals("6")) {
				holder.file_detail_message.setVisibility(View.VISIBLE);
				holder.image_collect.setVisibility(View.GONE);
				holder.text_collect.setVisibility(View.GONE);
				holder.audio_layout.setVisibility(View.GONE);
			} else if (listDatas.get(position).getType().equals("1")) {
				holder.file_detail_message.setVisibility(View.GONE);
				holder.image_collect.setVisibility(View.GONE);
				holder.text_collect.setVisibility(View.VISIBLE);
				holder.audio_layout.setVisibility(View.GONE);
			} else if (listDatas.get(position).getType().equals("2")) {
				holder.file_detail_message.setVisibility(View.GONE);
				holder.image_collect.setVisibility(View.VISIBLE);
				holder.text_collect.setVisibility(View.GONE);
				holder.audio_layout.setVisibility(View.GONE);
				// The image address is built from the file id and hash; the same string is the key
				// for the local cache lookup and serves as both picture id and large-image path in
				// the viewer.
				final String path = APIConfiguration.getFileDownloadPath(
						listDatas.get(position).getFileid(), listDatas.get(
								position).getFilehash());
				holder.image_collect.SetRecyclableUrl(path, true);
				holder.image_collect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (is_chatting) {// 从聊天信息转入
							final QyxMsg qyxMsg = new QyxMsg();
							String filePath = APIConfiguration
									.getFileDownloadPath(listDatas
											.get(position).getFileid(),
											listDatas.get(position)
													.getFilehash());
							// Width and height come from decoding the cached copy; if nothing is
							// cached or decoding fails, the bitmap is null and the tap does
							// nothing while chatting.
							final Bitmap bitmap = BitmapFactory
									.decodeFile(HttpStreamCache.getInstance()
											.GetFilePath(filePath));
							if (bitmap != null) {
								qyxMsg.pic_height = String.valueOf(bitmap
										.getHeight());
								qyxMsg.pic_width = String.valueOf(bitmap
										.getWidth());
								qyxMsg.file_id = listDatas.get(position)
										.getFileid();
								qyxMsg.file_hash = listDatas.get(position)
										.getFilehash();
								qyxMsg.category = 2;
								Intent intent = new Intent(mContext,
										MessageListActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bu = new Bundle();

								bu.putString("chat_id", ""
										+ chat_id);
								bu.putString("chatType",
										"" + chatType);
								bu.putParcelable("forwardMsg", qyxMsg);
								intent.putExtras(bu);
								mContext.startActivity(intent);
								((Activity) mContext).finish();
							}
						} else {
							// Outside a chat, the single image opens in ShowPictureActivityN as a
							// one-item list under msgStrs.
							List<PictureData> msgStrs = new ArrayList<PictureData>();
							PictureData pictureData = new PictureData();
							pictureData.setMsg_no(path);
							// 下载大图
							pictureData.setBigpath(path);
							msgStrs.add(pictureData);
							Bundle bundle = new Bundle();
							// The list goes into the Bundle as a Serializable, so each PictureData
							// must be serializable when the Intent is delivered.
							bundle.putSerializable("msgStrs",
									(Serializable) msgStrs);
							bundle.putString("content", path);
							bundle.putString("only_msg_no", path);
							Intent show = new Intent(mContext,
									ShowPictureActivityN.class);
							show.putExtras(bundle);
							mContext.startActivity(show);
						}
					}
				});
			} else if (listDatas.get(position).getType().equals("4")) {
				holder.file_detail_message.setVisibility(View.GONE);
				holder.image_collect.setVisibility(View.GONE);
				holder.text_collect.setVisibility(View.GONE);
				holder.audio_layout.setVisibility(View.VISIBLE);
				holder.audio_layout.setOnClickListener(new OnClickListener() {
					// Kept on the listener so the animation timer can read it; it starts at 0 and
					// keeps its last value when the JSON has no readable "second".
					private int duration;

					@Override
					public void onClick(View v) {
						// Audio cannot be forwarded, so in a chat the tap only shows a toast.
						if (is_chatting == true) {
							Toast.makeText(mContext, "语音消息不可转发",
									Toast.LENGTH_SHORT).show();
						} else {

							try {
								JSONObject json = new JSONObject(listDatas
										.get(position).getContent_json());
								String second = json.getString("second");
								duration = Integer.parseInt(second);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Player is one shared instance, so while any clip plays, a tap on any
							// audio row stops playback instead of starting this clip.
							if (Player.getInstance().GetIsPlaying()) {
								Player.getInstance().Stop();
								anim.stop();
								anim.setVisible(true, true);
							} else {
								anim.start();
								// The animation is stopped by a timer set to the clip length
								// rather than by a playback callback; for example, a "second" of 5
								// stops it after 5 × 1000 = 5000 ms.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										anim.stop();
										anim.setVisible(true, true);
									}
								}, duration * 1000);
								String url = APIConfiguration
										.getFileDownloadPath(listDatas.get(
												position).getFileid(),
												listDatas.get(position)
														.getFilehash());
								// Hands the clip's download address to the shared Player.
								Player.getInstance().Play(url);
							}
						}

					}
				});
			}
		} else {
			// In any non-zero mode every entry is shown as a file, whatever its type.
			holder.file_detail_message.setVisibility(View.VISIBLE);
		}

		// While chatting, the file block forwards a category 6 file message; otherwise it opens
		// DownloadFileActivity with the same file fields under mQyxMsg and no category set.
		holder.file_detail_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_chatting) {
					final QyxMsg qyxMsg = new QyxMsg();
					qyxMsg.file_id = listDatas.get(position).getFileid();
					qyxMsg.file_hash = listDatas.get(position).getFilehash();
					qyxMsg.file_name = listDatas.get(position).getFilename();
					qyxMsg.file_size = listDatas.get(position).getSize();
					qyxMsg.file_path = listDatas.get(position).getFilepath();
					qyxMsg.category = 6;
					Intent intent = new Intent(mContext,
							MessageListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bu = new Bundle();

					bu.putString("chat_id", ""
							+ chat_id);
					bu.putString("chatType", "" + chatType);
					bu.putParcelable("forwardMsg", qyxMsg);
					intent.putExtras(bu);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
				} else {
					QyxMsg qyxMsg = new QyxMsg();
					qyxMsg.file_id = listDatas.get(position).getFileid();
					qyxMsg.file_hash = listDatas.get(position).getFilehash();
					qyxMsg.file_name = listDatas.get(position).getFilename();
					qyxMsg.file_size = listDatas.get(position).getSize();
					qyxMsg.file_path = listDatas.get(position).getFilepath();
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("mQyxMsg", qyxMsg);
					intent.putExtras(mBundle);
					intent.setClass(mContext, DownloadFileActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		// Forward and delete controls are offered only outside a chat.
		if (is_chatting) {
			holder.forword_del.setVisibility(View.GONE);
		} else {
			holder.forword_del.setVisibility(View.VISIBLE);
		}
		// Builds a QyxMsg from the entry's type, then either sends it straight to the chat in
		// chat_id and finishes this Activity, or opens PickTalkActivity to choose a chat.
		holder.forword_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QyxMsg qyxMsg = new QyxMsg();
				final int position1 = position;
				final String fileid;
				final String filehash;
				if (is_collect == 0) {// 转发单人收藏信息
					// Audio is never forwarded; a type code other than "1", "2" and "6" sets no
					// message fields before the send step below.
					if (!listDatas.get(position1).getType().equals("4")) {

						if (listDatas.get(position1).getType().equals("6")) {
							fileid = listDatas.get(position1).getFileid();
							filehash = listDatas.get(position1).getFilehash();
							qyxMsg.file_id = fileid;
							qyxMsg.file_hash = filehash;
							qyxMsg.file_name = listDatas.get(position1).getFilename();
							qyxMsg.file_size = listDatas.get(position1).getSize();
							qyxMsg.file_path = listDatas.get(position1).getFilepath();
							qyxMsg.category = 6;
						} else if (listDatas.get(position).getType().equals("1")) {
							try {
								JSONObject json = new JSONObject(listDatas
										.get(position1).getContent_json());
								qyxMsg.content = json.getString("content");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							qyxMsg.category = 1;
						} else if (listDatas.get(position1).getType()
								.equals("2")) {
							// File id and hash are set even without a cached copy; only the size
							// fields depend on the decode.
							String filePath = APIConfiguration
									.getFileDownloadPath(listDatas
											.get(position1).getFileid(),
											listDatas.get(position1)
													.getFilehash());
							Bitmap bitmap = BitmapFactory
									.decodeFile(HttpStreamCache.getInstance()
											.GetFilePath(filePath));
							if (bitmap != null) {
								qyxMsg.pic_height = String.valueOf(bitmap
										.getHeight());
								qyxMsg.pic_width = String.valueOf(bitmap
										.getWidth());
							}
							fileid = listDatas.get(position1).getFileid();
							filehash = listDatas.get(position1).getFilehash();
							qyxMsg.file_id = fileid;
							qyxMsg.file_hash = filehash;
							qyxMsg.category = 2;
						}

						// A picture is sent on only when pic_height is non-empty, which only a
						// decoded cached image sets; a text or a file is always sent on.
						if (is_collect == 0 && chat_id != null) {

							Intent intent = new Intent(mContext,
									MessageListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();

							bu.putString("chat_id", ""
									+ chat_id);
							bu.putString("chatType", ""
									+ chatType);
							bu.putParcelable("forwardMsg", qyxMsg);
							intent.putExtras(bu);
							if (qyxMsg.category != 2 || qyxMsg.pic_height != null
									&& !"".equals(qyxMsg.pic_height)) {
								mContext.startActivity(intent);
								((Activity) mContext).finish();
							}
						} else {
							if (qyxMsg.category != 2 || qyxMsg.pic_height != null
									&& !"".equals(qyxMsg.pic_height)) {
								Bundle bundle = new Bundle();
								bundle.putParcelable("forwardMsg", qyxMsg);

								Utils.startActivity(mContext,
										PickTalkActivity.class, bundle);
							}
						}
					} else if (listDatas.get(position1).getType().equals("4")) {
						Toast.makeText(mContext, "语音消息不可转发",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Outside mode 0, every entry is forwarded as a category 6 file through the
					// chat picker, whatever chat_id and is_chatting hold.
					fileid = listDatas.get(position1).getFileid();
					filehash = listDatas.get(position1).getFilehash();
					qyxMsg.file_id = fileid;
					qyxMsg.file_hash = filehash;
					qyxMsg.file_name = listDatas.get(position1).getFilename();
					qyxMsg.file_size = listDatas.get(position1).getSize();
					qyxMsg.file_path = listDatas.get(position1).getFilepath();
					qyxMsg.category = 6;
					Bundle bundle = new Bundle();
					bundle.putParcelable("forwardMsg", qyxMsg);
					Utils.startActivity(mContext, PickTalkActivity.class,
							bundle);
				}
			}
		});

		// The QyxMsg only carries the file id, hash and entry id to the dialog; nothing is sent
		// from here.
		holder.delete_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QyxMsg qyxMsg = new QyxMsg();
				final String fileid;
				final String filehash;
				final String id;
				fileid = listDatas.get(position).getFileid();
				filehash = listDatas.get(position).getFilehash();
				id = listDatas.get(position).getId();
				qyxMsg.file_id = fileid;
				qyxMsg.file_hash = filehash;
				qyxMsg.id = id;
				deleteMsgDialog(qyxMsg.file_id, qyxMsg.file_hash, position,
						qyxMsg.id, listDatas.get(position).getChatid());
			}
		});

		// The icon follows the ending of the displayed file name, checked in order and
		// case-sensitively. "sheet.xlsx" gets img_excel and "notes.txt" gets img_word, while
		// "PHOTO.JPG" matches nothing and gets unknown_file.
		if (holder.nameString.getText().toString().endsWith("xlsx")) {
			holder.file_imgs.setBackgroundResource(R.drawable.img_excel);
		} else if (holder.nameString.getText().toString().endsWith("docx")
				|| holder.nameString.getText().toString().endsWith("doc")
				|| holder.nameString.getText().toString().endsWith("txt")) {
			holder.file_imgs.setBackgroundResource(R.drawable.img_word);
		} else if (holder.nameString.getText().toString().endsWith("jpg")) {
			holder.file_imgs.setBackgroundResource(R.drawable.img_jpg);
		} else if (holder.nameString.getText().toString().endsWith("png")) {
			holder.file_imgs.setBackgroundResource(R.drawable.img_png);
		} else if (holder.nameString.getText().toString().endsWith("ppt")
				|| holder.nameString.getText().toString().endsWith("pptx")
				|| holder.nameString.getText().toString().endsWith("dps")) {
			holder.file_imgs.setBackgroundResource(R.drawable.img_ppt);
		} else {
			holder.file_imgs.setBackgroundResource(R.drawable.unknown_file);
		}
		return listItem;
	}

	/**
	 * Holds one row's child views; getView stores it in the row tag.
	 */
	private class ViewHolder {

		private ImageView file_imgs;

		private TextView nameString;

		private TextView countString;

		private TextView timeString;

		private TextView file_send_person;

		private RoundedImageView person_image;

		private LinearLayout forword_collect;

		private LinearLayout delete_collect;

		private LinearLayout file_detail_message;

		private MaskImageView image_collect;

		private TextView text_collect;

		private LinearLayout audio_layout;

		private TextView audio_length;

		private RelativeLayout forword_del;
		/**
		 * 语音动画
		 */
		private ImageView collect_audio_anim;
	}

	/**
	 * Asks for confirmation. The delete request is made only on Yes and only while the
	 * application-wide network flag is set; otherwise a toast reports there is no connection.
	 */
	private void deleteMsgDialog(final String file_id, final String file_hash,
			final int position, final String id, final String chatid) {

		MyDialog.Builder alertDialog = new MyDialog.Builder(mContext);
		alertDialog.setTitle(R.string.dialog_title);
		String dialogContent = null;
		dialogContent = "是否删除这条收藏？";

		alertDialog.setMessage(dialogContent);
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (QYXApplication.is_have_network) {
							initDelete(file_id, file_hash, position, id, chatid);
						} else {
							Toast.makeText(mContext, "无法网络连接，请在有网环境下进行操作",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();

	}

	/**
	 * 删除收藏
	 */
	private void initDelete(String fileid, String filehash, final int position,
			String id, String chatid) {
		// The entry is captured now so the response removes that entry by object, not whatever
		// sits at position by the time it arrives.
		final FileData item = listDatas.get(position);
		final String url;
		// Mode 0 deletes by entry id alone; mode 1 also sends the chat id, file id and hash; both
		// append the customer id and token query part.
		if (is_collect == 0) {
			url = APIConfiguration.getBaseUrl()
					+ "Favorite/Favorite/myFileDeleteNew?id=" + id + "&"
					+ APIConfiguration.getCustIdAndToken();
		} else if (is_collect == 1) {
			url = APIConfiguration.getBaseUrl()
					+ "Favorite/Favorite/groupFileDelete?chatid=" + chatid
					+ "&fileid=" + fileid + "&filehash=" + filehash + "&id="
					+ id + "&" + APIConfiguration.getCustIdAndToken();
		} else {
			// Any other mode leaves url null, and the request is still queued.
			url = null;
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status 1001 means the server deleted the entry, and only then is the
							// entry that was confirmed for deletion removed. Any other status
							// shows the "not your file" message.
							if (status == 1001) {
								listDatas.remove(item);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "非本人发文件，不可删除",
										Toast.LENGTH_SHORT).show();
							}
							// Runs after success and failure statuses alike, so the empty-state
							// view matches the list size after every reply.
							if (listDatas.size() == 0) {
								no_collect_bg.setVisibility(View.VISIBLE);
							} else {
								no_collect_bg.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network or HTTP failures only show a toast and leave the list unchanged.
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络异常，请确保网络通畅。", Toast.LENGTH_SHORT)
								.show();
					}
				});
   // The request goes on the application's queue, and this method returns before any response
   // arrives.
   application.addToRequestQueue(jsonObjectRequest);
	}

	private String getMIMEType(File file) {
		String type = "*/*";
		String fName = file.getName();
		// get the file's extension namely.doc,.pdf,.mp3;
		int dotIndex = fName.lastIndexOf(".");
		// No dot means no extension; for example, "README" returns the fallback.
		if (dotIndex < 0) {
			return type;
		}
		/* get the file's extension */
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
		if (end == "")
			return type;
		// Find the appropriate type when pass through the extension of file to
		// the MIME_MapTable array check which extension is equal to which type.
		for (int i = 0; i < FileUtils.MIME_MapTable.length; i++) {
			if (end.equals(FileUtils.MIME_MapTable[i][0]))
				type = FileUtils.MIME_MapTable[i][1];
		}
		return type;
	}
}
