/*
 * Builds chat-room and file-transfer requests on the shared client and drives the upload of
 * message attachments. A rich message is first announced with a message request; the msg-id in the
 * reply either goes to PicSendQueue for pictures and voice or starts the upload at once. The
 * upload splits the bytes into PACK_LEN packets, sends them all, asks for an integrity check, and
 * resends just the packets the server lists until the check succeeds, fails otherwise or times
 * out. Each outcome sets the rich message's status and, for pictures and voice, takes it off
 * PicSendQueue. File-receive acknowledgements go through DownLoadQueue instead of being sent
 * directly.
 */
package net.galvelix.eb.api;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.utils.CallBackUtils;

public class EBChatManager extends EBBaseManager implements EBChatManagerInterface {

	public EBChatManager(String addr) {
		super(addr);
	}

	/**
	 * Announces the attachment with its total size and packet length, leaving r-id and content
	 * out. pRichMsg and attach must be non-null, since attach.length and pRichMsg.getType() are
	 * read before anything is sent; the result is reported only through pRichMsg's status.
	 */
	@SuppressWarnings("serial")
	@Override
	public void send(final Long from_uid, Long sTo_uid, int iPrivate, final Long chatid, final byte[] attach, final ChatRoomRichMsg pRichMsg) {
		eb_cm_msg(from_uid, null, sTo_uid, iPrivate, chatid, EB_MSG_TYPE.EB_MSG_RICH.getValue(), pRichMsg.getType(), null, attach.length, EBConstants.PACK_LEN, new EBCallBack() {

			@Override
			public void success(Response res) {
				// The msg-id from the reply identifies the message in every later upload, check
				// and queue call, so it is stored on pRichMsg first.
				Long msg_id = CallBackUtils.getPvValue(res, "msg-id");
				pRichMsg.setMsgid(msg_id);
				// Pictures and voice wait in PicSendQueue, which is handed this manager to upload
				// them later; every other type uploads straight away.
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().addQueue(from_uid, chatid, msg_id, attach, pRichMsg, EBChatManager.this);
				} else
					eb_ds_send(from_uid, chatid, msg_id, attach, pRichMsg);
			}

			@Override
			public void failure(Response res) {
				pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}

			@Override
			public void overTime() {
				pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}
		});
	}

	// splits the data into packets of 1100 bytes, the last one holding the rest
	@SuppressLint("NewApi")
	private List<byte[]> pack_bytes(byte[] data) {
		// Worked cases for a packet length of 4: 10 bytes give [0,4), [4,8), [8,10); 8 bytes give
		// [0,4), [4,8), because the loop stops once the end reaches the length and the tail step
		// adds the last full packet; 0 bytes give an empty list.
		List<byte[]> dataList = new ArrayList<byte[]>();
		int curIndexFrom = 0, curIndexTo = EBConstants.PACK_LEN;
		while (curIndexTo < data.length) {
			dataList.add(Arrays.copyOfRange(data, curIndexFrom, curIndexTo));
			curIndexFrom = curIndexTo;
			curIndexTo = curIndexFrom + EBConstants.PACK_LEN;
		}
		// After the loop at most one slice remains, from curIndexFrom to the end; the second test
		// keeps an empty array from yielding one empty packet.
		if (curIndexTo >= data.length && curIndexFrom < data.length) {
			dataList.add(Arrays.copyOfRange(data, curIndexFrom, data.length));
		}
		return dataList;
	}

	/**
	 * dep-code, off_uid and call-id are optional and sent only when non-null; the other parameters
	 * are always added.
	 */
	@Override
	public void eb_cm_enter(int type, Long from_uid, Long dep_code, Long off_uid, Long call_id, Long chat_id, String chat_key, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_ENTER);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("type", type));
		data.addPv(new PvParam("from_uid", from_uid));
		if (dep_code != null)
			data.addPv(new PvParam("dep-code", dep_code));
		if (off_uid != null)
			data.addPv(new PvParam("off_uid", off_uid));
		if (call_id != null)
			data.addPv(new PvParam("call-id", call_id));
		data.addPv(new PvParam("chat-id", chat_id));
		data.addPv(new PvParam("chat-key", chat_key));
		clientService.send(data);
	}

	@Override
	public void eb_cm_exit(Long from_uid, Long chat_id, String chat_key, int exit_ses, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_EXIT);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("from_uid", from_uid));
		data.addPv(new PvParam("chat-id", chat_id));
		data.addPv(new PvParam("chat-key", chat_key));
		data.addPv(new PvParam("exit-ses", exit_ses));
		clientService.send(data);
	}

	/**
	 * r-id, to_uid, content, size and pack-len are sent only when non-null; private, chat-id,
	 * msg-type and sub-type are always added.
	 */
	@Override
	public void eb_cm_msg(Long from_uid, String r_id, Long to_uid, int privateFlag, Long chat_id, Integer msg_type, Integer sub_type, String content, Integer size, Integer pack_len, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_MSG);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("from_uid", from_uid));
		if (r_id != null)
			data.addPv(new PvParam("r-id", r_id));
		if (to_uid != null)
			data.addPv(new PvParam("to_uid", to_uid));
		data.addPv(new PvParam("private", privateFlag));
		data.addPv(new PvParam("chat-id", chat_id));
		data.addPv(new PvParam("msg-type", msg_type));
		data.addPv(new PvParam("sub-type", sub_type));
		if (content != null)
			data.addPv(new PvParam("content", content));
		if (size != null)
			data.addPv(new PvParam("size", size));
		if (pack_len != null)
			data.addPv(new PvParam("pack-len", pack_len));
		clientService.send(data);
	}

	@Override
	public void eb_cm_mack(Long from_uid, Long chat_id, Long r_id, Long msg_id, Integer ack_Type, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_MACK);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("from_uid", from_uid));
		data.addPv(new PvParam("chat-id", chat_id));
		if (r_id != null)
			data.addPv(new PvParam("r-id", r_id));
		if (msg_id != null)
			data.addPv(new PvParam("msg-id", msg_id));
		data.addPv(new PvParam("ack-type", ack_Type));
		// A file-receive acknowledgement is not sent here: DownLoadQueue keeps it, keyed by its
		// r-id or else its msg-id, and its worker sends it through this client once fewer than
		// five downloads are in progress; with neither id the queue drops it.
		if (ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE == ack_Type) {
			DownLoadQueue.getInstance().addQueue(data, clientService);
		} else {
			// Any other acknowledgement carrying a msg-id first ends the matching in-progress
			// download in DownLoadQueue, freeing a slot, and is then sent at once.
			if (msg_id != null)
				DownLoadQueue.getInstance().removeQueue(msg_id);
			clientService.send(data);
		}

	}

	/**
	 * One resend round: sends the rebuilt packets in datas, skipping null entries, then checks
	 * again with the same handling as eb_ds_send, so each NEED_RESEND reply starts another round
	 * on only the newly listed packets. attachList and attach are passed along so every round can
	 * rebuild slices and report the full size.
	 */
	@SuppressWarnings("serial")
	private void eb_ds_sendAndCheck(final Long from_uid, final Long chat_id, final Long msg_id, Map<String, SendData> datas, final List<byte[]> attachList, final byte[] attach, final ChatRoomRichMsg pRichMsg) {
		for (SendData data : datas.values()) {
			if (data != null)
				clientService.send(data);
		}
		eb_ds_check(from_uid, chat_id, msg_id, new EBCallBack() {

			@Override
			public void success(Response res) {
				pRichMsg.setStatus(EBConstants.SEND_STATUS_OK);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}

			@Override
			public void failure(Response res) {
				if (res.getCode() == EB_STATE_CODE.EB_STATE_NEED_RESEND.getValue()) {
					// Same rebuild as in eb_ds_send's failure branch, applied to the indexes
					// listed in this newer reply.
					String is = CallBackUtils.getPvValue(res, "is");
					String[] indexs = is.split(",");
					// Keyed by the index text, so an index repeated in the list is rebuilt and
					// sent once.
					Map<String, SendData> newdatas = new HashMap<String, SendData>();
					for (String indexStr : indexs) {
						byte[] at = attachList.get(Integer.valueOf(indexStr));
						SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
						data.addPv(new PvParam("from_uid", from_uid));
						data.addPv(new PvParam("chat-id", chat_id));
						data.addPv(new PvParam("msg-id", msg_id));
						data.setFile(new AtFile("", attach.length, at.length, Integer.valueOf(indexStr) * EBConstants.PACK_LEN, at));
						newdatas.put(indexStr, data);
					}
					eb_ds_sendAndCheck(from_uid, chat_id, msg_id, newdatas, attachList, attach, pRichMsg);
				} else {
					pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
					if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
						PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
					}
				}
			}

			@Override
			public void overTime() {
				pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}
		});
	}

	@SuppressWarnings("serial")
	@Override
	public void eb_ds_send(final Long from_uid, final Long chat_id, final Long msg_id, final byte[] attach, final ChatRoomRichMsg pRichMsg) {
		// Every packet is sent before the check, and none gets a callback, so the outcome comes
		// only from the eb_ds_check reply.
		final List<byte[]> attachList = pack_bytes(attach);
		int index = 0;
		for (int i = 0; i < attachList.size(); i++) {
			SendData data;
			byte[] at = attachList.get(i);
			if (i == 0)
				data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
			else
				data = clientService.getDefaultSendDataNackUnresponse(EB_CALL_SIGN.EB_SIGN_DS_SEND);

			data.addPv(new PvParam("from_uid", from_uid));
			data.addPv(new PvParam("chat-id", chat_id));
			data.addPv(new PvParam("msg-id", msg_id));
			// AtFile gets the total size, this packet's length and its byte offset; index sums the
			// earlier packet lengths, so with a packet length of 4 and 10 bytes the offsets are 0,
			// 4 and 8.
			data.setFile(new AtFile("", attach.length, at.length, index, at));
			index += at.length;
			clientService.send(data);
		}
		eb_ds_check(from_uid, chat_id, msg_id, new EBCallBack() {

			@Override
			public void success(Response res) {
				// A successful check marks the message sent and, for pictures and voice, releases
				// its PicSendQueue entry.
				pRichMsg.setStatus(EBConstants.SEND_STATUS_OK);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}

			@Override
			public void failure(Response res) {
				// Other failure codes mark the message failed, as a timeout does.
				if (res.getCode() == EB_STATE_CODE.EB_STATE_NEED_RESEND.getValue()) {
					// is lists zero-based packet indexes separated by commas, e.g. "0,3"; each
					// index picks its slice from attachList, and its offset is index * PACK_LEN,
					// here 0 and 3 * PACK_LEN, which matches the running offsets of the first pass
					// because every packet but the last is full.
					String is = CallBackUtils.getPvValue(res, "is");
					String[] indexs = is.split(",");
					Map<String, SendData> newdatas = new HashMap<String, SendData>();
					for (String indexStr : indexs) {
						byte[] at = attachList.get(Integer.valueOf(indexStr));
						// Resent packets are all built with getDefaultSendData, whereas on the
						// first pass only packet 0 is.
						SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
						data.addPv(new PvParam("from_uid", from_uid));
						data.addPv(new PvParam("chat-id", chat_id));
						data.addPv(new PvParam("msg-id", msg_id));
						data.setFile(new AtFile("", attach.length, at.length, Integer.valueOf(indexStr) * EBConstants.PACK_LEN, at));
						newdatas.put(indexStr, data);
					}
					eb_ds_sendAndCheck(from_uid, chat_id, msg_id, newdatas, attachList, attach, pRichMsg);
				} else {
					pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
					if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
						PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
					}
				}
			}

			@Override
			public void overTime() {
				// A timed-out check ends the transfer: no packets are resent and the message is
				// marked failed.
				pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
				if (pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_PIC || pRichMsg.getType() == ChatRoomRichMsg.CHATROOMRICHMSG_TYPE_VOICE) {
					PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
				}
			}
		});
	}

	/**
	 * Asks the server to verify the upload for msg-id; on a NEED_RESEND failure, eb_ds_send and
	 * eb_ds_sendAndCheck read the reply's is parameter to choose which packets to resend.
	 */
	@Override
	public void eb_ds_check(Long from_uid, Long chat_id, Long msg_id, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_CHECK);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("from_uid", from_uid));
		data.addPv(new PvParam("chat-id", chat_id));
		data.addPv(new PvParam("msg-id", msg_id));
		clientService.send(data);
	}

	/**
	 * The is list is added only when non-null; the other parameters are always sent.
	 */
	@Override
	public void eb_ds_ack(Long from_uid, Long chat_id, Long msg_id, Integer ack_Type, String is, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_ACK);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("from_uid", from_uid));
		data.addPv(new PvParam("chat-id", chat_id));
		data.addPv(new PvParam("msg-id", msg_id));
		data.addPv(new PvParam("ack-type", ack_Type));
		if (is != null)
			data.addPv(new PvParam("is", is));
		clientService.send(data);
	}

}
