/*
 * Converts chat protocol messages to and from framed byte arrays. A frame is a 16-byte header
 * followed by a type-specific body, a four-byte check code and one end byte. The header holds a
 * start byte, a four-byte len, a version byte, an eight-byte msg_no and a two-byte msg_type, and
 * len counts the body, check code and end byte. The parse*ToBytes methods write fields in order
 * into a big-endian ByteBuffer, run getMsgCheckCode over the body, then append the code and the
 * end byte. cutBytesToMsgs reads one received frame, recomputes the code and, if it matches,
 * builds a message object chosen by msg_type.
 */
package com.pelvalor.android.message;

import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.BigTypeUtils;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.MsgUnRead;
import com.pelvalor.android.protocol.TypeUtils;
import com.pelvalor.android.utilities.SimpleCrypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class MessageConversionHandler {

    /**
     * 获取校验码（四个字节）
     */
    public static int getMsgCheckCode(byte[] buffer, int buffer_len) throws IOException {

        // The check code is the XOR of the input taken as consecutive four-byte words, and the
        // last word may be shorter than four bytes. buffer_len must not exceed buffer.length, or
        // indexing throws ArrayIndexOutOfBoundsException.
        int i, len;
        byte[] tmp = new byte[4];
        byte[] dest_tmp = new byte[4];

        // Each pass folds one chunk into tmp. A short final chunk only touches its first chunk_len
        // positions, which acts like zero padding. For example, six bytes b0..b5 give tmp =
        // {b0^b4, b1^b5, b2, b3}. A buffer_len of 0 skips the loop and leaves tmp as allocated.
        for (len = 0; len < buffer_len; len += 4) {
            int chunk_len = (len + 4 > buffer_len) ? (buffer_len - len) : 4;
            for (i = 0; i < chunk_len; i++) {
                tmp[i] ^= buffer[len + i];
            }
        }
        // Host byte order decides whether the four XOR bytes are reversed before
        // TypeUtils.byteToInt converts them. On big-endian hosts dest_tmp simply refers to tmp.
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            for (i = 0; i < 4; i++) {
                dest_tmp[i] = tmp[3 - i];
            }
        } else {
            dest_tmp = tmp;
        }

        return TypeUtils.byteToInt(dest_tmp);
    }

    public static byte[] parseLoginMsgToBytes(MsgLoginSend msgLoginSend) {

        // The frame size is the fixed Constants.MSG_LOGIN_LEN, and len is written as the caller
        // set it. If the fields need more room, ByteBuffer throws BufferOverflowException. If they
        // need less, the returned array ends in unwritten zero bytes after the end byte.
        int total_len = Constants.MSG_LOGIN_LEN;
        byte[] bytes = new byte[total_len];
        ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
        buffer.put(msgLoginSend.start);
        buffer.putInt(msgLoginSend.len);
        buffer.put(msgLoginSend.version);
        buffer.putLong(msgLoginSend.msg_no);
        buffer.putShort(msgLoginSend.msg_type);
        // The login body is the login_type byte, then from_cust_id, then the encoded login_auth.
        buffer.put(msgLoginSend.login_type);
        buffer.putLong(msgLoginSend.from_cust_id);
        try {
            // If login_auth cannot be encoded, the exception is only printed. The frame then
            // continues without those bytes, so the check code and end byte sit earlier.
            buffer.put(TypeUtils.stringToByte(msgLoginSend.login_auth));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int endpositon = buffer.position();
        // The check covers only the body, from offset 16 (just past the header) up to the current
        // position. This is the same range cutBytesToMsgs verifies on receipt.
        byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 16, endpositon);
        try {
            // The computed code is also stored back into msgLoginSend as a side effect.
            msgLoginSend.check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgLoginSend.check_code);
        buffer.put(msgLoginSend.end);
        // Rewinding to 0 and reading total_len bytes copies the entire buffer into the returned
        // array.
        buffer.position(0);
        buffer.get(bytes);
        return bytes;
    }

    public static byte[] parseRecvStatusMsgToBytes(MsgRecvStatus msgRecvStatus) {

        // The receive-status frame has the fixed size Constants.MSG_RECV_STATUS_LEN, and its body
        // is from_cust_id then msg_id. len comes from the caller, and the check-code and copy
        // steps match the login writer.
        int total_len = Constants.MSG_RECV_STATUS_LEN;
        byte[] bytes = new byte[total_len];
        ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
        buffer.put(msgRecvStatus.start);
        buffer.putInt(msgRecvStatus.len);
        buffer.put(msgRecvStatus.version);
        buffer.putLong(msgRecvStatus.msg_no);
        buffer.putShort(msgRecvStatus.msg_type);
        buffer.putLong(msgRecvStatus.from_cust_id);
        buffer.putLong(msgRecvStatus.msg_id);

        int endpositon = buffer.position();
        byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 16, endpositon);
        try {
            msgRecvStatus.check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgRecvStatus.check_code);
        buffer.put(msgRecvStatus.end);
        buffer.position(0);
        buffer.get(bytes);
        return bytes;
    }

    public static byte[] parseHeatBeatMsgToBytes(MsgHeartBeat msgHeartBeat) {

        // The heartbeat body uses the same fields and order as the login body, sized by
        // Constants.MSG_HEART_BEAT_LEN. Unlike the login writer, an encoding failure here is also
        // logged.
        int total_len = Constants.MSG_HEART_BEAT_LEN;
        byte[] bytes = new byte[total_len];
        ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
        buffer.put(msgHeartBeat.start);
        buffer.putInt(msgHeartBeat.len);
        buffer.put(msgHeartBeat.version);
        buffer.putLong(msgHeartBeat.msg_no);
        buffer.putShort(msgHeartBeat.msg_type);
        buffer.put(msgHeartBeat.login_type);
        buffer.putLong(msgHeartBeat.from_cust_id);
        try {
            buffer.put(TypeUtils.stringToByte(msgHeartBeat.login_auth));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.e("parseHeatBeatMsgToBytes UnsupportedEncodingException：" + e.getMessage());
        }
        int endpositon = buffer.position();
        byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 16, endpositon);
        try {
            msgHeartBeat.check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgHeartBeat.check_code);
        buffer.put(msgHeartBeat.end);
        buffer.position(0);
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Encrypts content in place with the key from QuaviViaApplication.getAesKey(). Afterwards
     * msgTalkSend.content holds the encrypted text, so calling this twice encrypts twice. The
     * frame is sized from the fixed part plus the encoded content and @ text, and len is set here
     * rather than taken from the caller.
     */
    public static byte[] parseTalkSendMsgToBytes(MsgTalkSend msgTalkSend) {
        // content is replaced by its ciphertext before any length is measured, so content_len is
        // the encoded length of the encrypted text.
        msgTalkSend.content = SimpleCrypto.encrypt(QuaviViaApplication.getAesKey(), msgTalkSend.content);
        byte[] contentByte = null;
        byte[] atContentByte = null;
        try {
            contentByte = TypeUtils.stringToByte(msgTalkSend.content);
            msgTalkSend.content_len = contentByte.length;

            // at_length is assigned only when at_content is non-empty. Otherwise its existing
            // value sizes the frame and is written to it, so at_length must already be zero when
            // there is no @ text, since no @ bytes exist to write.
            if (!TextUtils.isEmpty(msgTalkSend.at_content)) {
                atContentByte = TypeUtils.stringToByte(msgTalkSend.at_content);
                msgTalkSend.at_length = atContentByte.length;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, 12 encoded content bytes and 3 @ bytes give a frame of
        // Constants.MSG_TALK_SEND_LEN + 15 bytes. len is that total minus the 16-byte header.
        int total_len = Constants.MSG_TALK_SEND_LEN + msgTalkSend.content_len + msgTalkSend.at_length;
        msgTalkSend.len = total_len - 16;
        byte[] bytes = new byte[total_len];
        ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
        buffer.put(msgTalkSend.start);
        buffer.putInt(msgTalkSend.len);
        buffer.put(msgTalkSend.version);
        buffer.putLong(msgTalkSend.msg_no);
        buffer.putShort(msgTalkSend.msg_type);
        // In this body chat_type comes before login_type, and login_auth precedes the expiry time,
        // timestamp and ids.
        buffer.put(msgTalkSend.chat_type);
        buffer.put(msgTalkSend.login_type);
        try {
            buffer.put(TypeUtils.stringToByte(msgTalkSend.login_auth));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgTalkSend.msg_expire_time);
        buffer.putLong(msgTalkSend.msg_time);
        buffer.putLong(msgTalkSend.chat_id);
        buffer.putLong(msgTalkSend.from_cust_id);
        buffer.putLong(msgTalkSend.to_cust_id);
        // Content and @ text are each written as a four-byte length followed by their bytes. A
        // zero at_length writes the length field with nothing after it.
        buffer.putInt(msgTalkSend.content_len);
        buffer.put(contentByte);
        buffer.putInt(msgTalkSend.at_length);
        if (msgTalkSend.at_length > 0) {
            buffer.put(atContentByte);
        }
        int endpositon1 = buffer.position();
        // The check again spans offset 16 up to the end of the @ bytes, so it covers both
        // variable-length parts.
        byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 16, endpositon1);
        try {
            msgTalkSend.check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgTalkSend.check_code);
        buffer.put(msgTalkSend.end);
        buffer.position(0);
        buffer.get(bytes);
        return bytes;
    }

    public static byte[] parseTalkSendReadMsgToBytes(MsgUnRead msgUnRead) {

        // The read-receipt frame has a fixed size, and like the talk writer it sets len here as
        // total_len minus 16. Its body order is chat_type, login_type, chat_id, from_cust_id,
        // to_cust_id, msg_id, read_num, the same layout cutBytesToMsgs reads for type 9.
        int total_len = Constants.MSG_TALK_SEND_READ_LEN;
        msgUnRead.len = total_len - 16;
        byte[] bytes = new byte[total_len];
        ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
        buffer.put(msgUnRead.start);
        buffer.putInt(msgUnRead.len);
        buffer.put(msgUnRead.version);
        buffer.putLong(msgUnRead.msg_no);
        buffer.putShort(msgUnRead.msg_type);
        buffer.put(msgUnRead.chat_type);
        buffer.put(msgUnRead.login_type);
        buffer.putLong(msgUnRead.chat_id);
        buffer.putLong(msgUnRead.from_cust_id);
        buffer.putLong(msgUnRead.to_cust_id);
        buffer.putLong(msgUnRead.msg_id);
        buffer.putInt(msgUnRead.read_num);
        int endpositon1 = buffer.position();
        byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 16, endpositon1);
        try {
            msgUnRead.check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.putInt(msgUnRead.check_code);
        buffer.put(msgUnRead.end);
        buffer.position(0);
        buffer.get(bytes);
        return bytes;
    }

    /**
     * 切割socket 返回的数据，转为对象集合
     */
    public static ArrayList<MsgBase> cutBytesToMsgs(byte[] bytes) throws IOException {

        // Only the frame starting at offset 0 is decoded, so the list holds at most one message
        // and any later bytes are ignored. The list stays empty for input under 16 bytes, an
        // out-of-range len, a check-code mismatch, an unhandled type, or a chat frame whose
        // content length fails its bound.
        ArrayList<MsgBase> msgs = new ArrayList<MsgBase>();
        if (bytes == null || bytes.length < 16) {
            return msgs;
        }

        // len occupies offsets 1 to 4. Host byte order picks BigTypeUtils or TypeUtils to read it,
        // and the same choice is repeated for the multi-byte fields below.
        byte[] length_byte = Arrays.copyOfRange(bytes, 1, 5);
        int msg_len;
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            msg_len = BigTypeUtils.bytesToInt(length_byte);
        } else {
            msg_len = TypeUtils.byteToInt(length_byte);
        }
        // A frame spans 16 + msg_len bytes. Below 5 the body length would be negative, and above
        // bytes.length - 16 the frame would run past the array. For example, msg_len 20 needs at
        // least 36 bytes: body at 16..30, check code at 31..34, end byte at 35.
        if (msg_len < 5 || msg_len > bytes.length - 16) {
            return msgs;
        }

        // The end byte is kept as received and is not compared with any expected value.
        byte end = bytes[msg_len + 15];
        byte[] check_bytes = Arrays.copyOfRange(bytes, 16, msg_len + 11);
        byte[] check = Arrays.copyOfRange(bytes, msg_len + 11, msg_len + 15);
        int checkInt;
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            checkInt = BigTypeUtils.bytesToInt(check);
        } else {
            checkInt = TypeUtils.byteToInt(check);
        }


        // A mismatch between the recomputed and received codes returns the empty list without
        // logging.
        int check_code = getMsgCheckCode(check_bytes, check_bytes.length);
        if (check_code == checkInt) {
            // msg_type sits at offsets 14 and 15, after version at 5 and msg_no at 6..13.
            byte[] type_bytes = Arrays.copyOfRange(bytes, 14, 16);
            short type;
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                type = BigTypeUtils.byteToShort(type_bytes);
            } else {
                type = TypeUtils.byteToShort(type_bytes);
            }
            byte version = bytes[5];
            // For every handled type, start is set from Constants.MSG_START_SIGN rather than read
            // from bytes[0], and check_code and end take the values read above. The login-status
            // body is login_type at 16, from_cust_id at 17..24 and status_code at 25..28.
            if (type == 2) {//登录状态返回包
                MsgLoginStatus loginStatus = new MsgLoginStatus();
                loginStatus.start = Constants.MSG_START_SIGN;
                loginStatus.len = msg_len;
                loginStatus.version = version;
                loginStatus.msg_type = type;
                loginStatus.login_type = bytes[16];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    loginStatus.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    loginStatus.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 17, 25));
                    loginStatus.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 25, 29));
                } else {
                    loginStatus.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    loginStatus.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 17, 25));
                    loginStatus.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, 25, 29));
                }
                loginStatus.check_code = checkInt;
                loginStatus.end = end;
                msgs.add(loginStatus);
            } else if (type == 5) {//聊天接受包
                MsgTalkRecv talkRecv = new MsgTalkRecv();
                talkRecv.start = Constants.MSG_START_SIGN;
                talkRecv.len = msg_len;
                talkRecv.version = version;
                talkRecv.msg_type = type;
                // The chat body is chat_type at 16, then msg_time, chat_id, from_cust_id,
                // to_cust_id and msg_id as eight-byte fields spanning 17..56, then content_len at
                // 57..60.
                talkRecv.chat_type = bytes[16];
                Logger.e("cutBytesToMsgs msgTalkRecv.chat_type" + talkRecv.chat_type);
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    talkRecv.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    talkRecv.msg_time = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 17, 25));
                    talkRecv.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 25, 33));
                    talkRecv.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 33, 41));
                    talkRecv.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 41, 49));
                    talkRecv.msg_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 49, 57));
                    talkRecv.content_len = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 57, 61));
                } else {
                    talkRecv.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    talkRecv.msg_time = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 17, 25));
                    talkRecv.chat_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 25, 33));
                    talkRecv.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 33, 41));
                    talkRecv.to_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 41, 49));
                    talkRecv.msg_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 49, 57));
                    talkRecv.content_len = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, 57, 61));
                }
                int content_len = talkRecv.content_len;
                // The fixed chat body takes 45 bytes (16..60), plus the content and one is_at
                // byte, and the body length is msg_len - 5. That is why content_len may be at most
                // msg_len - 51. For example, msg_len 61 allows 10 content bytes at 61..70 with
                // is_at at 71. A zero or out-of-range content_len adds nothing to the list.
                if (content_len > 0 && content_len <= msg_len - 51) {
                    talkRecv.content = TypeUtils.bytesToString(Arrays.copyOfRange(bytes, 61, 61 + content_len));
                    talkRecv.is_at = bytes[61 + content_len];
                    talkRecv.check_code = checkInt;
                    talkRecv.end = end;
                    msgs.add(talkRecv);
                    Logger.e("msgTalkRecv:" + talkRecv.toString());
                }
            } else if (type == 4) {//发送状态包
                MsgTalkSendStatus talkSendStatus = new MsgTalkSendStatus();
                talkSendStatus.start = Constants.MSG_START_SIGN;
                talkSendStatus.len = msg_len;
                talkSendStatus.version = version;
                talkSendStatus.msg_type = type;
                // The send-status body is chat_type at 16, login_type at 17, chat_id, from_cust_id
                // and to_cust_id over 18..41, status_code at 42..45 and msg_time at 46..53.
                talkSendStatus.chat_type = bytes[16];
                talkSendStatus.login_type = bytes[17];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    talkSendStatus.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    talkSendStatus.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 18, 26));
                    talkSendStatus.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 26, 34));
                    talkSendStatus.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 34, 42));
                    talkSendStatus.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 42, 46));
                    talkSendStatus.msg_time = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 46, 54));
                } else {
                    talkSendStatus.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    talkSendStatus.chat_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 18, 26));
                    talkSendStatus.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 26, 34));
                    talkSendStatus.to_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 34, 42));
                    talkSendStatus.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, 42, 46));
                    talkSendStatus.msg_time = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 46, 54));
                }
                talkSendStatus.check_code = checkInt;
                talkSendStatus.end = end;
                msgs.add(talkSendStatus);
            } else if (type == 7) {// 被踢下线
                MsgKicked kicked = new MsgKicked();
                kicked.start = Constants.MSG_START_SIGN;
                kicked.len = msg_len;
                kicked.version = version;
                kicked.msg_type = type;
                // Kicked frames use the same body layout as login-status frames.
                kicked.login_type = bytes[16];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    kicked.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    kicked.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 17, 25));
                    kicked.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 25, 29));
                } else {
                    kicked.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    kicked.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 17, 25));
                    kicked.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, 25, 29));
                }
                kicked.check_code = checkInt;
                kicked.end = end;
                msgs.add(kicked);
            } else if (type == 6) {//心跳包
                MsgHeartBeat heartBeat = new MsgHeartBeat();
                heartBeat.start = Constants.MSG_START_SIGN;
                heartBeat.len = msg_len;
                heartBeat.version = version;
                heartBeat.msg_type = type;
                // Only login_type and from_cust_id are decoded; any later heartbeat body bytes are
                // left unread.
                heartBeat.login_type = bytes[16];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    heartBeat.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    heartBeat.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 17, 25));
                } else {
                    heartBeat.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    heartBeat.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 17, 25));
                }
                heartBeat.check_code = checkInt;
                heartBeat.end = end;
                msgs.add(heartBeat);
            } else if (type == 9) {//聊天已读透传监听回执
                MsgUnRead msgUnRead = new MsgUnRead();
                msgUnRead.start = Constants.MSG_START_SIGN;
                msgUnRead.len = msg_len;
                msgUnRead.version = version;
                msgUnRead.msg_type = type;
                // Offsets match the order parseTalkSendReadMsgToBytes writes: chat_type 16,
                // login_type 17, chat_id 18..25, from_cust_id 26..33, to_cust_id 34..41, msg_id
                // 42..49, read_num 50..53.
                msgUnRead.chat_type = bytes[16];
                msgUnRead.login_type = bytes[17];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    msgUnRead.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 6, 14));
                    msgUnRead.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 18, 26));
                    msgUnRead.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 26, 34));
                    msgUnRead.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 34, 42));
                    msgUnRead.msg_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 42, 50));
                    msgUnRead.read_num = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 50, 54));
                } else {
                    msgUnRead.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 6, 14));
                    msgUnRead.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 18, 26));
                    msgUnRead.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 26, 34));
                    msgUnRead.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 34, 42));
                    msgUnRead.msg_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 42, 50));
                    msgUnRead.read_num = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, 50, 54));
                }
                msgUnRead.check_code = checkInt;
                msgUnRead.end = end;
                msgs.add(msgUnRead);
            }
        }
        return msgs;
    }
}
