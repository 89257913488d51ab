/*
 * Builds a read-receipt frame, type 9, with a MessageUtils subclass and MessageConversionHandler,
 * then feeds its bytes to MessageHandle.cutAcceptMsg as the socket would. Messages that come
 * through are collected by the listener's RecvMsg. setUp sets the customer id, the AES key and the
 * token that framing depends on, then builds the utils and the handle used by every test. The
 * tests cover the XOR check code, a frame split over two reads, part of a second frame after a
 * whole one, junk bytes before a frame, and a corrupted frame.
 */
package com.pelvalor.android.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.MsgUnRead;
import com.pelvalor.android.protocol.QyxMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A chat frame (a read receipt, type 9) built by MessageUtils and MessageConversionHandler is
 * read back through MessageHandle.cutAcceptMsg, the way the socket hands over each read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = QuaviViaApplication.class)
public class ChatFrameTest {

	/** Unsigned above 2^63: travels as a negative long and must come back unchanged. */
	private static final String MSG_NO = "18446744073709551000";

	/**
	 * Filled by RecvMsg and emptied only because JUnit makes a new instance for each test.
	 */
	private final List<QyxMsg> received = new ArrayList<QyxMsg>();
	private MessageUtils messageUtils;
	private MessageHandle handle;

	/**
	 * Only RecvMsg records anything; the other callbacks are not needed by these frames.
	 */
	private final IReceivedMsgListener listener = new IReceivedMsgListener() {
		@Override
		public void HeartBaetMsg() {
		}

		@Override
		public void LoginStatusMsg(int status_code) {
		}

		@Override
		public void KickMsg(QyxMsg message) {
		}

		@Override
		public void SendStatusMsg(MsgTalkSendStatus talkSendStatus) {
		}

		@Override
		public void RecvMsg(QyxMsg message, boolean is_online_msg, boolean is_new_group_msg) {
			received.add(message);
		}
	};

	@Before
	public void setUp() {
		// Customer 5 is the frame's receiver, set in both the application and the push service's
		// shared data before any frame is built.
		QuaviViaApplication.setCustId("5");
		QuaviViaApplication.setAesKey("1234567890123456");
		PushServiceShareData.getInstance().setCustId("5");
		PushServiceShareData.getInstance().setToken("0123456789abcdef0123456789abcdef");
		// The overrides mark each type to be saved and leave the JSON content hooks doing nothing,
		// since a read receipt carries no content.
		messageUtils = new MessageUtils() {
			@Override
			protected boolean isSaveToTalkMsgInfo(int type) {
				return true;
			}

			@Override
			protected boolean isSaveToSystemInfo(int type) {
				return true;
			}

			@Override
			protected QyxMsg receiveMsgContentJson(JSONObject jsonObject, QyxMsg qyxMsg) {
				return qyxMsg;
			}

			@Override
			protected JSONObject sendMsgContentJson(QyxMsg qyxMsg) {
				return null;
			}
		};
		// One handle per test keeps the bytes left over between cutAcceptMsg calls, as the split
		// tests show.
		handle = new MessageHandle(messageUtils);
	}

	private byte[] readReceiptFrame() {
		QyxMsg msg = new QyxMsg();
		msg.msg_no = MSG_NO;
		msg.msg_type = "9";
		msg.chat_type = 1;
		msg.chat_id = 7;
		msg.from_cust_id = 7;
		msg.to_cust_id = 5;
		// For type 9, QyxMsgToMsgBase gives a MsgUnRead, which the conversion handler turns into
		// frame bytes.
		return MessageConversionHandler.parseTalkSendReadMsgToBytes(
				(MsgUnRead) messageUtils.QyxMsgToMsgBase(msg, ""));
	}

	private void read(byte[] bytes) {
		handle.cutAcceptMsg(bytes.length, bytes, listener, messageUtils);
	}

	/**
	 * Fields of the frame must survive the round trip, including the message number above 2^63.
	 */
	private void assertReceivedOnce() {
		assertEquals(1, received.size());
		QyxMsg got = received.get(0);
		assertEquals(MSG_NO, got.msg_no);
		assertEquals(7, got.chat_id);
		assertEquals(7, got.from_cust_id);
		assertEquals(5, got.to_cust_id);
	}

	@Test
	public void checkCodeIsXorOfBodyWordsAndFrameIsDelivered() {
		byte[] frame = readReceiptFrame();
		// For a 60-byte frame, len is 44: bytes 16 to 54 are XORed four at a time into the check
		// code, which sits at 55 to 58, leaving byte 59 after it.
		int len = frame.length - 16;
		byte[] xor = new byte[4];
		for (int i = 16; i < len + 11; i++) {
			xor[(i - 16) % 4] ^= frame[i];
		}
		assertArrayEquals(xor, Arrays.copyOfRange(frame, len + 11, len + 15));

		read(frame);
		assertReceivedOnce();
	}

	@Test
	public void frameSplitOverTwoReadsIsReassembled() {
		byte[] frame = readReceiptFrame();
		// Twenty bytes are not a whole frame, so nothing is delivered until the rest comes.
		read(Arrays.copyOfRange(frame, 0, 20));
		assertEquals(0, received.size());
		read(Arrays.copyOfRange(frame, 20, frame.length));
		assertReceivedOnce();
	}

	@Test
	public void partOfTheNextFrameAfterAWholeOneIsKept() {
		byte[] frame = readReceiptFrame();
		// The whole frame is followed by its own first 20 bytes, which the handle must keep for
		// the next read to finish.
		byte[] both = Arrays.copyOf(frame, frame.length + 20);
		System.arraycopy(frame, 0, both, frame.length, 20);
		read(both);
		assertReceivedOnce();
		read(Arrays.copyOfRange(frame, 20, frame.length));
		assertEquals(2, received.size());
	}

	@Test
	public void bytesBeforeAFrameAreSkipped() {
		byte[] frame = readReceiptFrame();
		// Arrays.copyOf pads with zeros to frame.length + 3, and the frame is then copied after
		// the three junk bytes.
		byte[] junk = Arrays.copyOf(new byte[] {0x11, 0x22, 0x33}, frame.length + 3);
		System.arraycopy(frame, 0, junk, 3, frame.length);
		read(junk);
		assertReceivedOnce();
	}

	@Test
	public void frameWithWrongCheckCodeIsDropped() {
		byte[] bad = readReceiptFrame();
		// Flips one bit of the check code's last byte, so the XOR no longer matches.
		bad[bad.length - 2] ^= 0x01;
		read(bad);
		assertEquals(0, received.size());

		// A good frame read afterwards is still delivered, so the bad one leaves nothing behind
		// that blocks it.
		read(readReceiptFrame());
		assertReceivedOnce();
	}
}
