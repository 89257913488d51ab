/*
 * Plain serializable holders for class, teacher, comment, related-class and video records, each
 * filled from org.json objects by a static factory. Every field is read with optInt or optString,
 * so a missing key gives 0 or an empty string rather than an exception. The list factories walk a
 * JSONArray in order. An element that is not an object throws JSONException inside the loop and is
 * logged and skipped, so the result can be shorter than the array. VideoDetail also carries a
 * selection flag that does not come from the JSON.
 */
package com.evratra.xunmaiim.activity.video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoClassData {

  /**
   * One class record; values other than id are kept as strings exactly as the JSON gives them.
   */
  public static class ClassDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String title = "";

    public String desc = "";

    public String intro = "";

    public String pay = "";

    public String pic = "";

    public String addtime = "";

    public String classstar = "";

    public String teachid = "";

    public String visual = "";

    public String tagid = "";

    public String readnum = "";

    public String status = "";

    public String carousel = "";

    /**
     * optString also turns a non-string value into text; for example, a numeric readnum of 12 is
     * stored as "12".
     */
    public static ClassDetail getClassDetail(JSONObject jsonObject) {
      ClassDetail classDetail = new ClassDetail();
      classDetail.id = jsonObject.optInt("id");
      classDetail.title = jsonObject.optString("title");
      classDetail.desc = jsonObject.optString("desc");
      classDetail.intro = jsonObject.optString("intro");
      classDetail.pay = jsonObject.optString("pay");
      classDetail.pic = jsonObject.optString("pic");
      classDetail.addtime = jsonObject.optString("addtime");
      classDetail.classstar = jsonObject.optString("classstar");
      classDetail.teachid = jsonObject.optString("teachid");
      classDetail.visual = jsonObject.optString("visual");
      classDetail.tagid = jsonObject.optString("tagid");
      classDetail.classstar = jsonObject.optString("classstar");
      classDetail.readnum = jsonObject.optString("readnum");
      classDetail.status = jsonObject.optString("status");
      classDetail.carousel = jsonObject.optString("carousel");

      return classDetail;
    }
  }

  /**
   * Teacher record; VideCommentFragment builds one from its "teach" argument and sends its id when
   * posting a comment.
   */
  public static class Teach implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String name = "";

    public String avatar = "";

    public String intro = "";

    public String classstar = "";

    public int classnum;

    public String addtime = "";

    /**
     * id and classnum default to 0 when they are absent or not numeric.
     */
    public static Teach getTeachs(JSONObject jsonObject) {
      Teach teach = new Teach();
      teach.id = jsonObject.optInt("id");
      teach.name = jsonObject.optString("name");
      teach.avatar = jsonObject.optString("avatar");
      teach.intro = jsonObject.optString("intro");
      teach.classstar = jsonObject.optString("classstar");
      teach.classnum = jsonObject.optInt("classnum");
      teach.addtime = jsonObject.optString("addtime");
      return teach;
    }
  }

  /**
   * One user comment on a class; star has no default, unlike the other strings, so it is null
   * until getCommentDatas assigns it.
   */
  public static class CommentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String classid = "";

    public String content = "";

    public String star;

    public int custid;

    public String nickname = "";

    public String addtime = "";

    /**
     * An empty array gives an empty list, and the order follows the array.
     */
    public static List<CommentData> getCommentDatas(JSONArray jsonArray) {
      List<CommentData> commentDatas = new ArrayList<CommentData>();
      for (int i = 0; i < jsonArray.length(); i++) {
        try {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          CommentData commentData = new CommentData();
          commentData.id = jsonObject.optInt("id");
          commentData.classid = jsonObject.optString("classid");
          commentData.content = jsonObject.optString("content");
          commentData.star = jsonObject.optString("star");
          commentData.custid = jsonObject.optInt("custid");
          commentData.nickname = jsonObject.optString("nickname");
          commentData.addtime = jsonObject.optString("addtime");
          commentDatas.add(commentData);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return commentDatas;
    }
  }

  /**
   * Summary of another class; its Carousel field and JSON key start with a capital letter, unlike
   * carousel in ClassDetail, so the two are read from different keys.
   */
  public static class SimClass implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String title = "";

    public String desc = "";

    public String pay = "";

    public String addtime = "";

    public String pic = "";

    public String intro = "";

    public String visual = "";

    public String teachid = "";

    public String tagid = "";

    public String readnum = "";

    public String status = "";

    public String Carousel = "";

    public static List<SimClass> getSimClass(JSONArray jsonArray) {
      List<SimClass> simClasses = new ArrayList<SimClass>();
      for (int i = 0; i < jsonArray.length(); i++) {
        try {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          SimClass simClass = new SimClass();
          simClass.id = jsonObject.optInt("id");
          simClass.title = jsonObject.optString("title");
          simClass.desc = jsonObject.optString("desc");
          simClass.pay = jsonObject.optString("pay");
          simClass.addtime = jsonObject.optString("addtime");
          simClass.pic = jsonObject.optString("pic");
          simClass.intro = jsonObject.optString("intro");
          simClass.visual = jsonObject.optString("visual");
          simClass.teachid = jsonObject.optString("teachid");
          simClass.tagid = jsonObject.optString("tagid");
          simClass.readnum = jsonObject.optString("readnum");
          simClass.status = jsonObject.optString("status");
          simClass.Carousel = jsonObject.optString("Carousel");
          simClasses.add(simClass);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return simClasses;
    }
  }

  /**
   * One playable video with a link for each quality level; is_click marks the entry chosen in the
   * list and is not read from the JSON.
   */
  public static class VideoDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String title = "";

    public String url_sd = "";

    public String url_hd = "";

    public String url_phone = "";

    public String url_720 = "";

    public String url_1080 = "";

    public String longtime = "";

    public String pic = "";

    public String addtime = "";

    public boolean is_click = false;

    /**
     * Builds a single record, and is_click keeps its default of false.
     */
    public static VideoDetail getVideoDetail(JSONObject jsonObject) {
      VideoDetail videoDetail = new VideoDetail();
      videoDetail.id = jsonObject.optInt("id");
      videoDetail.title = jsonObject.optString("title");
      videoDetail.url_sd = jsonObject.optString("url_sd");
      videoDetail.url_hd = jsonObject.optString("url_hd");
      videoDetail.url_phone = jsonObject.optString("url_phone");
      videoDetail.url_720 = jsonObject.optString("url_720");
      videoDetail.url_1080 = jsonObject.optString("url_1080");
      videoDetail.longtime = jsonObject.optString("longtime");
      videoDetail.pic = jsonObject.optString("pic");
      videoDetail.addtime = jsonObject.optString("addtime");
      return videoDetail;
    }

    /**
     * Same field mapping as getVideoDetail, repeated inline so the flag can be set by position.
     */
    public static List<VideoDetail> getVideoDetails(JSONArray jsonArray) {
      List<VideoDetail> videoDetails = new ArrayList<VideoDetail>();
      for (int i = 0; i < jsonArray.length(); i++) {
        try {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          VideoDetail videoDetail = new VideoDetail();
          videoDetail.id = jsonObject.optInt("id");
          videoDetail.title = jsonObject.optString("title");
          videoDetail.url_sd = jsonObject.optString("url_sd");
          videoDetail.url_hd = jsonObject.optString("url_hd");
          videoDetail.url_phone = jsonObject.optString("url_phone");
          videoDetail.url_720 = jsonObject.optString("url_720");
          videoDetail.url_1080 = jsonObject.optString("url_1080");
          videoDetail.longtime = jsonObject.optString("longtime");
          videoDetail.pic = jsonObject.optString("pic");
          videoDetail.addtime = jsonObject.optString("addtime");

          // Only the entry at index 0 starts selected, so three videos give true, false, false; if
          // element 0 fails to parse, no entry is selected.
          if (i == 0) {
            videoDetail.is_click = true;
          } else {
            videoDetail.is_click = false;
          }
          videoDetails.add(videoDetail);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return videoDetails;
    }
  }
}
