/*
 * Converts chat messages between QyxMsg fields and JSON payloads whose extra keys depend on the
 * message category. serializeOffLineMsg turns a received JSON record into a QyxMsg. It reads the
 * envelope ids, decrypts the content with the application AES key and flags is_at when cust_id is
 * mentioned. It then fills fields through contentJson2Msg followed by json2QyxMsg. qyxMsg2Json
 * goes the other way, writing common fields and then the category-specific keys into an outgoing
 * object.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.SimpleCrypto;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonToQyxMsg {

    /**
     * jsonObject对象 设置各个消息类型属性
     */
    public static QyxMsg json2QyxMsg(QyxMsg mQyxMsg, JSONObject jo) {
        /* 图片消息和文件消息和语音消息需要fileid */
        if (mQyxMsg.category == 2 || mQyxMsg.category == 6 || mQyxMsg.category == 4) {
            // org.json optString returns an empty string for a missing key, so these fields are
            // overwritten even when the payload lacks them.
            mQyxMsg.file_hash = jo.optString("filehash");
            mQyxMsg.file_id = jo.optString("fileid");
        }

        if (mQyxMsg.category == 2) {
            /* 图片消息需要宽和高 */
            mQyxMsg.pic_width = jo.optString("width");
            mQyxMsg.pic_height = jo.optString("height");
        } else if (mQyxMsg.category == 4) {
            /* 语音消息需要秒数 */
            mQyxMsg.durationTime = Integer.parseInt(String.valueOf(jo.optInt("second")));
        } else if (mQyxMsg.category == 17) {
            /* 地理信息消息 */
            mQyxMsg.longitude = jo.optString("longitude");
            mQyxMsg.latitude = jo.optString("latitude");
        } else if (mQyxMsg.category == 6) {
            /* 文件信息消息 */
            mQyxMsg.file_name = jo.optString("name");
            mQyxMsg.file_size = jo.optString("size");
        } else if (mQyxMsg.category == 30) {
            /* 发送者信息 */
            mQyxMsg.from_cust_id = jo.optLong("from_cust_id");
            mQyxMsg.from_cust_name = jo.optString("from_cust_name");
        } else if (mQyxMsg.category == 31) {
            /* 名片信息消息 */
            mQyxMsg.business_crad_id = jo.optString("cust_id");
            mQyxMsg.business_crad_name = jo.optString("cust_name");
            // optInt yields 0 when crad_type is absent or not numeric.
            mQyxMsg.business_crad_type = jo.optInt("crad_type");
        } else if (mQyxMsg.category == 32) {
            /* 红包信息 */
            mQyxMsg.red_packet_id = jo.optString("packetsid");
            mQyxMsg.content = jo.optString("content");
        } else if (mQyxMsg.category == 33) {
            /* 会话信息 */
            mQyxMsg.content = jo.optString("content");
            // These keys replace the message's own chat_type, chat_id and from_cust_id with the
            // values carried in the nested session payload.
            mQyxMsg.chat_type = jo.optInt("session_type");
            mQyxMsg.chat_id = jo.optLong("session_id");
            mQyxMsg.from_cust_id = jo.optLong("from_cust_id");

        }
        // The same instance passed in is mutated and returned.
        return mQyxMsg;
    }


    /**
     * 将QyxMsg消息对象序列化成Json对象
     */
    public static JSONObject qyxMsg2Json(QyxMsg mQyxMsg, JSONObject jo) throws JSONException {
        // A caller-supplied object is extended in place, and keys already present are overwritten
        // by the puts below.
        if (jo == null) {
            jo = new JSONObject();
        }
        if (mQyxMsg != null) {
            // The category is written under "type", which is the key serializeOffLineMsg reads
            // back into category.
            jo.put("type", mQyxMsg.category);

            // org.json put with a null value removes the key, so null text fields are simply
            // absent from the output.
            jo.put("content", mQyxMsg.content);
            jo.put("from_cust_name", mQyxMsg.from_cust_name);
            jo.put("from_cust_id", mQyxMsg.from_cust_id);


                /* 如果是文本消息 就不需要发送其他字段了 */

            if (mQyxMsg.category == 17) {

                jo.put("longitude", mQyxMsg.longitude);
                jo.put("latitude", mQyxMsg.latitude);
            } else if (mQyxMsg.category == 4) {
                jo.put("second", mQyxMsg.durationTime);

            } else if (mQyxMsg.category == 6) {
                jo.put("name", mQyxMsg.file_name);
                jo.put("size", mQyxMsg.file_size);
            } else if (mQyxMsg.category == 31) {
                jo.put("cust_id", mQyxMsg.business_crad_id);
                jo.put("cust_name", mQyxMsg.business_crad_name);
                jo.put("crad_type", mQyxMsg.business_crad_type);
            } else if (mQyxMsg.category == 32) {
                jo.put("packetsid", mQyxMsg.red_packet_id);
                jo.put("content", mQyxMsg.content);
            }

            // File keys are added after the category branch, so picture, file and voice messages
            // all carry fileid and filehash, and only pictures add width and height.
            if (mQyxMsg.category == 2 || mQyxMsg.category == 6 || mQyxMsg.category == 4) {
                jo.put("fileid", mQyxMsg.file_id);
                jo.put("filehash", mQyxMsg.file_hash);
                if (mQyxMsg.category == 2) {
                    jo.put("width", mQyxMsg.pic_width);
                    jo.put("height", mQyxMsg.pic_height);
                }
            }

        }
        // With a null message, this returns the given object unchanged, or a new empty one.
        return jo;

    }

    public static QyxMsg serializeOffLineMsg(JSONObject json, MessageUtils messageUtils, String cust_id) {
        QyxMsg msg = new QyxMsg();
        // optString never returns null here, so the equals call below cannot throw on a missing
        // msg_type.
        msg.msg_type = json.optString("msg_type");
        if (msg.msg_type.equals("9")) {// 此类消息不解析消息内容
            // These conversions sit outside any try, so a missing or non-numeric envelope field
            // throws NumberFormatException out of this method.
            msg.chat_type = Integer.valueOf(json.optString("chat_type"));
            msg.from_cust_id = Long.valueOf(json.optString("from_cust_id"));
            msg.to_cust_id = Long.valueOf(json.optString("to_cust_id"));
            msg.chat_id = Long.valueOf(json.optString("chat_id"));
            msg.msg_id =   json.optString("msg_id");
            if (json.has("msg_no")) {
                msg.msg_no =   json.optString("msg_no");
            }
        } else {
            msg.chat_type = Integer.valueOf(json.optString("chat_type"));
            msg.from_cust_id = Long.valueOf(json.optString("from_cust_id"));
            msg.to_cust_id = Long.valueOf(json.optString("to_cust_id"));
            msg.chat_id = Long.valueOf(json.optString("chat_id"));
            msg.msg_time = Long.valueOf(json.optString("msg_time"));

            // The decrypted text is expected to be a JSON object holding the message body.
            msg.content_json = SimpleCrypto.decrypt(QuaviViaApplication.getAesKey(), json.optString("content"));

            try {
                // If the decrypted text does not parse, the exception is caught and content_json
                // keeps the raw decrypted text. The parse further down then fails too, leaving
                // category at its default.
                JSONObject e = new JSONObject(msg.content_json);
                e.put("is_at", 0);

                if (!e.has("intelligence_first")) {
                    e.put("intelligence_first", "0");
                }
                String pattern = ",";
                Pattern pat = Pattern.compile(pattern);
                // Splits the mention list on commas; for at_cust_id "12,34" and cust_id "34", the
                // loop sets is_at to 1.
                String[] rs = pat.split(json.optString("at_cust_id"));

                for (int i = 0; i < rs.length; i++) {
                    if (rs[i].equals(cust_id)) {
                        e.put("is_at", 1);
                    }
                }
                // Stores the body with is_at and the intelligence_first default added, so later
                // readers always find both keys.
                msg.content_json = String.valueOf(e);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            msg.msg_id = json.optString("msg_id");
            if (json.has("msg_no")) {
                msg.msg_no =   json.optString("msg_no");
            }
            try {
                JSONObject js = new JSONObject(msg.content_json);
                msg.content =   js.optString("content");

                msg.category =   js.optInt("type");
                // contentJson2Msg runs first and copies only keys that exist. json2QyxMsg then
                // overwrites the fields of the current category, using optString defaults when
                // keys are missing.
                msg = JsonToQyxMsg.contentJson2Msg(msg, js);
                msg = JsonToQyxMsg.json2QyxMsg(msg, js);
                // Categories above 10000 are finished by MessageUtils, whose returned object
                // replaces msg.
                if (msg.category > 10000) {
                    msg = messageUtils.receiveMsgContentJson(js, msg);
                }

            } catch (Exception e2) {
                // Any failure here leaves msg with only the fields set so far, and it is still
                // returned.
                e2.printStackTrace();
            }
        }

        return msg;
    }

    public static QyxMsg contentJson2Msg(QyxMsg msg, JSONObject js) {
        if (js.has("second")) {
            String str = js.optString("second");
            // A decimal duration is truncated, so "3.7" becomes Double 3.7 and then int 3. Whole
            // numbers go through optInt.
            if (str.indexOf(".") > -1) {
                double sd = Double.valueOf(str);
                msg.durationTime = (int) sd;
            } else {
                msg.durationTime = js.optInt("second");
            }
        }

        if (js.has("longitude")) {
            msg.longitude = js.optString("longitude");
        }

        if (js.has("latitude")) {
            msg.latitude = js.optString("latitude");
        }

        if (js.has("video")) {
            msg.video = js.optString("video");
        }
        if (js.has("name")) {
            msg.file_name = js.optString("name");
        }
        if (js.has("size")) {
            msg.file_size = js.optString("size");
        }
        if (js.has("filehash")) {
            msg.file_hash = js.optString("filehash");
        }
        if (js.has("fileid")) {
            msg.file_id = js.optString("fileid");
        }
        if (js.has("height")) {
            msg.pic_height = js.optString("height");
        }
        if (js.has("width")) {
            msg.pic_width = js.optString("width");
        }

        // session_id and session_type override the chat ids taken from the envelope.
        if (js.has("session_id")) {
            msg.chat_id = js.optLong("session_id");
        }

        if (js.has("session_type")) {
            msg.chat_type = js.optInt("session_type");
        }

        if (js.has("from_cust_name")) {
            msg.from_cust_name = js.optString("from_cust_name");
        }

        if (js.has("from_cust_id")) {
            msg.from_cust_id = js.optLong("from_cust_id");
        }
        // Fields whose keys are absent keep their previous values.
        return msg;
    }
}
