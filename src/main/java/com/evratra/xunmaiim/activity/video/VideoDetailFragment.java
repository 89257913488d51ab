/*
 * Shows one course's detail page: title, rating, price, description, the teacher's card and a grid
 * of similar courses. The data arrives as JSON strings in the arguments bundle. setArguments
 * parses them into VideoClassData objects, and onCreateView later fills the views from those
 * fields, so arguments must be set before the view is first created. Tapping a similar course
 * starts VideoClassActivity with its id and finishes the current activity.
 */
package com.evratra.xunmaiim.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends Fragment{

	/**
	 * Root view cached across onCreateView calls so it is inflated and filled only once.
	 */
	private View view;
	
	private TextView text_class_name,text_point,text_desc,text_price,text_class_detail,img_teach_name,img_teach_start,img_teach_num,img_teach_desc;
	private CircleImageView img_teach_head;
	private LinearLayout linear_sim_class;
	private RatingBar room_ratingbar;
	private GridView gridview_same_class;
	
	private VideoClassData.ClassDetail classDetail;
	private VideoClassData.Teach teach;
	private VideoClassData.VideoDetail videoDetail;
	/**
	 * Starts empty, so the similar-course section is hidden when the arguments carry no simClass
	 * data.
	 */
	private List<VideoClassData.SimClass> listSimClasses = new ArrayList<VideoClassData.SimClass>();
	private YunVideoAdapter yunVideoAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates and binds. Later calls return the same filled view without
		// rereading the data.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_video_detail, null);
			initView(view);
			initData();
		}
		
		// A reused view may still be attached to its earlier parent. Detaching it first matters
		// because Android throws when a view that already has a parent is added again.
		ViewGroup pg = (ViewGroup) view.getParent();
		if(pg != null){
			pg.removeView(view);
		}
		
		return view;
	}

	private void initView(View mView) {
		text_class_name = (TextView) mView.findViewById(R.id.text_class_name);
		text_point = (TextView) mView.findViewById(R.id.text_point);
		text_desc = (TextView) mView.findViewById(R.id.text_desc);
		text_price = (TextView) mView.findViewById(R.id.text_price);
		text_class_detail = (TextView) mView.findViewById(R.id.text_class_detail);
		img_teach_name = (TextView) mView.findViewById(R.id.img_teach_name);
		img_teach_start = (TextView) mView.findViewById(R.id.img_teach_start);
		img_teach_num = (TextView) mView.findViewById(R.id.img_teach_num);
		img_teach_desc = (TextView) mView.findViewById(R.id.img_teach_desc);
		
		
		img_teach_head = (CircleImageView) mView.findViewById(R.id.img_teach_head);
		linear_sim_class = (LinearLayout) mView.findViewById(R.id.linear_sim_class);
		
		room_ratingbar = (RatingBar) mView.findViewById(R.id.room_ratingbar);
		gridview_same_class = (GridView) mView.findViewById(R.id.gridview_same_class);
		
		text_class_name.setText(classDetail.title);
		// The rating string uses "false" for unrated. Three or more characters are cut to three,
		// so "4.83" shows as 4.8. A shorter value gets ".0" appended for display, so "4" shows as
		// 4.0.
		if(classDetail.classstar.equals("false")){
			text_point.setText("0.0");
			room_ratingbar.setRating(0f);
		}else if(classDetail.classstar.length() >= 3){
			text_point.setText(classDetail.classstar.substring(0, 3));
			room_ratingbar.setRating(Float.parseFloat(classDetail.classstar.substring(0, 3)));
		}else{
			text_point.setText(classDetail.classstar + ".0");
			room_ratingbar.setRating(Float.parseFloat(classDetail.classstar));
		}
		text_desc.setText(classDetail.desc);
		text_class_detail.setText(classDetail.intro);
		
		// A pay value of "0" shows the free label; any other value is shown as it is.
		if(classDetail.pay.equals("0")){
			text_price.setText("免费");
		}else{
			text_price.setText(classDetail.pay);
		}
		
		img_teach_name.setText(teach.name);
		// The teacher rating follows the same three-way rule as the course rating, but is only
		// shown as text after a fixed label.
		if(teach.classstar.equals("false")){
			img_teach_start.setText("好评度"+"0.0");
		}else if(teach.classstar.length() >= 3){
			img_teach_start.setText("好评度" + teach.classstar.substring(0, 3));
		}else{
			img_teach_start.setText("好评度"+teach.classstar+".0");
		}
		
		img_teach_num.setText("课程" + teach.classnum);
		img_teach_desc.setText(teach.intro);
		img_teach_head.SetUrl(teach.avatar);
		
		// The grid and its click handler are set up only when similar courses exist; otherwise the
		// whole section is hidden.
		if(listSimClasses.size() > 0){
			linear_sim_class.setVisibility(View.VISIBLE);
			yunVideoAdapter = new YunVideoAdapter(listSimClasses, getActivity());
			gridview_same_class.setAdapter(yunVideoAdapter);
			
			gridview_same_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(getActivity(),VideoClassActivity.class);
					// The id goes out as a String extra under "classid".
					intent.putExtra("classid", String.valueOf(listSimClasses.get(position).id));
					getActivity().startActivity(intent);
					// Finishing this activity means the chosen course replaces the current page
					// instead of stacking on top of it.
					getActivity().finish();
				}
			});
		}else{
			linear_sim_class.setVisibility(View.GONE);
		}
		
		
	}

	private void initData() {
		
	}
	
	
	@Override
	public void setArguments(Bundle args) {
		// Called before the view exists; the fields parsed here are what initView reads later.
		super.setArguments(args);
		try {
			
			JSONObject classDetailJson = new JSONObject(args.getString("classDetail"));
			JSONObject teachJson = new JSONObject(args.getString("teach"));
			
			// TextUtils.isEmpty already covers null and empty strings, so a missing simClass entry
			// leaves listSimClasses empty without parsing.
			if(TextUtils.isEmpty(args.getString("simClass")) || args.getString("simClass") == null || args.getString("simClass").equals("")){
				
			}else{
				JSONArray simClassJson = new JSONArray(args.getString("simClass"));
				listSimClasses = VideoClassData.SimClass.getSimClass(simClassJson);
			}
			
			
			
			JSONObject videoDetailJson = new JSONObject(args.getString("videoDetail"));
			
			classDetail = VideoClassData.ClassDetail.getClassDetail(classDetailJson);
			
			teach = VideoClassData.Teach.getTeachs(teachJson);
			videoDetail = VideoClassData.VideoDetail.getVideoDetail(videoDetailJson);
			
			
		} catch (JSONException e) {
			// All four strings are parsed before classDetail, teach and videoDetail are assigned.
			// A parse error in any of them therefore leaves all three unassigned, and the
			// exception is only logged.
			e.printStackTrace();
		}
	}

}
