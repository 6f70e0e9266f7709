/*
 * Handles chat-manager pushes: leaving a chat, message headers, acknowledgements and data packets.
 * sign_fcm_msg registers a FileCache for each message id in the shared temp cache. sign_fds_send
 * passes each data packet to fds_send, and buffers packets that arrive before their header until
 * sign_fcm_msg replays them. fds_send either writes file chunks to a temp file through
 * FileWriteThread or gathers message data in memory. When a message is complete, it builds or
 * updates the chat message, posts it to the cache handler and acknowledges it to the chat server.
 * sign_fcm_mack maps acknowledgement types to chat message statuses, stores them in the database
 * and posts them.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import com.misavia.utils.AbDateUtil;
import com.misavia.utils.FileUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import net.galvelix.eb.api.runnable.ThreadPool;
import net.galvelix.eb.callback.EBChatManagerSignCallBack;
import net.galvelix.service.EbClientService;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.FileCache;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.UserMessage;
import net.galvelix.service.localdatabase.DbDao;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;

import org.apache.commons.lang3.StringUtils;

public class ChatManagerSignCallBack implements EBChatManagerSignCallBack {

	@Override
	public void sign_fcm_enter(final Response res) {
	}

	@Override
	public void sign_fcm_exit(final Response res) {
		// Once this call is removed, later file headers for the chat create no chat message, and
		// completed in-memory messages for it are dropped in fds_send.
		Long chat_id = (Long) CallBackUtils.getPvValue(res, "chat-id");
		EbCache.getInstance().getChatCache().removeCallByChatid(chat_id);
	}

	@Override
	public void sign_fcm_msg(final Response res) {
		UserMessage message = EntityUtils.getObject(res, UserMessage.class);
		Map<Long, FileCache> msgdatas = EbCache.getInstance().getTempCache().getMsgdatas();
		Vector<Long> msgIds = EbCache.getInstance().getTempCache().getMsgIds();
		// 跳过已经接收过的消息
		synchronized (msgIds) {
			if (msgIds.contains(message.getMsg_id())) {
				return;
			}
			// The id is added under the same lock as the check, so two deliveries of one header
			// cannot both pass.
			msgIds.add(message.getMsg_id());
		}
		// A FileCache is made for every message, file or not; only file messages get a file name
		// below, and that name is what sends their data to disk in fds_send.
		FileCache fileCache = new FileCache(message.getMsg_id(), message.getChat_id(), message.getSize(),
				message.getPack_len());
		fileCache.setMsg_time(message.getMsg_time());
		if (EB_MSG_TYPE.EB_MSG_FILE.getValue() == message.getMsg_type()) {
			DynamicNews news = new DynamicNews(message.getMsg_id(), message.getFrom_uid());
			String name = EbCache.getInstance().getSysDataCache().getName(message.getFrom_uid());

			CallInfo call = EbCache.getInstance().getChatCache().getCallFromChatId(message.getChat_id());
			long nowTime = System.currentTimeMillis();
			// With no call cached for the chat, no news or chat message is created, but the file
			// data is still received.
			if (call != null) {
				news.init(name, "收到文件\"" + message.getContent() + "(" + FileUtils.formatFileSize(message.getSize())
						+ ")\",请处理！", System.currentTimeMillis(), 0, call.getCardInfo());
				news.noRead();
				EbCache.getInstance().getSysDataCache().addDynamicNews(news);

				Long to = UserCenter.getInstance().getUserid();
				// 处理自己发送的文件消息
				if ((message.getFrom_uid() - UserCenter.getInstance().getUser().getUid()) == 0) {
					to = call.getCallTo();
				}

                ChatRoomRichMsg msg = new ChatRoomRichMsg(message.getMsg_id(), message.getChat_id(),
                         message.getFrom_uid(), to, call.getCardInfo());
				String newFileName = FileUtils.increaseExistFileName(FileCacheUtils.getFilePath(), baseFileName(message.getContent()));
				msg.setText(newFileName + "(" + FileUtils.formatFileSize(message.getSize()) + ")");
				msg.setType(111);
				if (message.getOff_chat() == 1) {
					msg.setStatus(41);
					msg.setRes_cm_appname(message.getRes_cm_appname());
					msg.setRes_cm_server(message.getRes_cm_server());
					msg.setRes_id(message.getRes_id());
				} else {
					msg.setStatus(4);
				}
				EbCache.getInstance().getChatCache().addChatMsgs(message.getFrom_uid(), msg);
				Message m = new Message();
				m.what = 6;
				m.obj = msg;
				EbCache.getInstance().getHandler().sendMessage(m);
			}
			// File messages always land in the cache file path, under a name derived from the base
			// name of the content.
			fileCache.setFilePath(FileCacheUtils.getFilePath());
			fileCache.setFileName(FileUtils.increaseExistFileName(fileCache.getFilePath(), baseFileName(message.getContent())));
		}
		fileCache.setSub_type(message.getSub_type());
		// Registering only after the duplicate check means a repeated header never replaces a
		// FileCache that is already receiving data.
		msgdatas.put(message.getMsg_id(), fileCache);
		Vector<Response> fd_send_temp = EbCache.getInstance().getTempCache().getFd_send_temp();
		// Replays this message's data packets that arrived before its header, then drops them;
		// packets of other messages wait for their own header. The Vector is locked so no new
		// packet is added mid-replay.
		synchronized (fd_send_temp) {
			if (fd_send_temp.size() != 0) {
				// The loop walks a copy, so removing matched responses from the Vector does not
				// disturb the iteration.
				for (Response r : new ArrayList<Response>(fd_send_temp)) {
					UserMessage m = EntityUtils.getObject(r, UserMessage.class);
					if (message.getMsg_id().equals(m.getMsg_id())) {
						fds_send(msgdatas, m, fileCache, r);
						fd_send_temp.remove(r);
					}
				}
			}
		}
	}

	@Override
	public void sign_fcm_mack(final Response res) {
		// Unboxing to int throws a NullPointerException if the "ack-type" value is null.
		int ack_type = (Integer) CallBackUtils.getPvValue(res, "ack-type");
		Long msg_id = (Long) CallBackUtils.getPvValue(res, "msg-id");
		Long from_uid = (Long) CallBackUtils.getPvValue(res, "from_uid");
		Long chat_id = (Long) CallBackUtils.getPvValue(res, "chat-id");
		ChatRoomRichMsg msg = EbCache.getInstance().getChatCache().getChatMsgById(msg_id);
		int num = 0;
		// Waits one second between lookups and returns after the eleventh wait, so the ack is
		// dropped if the message does not appear in the chat cache within about ten seconds.
		do {
			if (msg == null) {
				num++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg = EbCache.getInstance().getChatCache().getChatMsgById(msg_id);
				if (num > 10) {
					LogUtils.e("会话缓存已经被清空！");
					return;
				}
			} else {
				break;
			}
		} while (true);
		// A missing chat id is filled from the acknowledgement and the whole message is saved
		// before any status change.
		if (msg.getChatid() == null) {
			msg.setChatid(chat_id);
			DbDao.getInstance().saveOrUpdateChatMsg(msg);
		}
		// OK, failure and receive-file acks change only file messages (type 111); for other types
		// nothing is stored or posted.
		if (ack_type == ApiConstants.CM_MARK_ACK_TYPE_OK) {
			if (msg.getType() == 111) {
				LogUtils.e("文件已经接收");
				msg.setStatus(11);
				DbDao.getInstance().updateChatMsgStatus(msg_id, 11);
				Message m = EbCache.getInstance().getHandler().obtainMessage();
				m.what = 24;
				m.obj = msg;
				EbCache.getInstance().getHandler().sendMessage(m);
			}
		} else if (ack_type == ApiConstants.CM_MARK_ACK_TYPE_FAILURE) {
			if (msg.getType() == 111) {
				LogUtils.e("文件接收失败");
				msg.setStatus(12);
				msg.setErrMsg("文件接收失败");
				DbDao.getInstance().updateChatMsgStatus(msg_id, 12);
				Message m = EbCache.getInstance().getHandler().obtainMessage();
				m.what = 24;
				m.obj = msg;
				EbCache.getInstance().getHandler().sendMessage(m);
			}
		} else if (ack_type == ApiConstants.CM_MARK_ACK_TYPE_CANCEL) {
			LogUtils.e("文件接收或发送被取消");
			// A cancel applies to every message type: statuses 9 and 10 become 13, statuses 4, 5
			// and 41 become 8, any other status is kept, and the message is posted as code 24 in
			// every case.
			if (msg.getStatus() == 10 || msg.getStatus() == 9) {
				msg.setStatus(13);
				DbDao.getInstance().updateChatMsgStatus(msg_id, 13);
			} else if (msg.getStatus() == 5 || msg.getStatus() == 41 || msg.getStatus() == 4) {
				msg.setStatus(8);
				DbDao.getInstance().updateChatMsgStatus(msg_id, 8);
			}
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 24;
			m.obj = msg;
			EbCache.getInstance().getHandler().sendMessage(m);

		} else if (ack_type == ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE) {
			if (msg.getType() == 111) {
				LogUtils.e("开始接收发送的文件");
				msg.setStatus(10);
				DbDao.getInstance().updateChatMsgStatus(msg_id, 10);
				Message m = EbCache.getInstance().getHandler().obtainMessage();
				m.what = 24;
				m.obj = msg;
				EbCache.getInstance().getHandler().sendMessage(m);
			}
		}
	}

	/**
	 * Keeps the text after the last '/' or '\', e.g. "docs/a\b.txt" gives "b.txt"; with neither
	 * separator, lastIndexOf gives -1 and the whole string is kept.
	 */
	private static String baseFileName(String content) {
		if (content == null) {
			return null;
		}
		String name = content.substring(Math.max(content.lastIndexOf('/'), content.lastIndexOf('\\')) + 1);
		// Each dot of a bare "." or ".." becomes an underscore, e.g. ".." gives "__".
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	/**
	 * Callers hold the fd_send_temp lock, so packets are handled one at a time, including disk
	 * writes.
	 */
	private void fds_send(final Map<Long, FileCache> msgdatas, final UserMessage message, FileCache fileCache,
			final Response res) {
		if (res.getFile() != null) {
			// Packets whose total length differs from the header's size are ignored without
			// notice; e.g. for a 2048-byte message, a packet stating 1024 is dropped.
			if ((fileCache.getTotalSize() - (res.getFile().getTotalLength())) == 0) {
				fileCache.setCurReceiveTime(System.currentTimeMillis());// 记录最后一次接收数据的时间
				// A zero start time marks the first accepted packet, so the ReplenishDataThread is
				// started once per FileCache.
				if (fileCache.getStartTime() == 0) {
					fileCache.setStartTime(System.currentTimeMillis());
					ThreadPool.getAckthreadPool().execute(
							new ReplenishDataThread(message.getChat_id(), message.getMsg_id(), message.getFrom_uid(), fileCache));
				}
				String fileName = fileCache.getFileName();
				// A file name marks a file transfer: bytes go to disk through FileWriteThread, which
				// then records only the offset in the cache, with an empty array.
				if (fileName != null) {
					fileCache.updateCurSize(res.getFile().getCurrentLength());
					// run() is called directly, so the chunk is written on this thread before
					// progress is posted as code 19.
					new FileWriteThread(res.getFile().getOrderLength(), res.getFile().getFileBytes(), fileCache).run();
					Message m = EbCache.getInstance().getHandler().obtainMessage();
					m.what = 19;
					m.obj = fileCache;
					EbCache.getInstance().getHandler().sendMessage(m);
					if (fileCache.checkFinish()) {
						ChatInfo chatInfo = EbCache.getInstance().getChatCache().getChatInfoFromChatId(message.getChat_id());
						String cm_server = null;
						if (chatInfo != null) {
							cm_server = chatInfo.getCm_server();
						}
						// The server comes from the chat info first and falls back to the one
						// stored on the FileCache.
						if (cm_server == null && fileCache.getCmServer() != null) {
							cm_server = fileCache.getCmServer();
						}
						// Returning here happens before the id is recorded as finished, so the
						// FileCache stays in msgdatas.
						if (cm_server == null) {
							LogUtils.d("cm_server无法获取！");
							return;
						}
						Vector<Long> msgIds = EbCache.getInstance().getTempCache().getMsgFinishIds();
						// 跳过已经处理完成的消息
						synchronized (msgIds) {
							if (msgIds.contains(message.getMsg_id())) {
								return;
							}
							msgIds.add(message.getMsg_id());
						}
						// After removal, any late packet for this id finds no FileCache and is
						// buffered in fd_send_temp by sign_fds_send.
						msgdatas.remove(message.getMsg_id());
						ChatRoomRichMsg msg = EbCache.getInstance().getChatCache().getChatMsg(fileCache.getMsgId(), message.getFrom_uid());
						// No chat message was added when the file came with no call cached; the
						// completion is still acknowledged.
						if (msg != null) {
							msg.setStatus(6);
							DbDao.getInstance().updateChatMsgStatus(fileCache.getMsgId(), 6);
							Message m1 = EbCache.getInstance().getHandler().obtainMessage();
							m1.what = 24;
							m1.obj = msg;
							EbCache.getInstance().getHandler().sendMessage(m1);
						}
						// The OK acknowledgement is sent with this user's uid to the chat manager
						// for the resolved server.
						EbClientService
								.getInstance()
								.getEbServiceCache()
								.getEBChatManager(cm_server)
								.eb_cm_mack(EbCache.getInstance().getSysDataCache().getUser().getUid(), message.getChat_id(), null,
										message.getMsg_id(), ApiConstants.CM_MARK_ACK_TYPE_OK, null);
						return;
					}
				} else {// 业务数据包
					// Without a file name, the packet's bytes are kept in memory at their offset
					// until the message is complete.
					fileCache.addFileData(res.getFile().getOrderLength(), res.getFile().getFileBytes());
					if (fileCache.checkFinish()) {
						ChatInfo chatInfo = EbCache.getInstance().getChatCache().getChatInfoFromChatId(message.getChat_id());
						String cm_server = null;
						if (chatInfo != null) {
							cm_server = chatInfo.getCm_server();
						}
						if (cm_server == null && fileCache.getCmServer() != null) {
							cm_server = fileCache.getCmServer();
						}
						if (cm_server == null) {
							LogUtils.d("cm_server无法获取！");
							return;
						}
						Vector<Long> msgIds = EbCache.getInstance().getTempCache().getMsgFinishIds();
						// 跳过已经处理完成的消息
						synchronized (msgIds) {
							if (msgIds.contains(message.getMsg_id())) {
								return;
							}
							msgIds.add(message.getMsg_id());
						}
						// The id is already marked finished at this point, so a missing call ends
						// handling of this message for good.
						CallInfo call = EbCache.getInstance().getChatCache().getCallFromChatId(message.getChat_id());
						if (call == null) {
							LogUtils.e("发送消息时，缓存中没有呼叫信息，请重新呼叫，或者检查缓存是否被清空！");
							return;
						}
						Long sender = message.getFrom_uid();
						Long to = UserCenter.getInstance().getUserid();
						// 处理自己发送的文件消息
						if ((message.getFrom_uid() - UserCenter.getInstance().getUser().getUid()) == 0) {
							to = call.getCallTo();
						}
						ChatRoomRichMsg msg = new ChatRoomRichMsg(message.getMsg_id(), message.getChat_id(), sender, to,
								call.getCardInfo());
						// Status -1 is set on every message assembled here, before its contents
						// are parsed from the gathered data.
						msg.setStatus(-1);
						msg.setType(fileCache.getSub_type());
						msg.initContents(fileCache.getData());
						// The header's time string is parsed in the YMDHMS format; a blank one
						// falls back to the current time.
						if (StringUtils.isNotBlank(fileCache.getMsg_time())) {
							msg.setMsgTime(AbDateUtil.getDateByFormat(fileCache.getMsg_time(), AbDateUtil.dateFormatYMDHMS).getTime());
						} else {
							msg.setMsgTime(System.currentTimeMillis());
						}
						// A positive department code makes this a group message (chat type 1)
						// stored under the department code; otherwise it is a one-to-one message.
						if (call != null && call.getDep_code() != null && call.getDep_code().longValue() > 0) {
							msg.setToUid(call.getDep_code());
							msg.setChatType(1);
							GroupInfo gi = EbCache.getInstance().getSysDataCache().getGroupInfo(call.getDep_code());
							// Falls back to the code's digits, e.g. code 1001 gives "1001" when no
							// group info is cached.
							String depName = call.getDep_code() + "";
							if (gi != null) {
								depName = gi.getDep_name();
							}
							DynamicNews news = new DynamicNews(message.getMsg_id(), call.getDep_code());
							String name = EbCache.getInstance().getSysDataCache().getName(msg.getSender());
							news.init(depName, name + ":" + msg.getTipHtml(), name + ":" + msg.getTipText(), msg.getMsgTime(), 1);
							news.noRead();
							msg.setSendName(name);
							msg.setDepName(depName);
							MemberInfo member = EbCache.getInstance().getSysDataCache().getMember(msg.getSender(), call.getDep_code());
							if (member != null) {
								msg.setHid(member.getH_r_id());
								msg.setHhs(member.getH_cm_httpserver());
							}
							msg.setDepCode(call.getDep_code());
							EbCache.getInstance().getSysDataCache().addDynamicNews(news);
							EbCache.getInstance().getChatCache().addChatMsgs(call.getDep_code(), msg);
						} else {
							msg.setChatType(0);
							// A message this user sent is stored under the peer's id, so it
							// appears in the conversation with that peer.
							Long newSender = sender;
							if ((message.getFrom_uid() - UserCenter.getInstance().getUser().getUid()) == 0) {
								newSender = to;
								msg.setSender(message.getFrom_uid());
								msg.setToUid(to);
							}
							DynamicNews news = new DynamicNews(message.getMsg_id(), newSender);
							msg.setSendName(call.getCardInfo().getNa());
							news.init(call.getCardInfo().getNa(), msg.getTipHtml(), msg.getTipText(), msg.getMsgTime(), 0, call.getCardInfo());
							// Only messages from other users are marked unread.
							if (message.getFrom_uid() - UserCenter.getInstance().getUser().getUid() != 0) {
								news.noRead();
							}
							EbCache.getInstance().getChatCache().addChatMsgs(newSender, msg);
							EbCache.getInstance().getSysDataCache().addDynamicNews(news);
						}
						msgdatas.remove(message.getMsg_id());
						Message m = new Message();
						m.what = 6;
						m.obj = msg;
						EbCache.getInstance().getHandler().sendMessage(m);
						EbClientService
								.getInstance()
								.getEbServiceCache()
								.getEBChatManager(cm_server)
								.eb_cm_mack(EbCache.getInstance().getSysDataCache().getUser().getUid(), message.getChat_id(), null,
										message.getMsg_id(), ApiConstants.CM_MARK_ACK_TYPE_OK, null);
						return;
					}
				}
			}
		}
	}

	/**
	 * Writes one chunk at its offset in the temp file, appends that offset to an ".index" file
	 * beside it and records it in the cache once written.
	 */
	class FileWriteThread implements Runnable {

		/**
		 * Byte offset in the temp file where this chunk starts; it is also the key recorded in the
		 * index file and the cache.
		 */
		private long skip;
		/**
		 * Chunk bytes, written once and not kept in the cache.
		 */
		private byte[] content;
		private FileCache fileCache;

		public FileWriteThread(long skip, byte[] content, FileCache fileCache) {
			this.skip = skip;
			this.content = content;
			this.fileCache = fileCache;
		}

		@Override
		public void run() {
			RandomAccessFile raf = null;
			FileWriter raftemp = null;
			try {
				// Mode "rws" makes each write reach the storage device, together with the file's
				// metadata, before the call returns.
				raf = new RandomAccessFile(fileCache.getTempFilePathName(), "rws");
				raftemp = new FileWriter(fileCache.getTempFilePathName() + ".index", true);
				raf.seek(skip);
				raf.write(content);
				// One line per written chunk, e.g. "4096 |" for a chunk at offset 4096.
				raftemp.write(skip + " |" + "\n");
				// Reached only if both writes succeeded; the empty array records the offset for
				// completion tracking without holding the bytes.
				fileCache.addFileData(skip, new byte[0]);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (raftemp != null) {
						raftemp.close();
					}
				} catch (Exception e) {
				}
				// Runs after both files are closed, also when the write threw; once every chunk is
				// recorded, the index is deleted and the temp file takes the final name.
				if (fileCache.checkFinish()) {
					FileUtils.delFile(fileCache.getTempFilePathName() + ".index");
					FileUtils.renameFile(fileCache.getTempFilePathName(), fileCache.getFilePathName());
				}
			}
		}
	}

	@Override
	public void sign_fds_send(final Response res) {
		Map<Long, FileCache> msgdatas = EbCache.getInstance().getTempCache().getMsgdatas();
		// 文件数据
		UserMessage message = EntityUtils.getObject(res, UserMessage.class);
		FileCache fileCache = null;
		// Data can come before its message header; it is buffered in fd_send_temp until
		// sign_fcm_msg registers the FileCache. The lookup and the buffering hold the lock
		// sign_fcm_msg replays under, so a packet is never buffered after its header has replayed
		// the buffer.
		Vector<Response> fd_send_temp = EbCache.getInstance().getTempCache().getFd_send_temp();
		synchronized (fd_send_temp) {
			// A packet without a msg id is buffered and never matches a header's id during replay.
			if (message.getMsg_id() != null) {
				fileCache = msgdatas.get(message.getMsg_id());
			}
			if (fileCache == null) {
				fd_send_temp.add(res);
			} else {
				// Runs while holding the lock, so a header's replay and new packets never
				// interleave.
				fds_send(msgdatas, message, fileCache, res);
			}
		}
	}
}
