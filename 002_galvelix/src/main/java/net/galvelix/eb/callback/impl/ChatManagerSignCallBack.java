/*
 * Reassembles incoming chat messages that arrive as a header signal plus separate data packets,
 * keyed by message id in maps shared through EbCache's temp cache. sign_fcm_msg drops repeated
 * headers, registers a FileCache for the message, then replays any packets that sign_fds_send
 * buffered before the header came; later packets go straight to fds_send. fds_send checks each
 * packet, starts one ReplenishDataThread per message, and either writes the packet into a temp
 * file or keeps it in memory. Once every packet is present it acknowledges the message to the chat
 * server, and only when that succeeds drops the cache entry and notifies the handler.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import com.misavia.utils.FileUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.callback.EBChatManagerSignCallBack;
import net.galvelix.eb.constants.EBConstants;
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
import net.galvelix.service.entity.UserMessage;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;

public class ChatManagerSignCallBack implements EBChatManagerSignCallBack {
    /**
     * The replenish loops run in their own pool of 15 threads.
     */
    private ExecutorService ackthreadPool = Executors.newFixedThreadPool(15);
    /**
     * Writes one received packet at its offset in the temp file and records the offset once it is
     * written, then renames the file once every packet is recorded.
     */
    class FileWriteThread implements Runnable {
        /**
         * Byte offset in the temp file where content starts; the same value is the key recorded in
         * the FileCache.
         */
        private int skip;
        private byte[] content;
        private FileCache fileCache;

        public FileWriteThread(int skip, byte[] content, FileCache fileCache) {
            super();
            this.skip = skip;
            this.content = content;
            this.fileCache = fileCache;
        }

        @Override
        public void run() {
            RandomAccessFile raf = null;
            try {
                // Mode "rws" makes each write reach the storage device, content and metadata,
                // before write returns, so the bytes are on disk before their offset is recorded.
                raf = new RandomAccessFile(fileCache.getTempFilePathName(), "rws");
                // Example: a packet whose order length is 8192 lands at bytes 8192 onward,
                // whatever order the packets arrive in.
                raf.seek(skip);
                raf.write(content);
                // Recorded only when written: a failed write leaves the packet missing, to be
                // asked for again.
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
                } catch (Exception e) {
                }
                // The file is closed above before this check, so the rename sees the fully written
                // temp file; the temp name becomes the final name only when checkFinish reports
                // completion.
                if (fileCache.checkFinish()) {
                    FileUtils.renameFile(fileCache.getTempFilePathName(), fileCache.getFilePathName());
                }
            }
        }
    }

    @Override
    public void sign_fcm_enter(Response res) {

    };

    @Override
    public void sign_fcm_exit(Response res) {
        // Reads the chat-id value from the response and drops the call tied to that chat.
        Long chat_id = CallBackUtils.getPvValue(res, "chat-id");
        EbCache.getInstance().getChatCache().removeCallByChatid(chat_id);

    }

    @Override
    public void sign_fcm_msg(Response res) {
        UserMessage message = EntityUtils.getObject(res, UserMessage.class);
        Map<Long, FileCache> msgdatas = EbCache.getInstance().getTempCache().getMsgdatas();
        Vector<Long> msgIds = EbCache.getInstance().getTempCache().getMsgIds();
        // The check and the add form one step under the vector's lock, so a header delivered twice
        // for the same id is handled once; this code never removes ids, so later repeats are
        // ignored too.
        synchronized (msgIds) {
            if (msgIds.contains(message.getMsg_id())) {
                return;
            }
            msgIds.add(message.getMsg_id());
        }
        // The total size from the header is what fds_send compares each packet's total length
        // against.
        FileCache fileCache = new FileCache(message.getMsg_id(), message.getChat_id(), message.getSize(),
                message.getPack_len());
        // Only file-type messages get a target directory and name; having a name sends their
        // packets down the disk-writing path in fds_send, while the others are assembled in
        // memory.
        if (EB_MSG_TYPE.EB_MSG_FILE.getValue() == message.getMsg_type()) {
            fileCache.setFilePath(FileCacheUtils.getFilePath());
            fileCache.setFileName(baseName(message.getContent()));
        }
        fileCache.setSub_type(message.getSub_type());
        // The entry is put before the drain below, so any packet that sign_fds_send handles after
        // this put goes straight to fds_send instead of the buffer.
        msgdatas.put(message.getMsg_id(), fileCache);
        Vector<Response> fd_send_temp = EbCache.getInstance().getTempCache().getFd_send_temp();
        // This message's buffered packets are drained here, under the lock sign_fds_send buffers
        // under; packets of other messages wait for their own header.
        synchronized (fd_send_temp) {
            // Iterates over a copy so that removing matched packets from the vector does not break
            // the loop; packets for other message ids stay buffered.
            for (final Response r : new ArrayList<Response>(fd_send_temp)) {
                UserMessage m = EntityUtils.getObject(r, UserMessage.class);
                if (message.getMsg_id().equals(m.getMsg_id())) {
                    fds_send(msgdatas, m, fileCache, r);
                    fd_send_temp.remove(r);
                }
            }
        }
    }

    @Override
    public void sign_fcm_mack(Response res) {
        // Mark-ack signals are only printed; no cache is changed.
        System.out.println(res);
    }

    /**
     * Keeps just the last path element, for example "a/b/report.pdf" gives "report.pdf"; null
     * stays null, which leaves the cache without a file name.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Both callers hold the fd_send_temp lock when calling this, so packets for all messages are
     * handled one at a time.
     */
    private void fds_send(Map<Long, FileCache> msgdatas, UserMessage message, FileCache fileCache, Response res) {
        // Accepts a packet only if it carries file data whose total length matches the header
        // size; for example, with a header size of 5000, a packet reporting 5000 passes, while one
        // reporting 4096 is logged and dropped.
        if (res.getFile() != null && fileCache.getTotalSize() == res.getFile().getTotalLength()) {
            // Stamped on each accepted packet; ReplenishDataThread treats a gap of more than 250
            // ms since this time as a sign of lost packets.
            fileCache.setCurReceiveTime(System.currentTimeMillis());
            //首次收到数据时记录开始时间并启动补包线程
            if (fileCache.getStartTime() == 0) {
                // The start time is set before the thread starts, under the caller's lock, so only
                // the first packet of a message starts a replenish loop.
                fileCache.setStartTime(System.currentTimeMillis());
                ackthreadPool.execute(new ReplenishDataThread(message.getChat_id(), message.getMsg_id(),
                        message.getFrom_uid(), fileCache));
            }
            String filaName = fileCache.getFileName();
            if (filaName != null) {
                // Writes the packet now and records its offset with no bytes, so completion can be
                // tracked without holding the file in memory.
                new FileWriteThread((int) res.getFile().getOrderLength(), res.getFile().getFileBytes(), fileCache).run();
                // Posted for every packet written, carrying the FileCache, so the handler sees
                // each step of the transfer.
                Message m = EbCache.getInstance().getHandler().obtainMessage();
                m.what = EBConstants.ONRECEIVEFILEINCOMING;
                m.obj = fileCache;
                EbCache.getInstance().getHandler().sendMessage(m);
                // The completion ack is sent once all offsets are written and the file is renamed;
                // the cache entry is dropped only after the server accepts it.
                if (fileCache.checkFinish()) {
                    // The server is taken from the chat's info first, then from the value stored
                    // on the cache; the ack names this user, the chat and the message, with the OK
                    // mark type.
                    final ChatInfo chatInfo = EbCache.getInstance().getChatCache()
                            .getChatInfoFromChatId(message.getChat_id());
                    String cm_server = null;
                    if (chatInfo != null) {
                        cm_server = chatInfo.getCm_server();
                    }
                    if (cm_server == null && fileCache.getCmServer() != null) {
                        cm_server = fileCache.getCmServer();
                    }
                    EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server)
                            .eb_cm_mack(EbCache.getInstance().getSysDataCache().getUser().getUid(),
                                    message.getChat_id(), null, message.getMsg_id(), ApiConstants.CM_MARK_ACK_TYPE_OK, new EBCallBack() {

                                        @Override
                                        public void success(Response res) {
                                            // Only the success override does any work, so on
                                            // failure or timeout the entry stays in msgdatas.
                                            msgdatas.remove(message.getMsg_id());
                                            Message m = EbCache.getInstance().getHandler().obtainMessage();
                                            m.what = EBConstants.ONRECEIVEFILEFINISH;
                                            m.obj = fileCache;
                                            EbCache.getInstance().getHandler().sendMessage(m);
                                        }
                                    });
                }
            } else {
                // Bytes are kept in the cache keyed by their offset; getData later supplies them
                // to the rich message.
                fileCache.addFileData((int) res.getFile().getOrderLength(), res.getFile().getFileBytes());
                if (fileCache.checkFinish()) {
                    final ChatInfo chatInfo = EbCache.getInstance().getChatCache()
                            .getChatInfoFromChatId(message.getChat_id());
                    String cm_server = null;
                    if (chatInfo != null) {
                        cm_server = chatInfo.getCm_server();
                    }
                    if (cm_server == null && fileCache.getCmServer() != null) {
                        cm_server = fileCache.getCmServer();
                    }
                    // A missing server is only logged; the ack request is still made with a null
                    // server.
                    if (cm_server == null) {
                        LogUtils.d("cm_server无法获取！");
                    }
                    EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server)
                            .eb_cm_mack(EbCache.getInstance().getSysDataCache().getUser().getUid(),
                                    message.getChat_id(), null, message.getMsg_id(), ApiConstants.CM_MARK_ACK_TYPE_OK, new EBCallBack() {

                                        @Override
                                        public void success(Response res) {
                                            // Builds the received message from the assembled data,
                                            // with this user as receiver and the sub type taken
                                            // from the header.
                                            CallInfo call = EbCache.getInstance().getChatCache()
                                                    .getCallFromChatId(message.getChat_id());
                                            ChatRoomRichMsg msg = new ChatRoomRichMsg(message.getMsg_id(),
                                                    message.getChat_id(), message.getFrom_uid(),
                                                    UserCenter.getInstance().getUserid());
                                            msg.setType(fileCache.getSub_type());
                                            msg.initContents(fileCache.getData());
                                            // A call with a positive department code makes this a
                                            // group message, stored under that code, and if the
                                            // group is known a news line "sender: tip" is added as
                                            // unread. Otherwise it is a personal message, stored
                                            // and announced under the sender's uid.
                                            if (call != null && call.getDep_code() != null && call.getDep_code() > 0) {
                                                msg.setToUid(call.getDep_code());
                                                msg.setChatType(ChatRoomRichMsg.CHATTYPE_GROUP);
                                                EbCache.getInstance().getChatCache()
                                                        .addChatMsgs(call.getDep_code(), msg);
                                                GroupInfo gi = EbCache.getInstance().getSysDataCache()
                                                        .getGroupInfo(call.getDep_code());
                                                if (gi != null) {
                                                    DynamicNews news = new DynamicNews(gi.getDep_code());
                                                    news.init(gi.getDep_name(), EbCache.getInstance().getSysDataCache()
                                                            .getName(msg.getSender()) + ":" + msg.getTipHtml(),
                                                            msg.getMsgTime(), ChatRoomRichMsg.CHATTYPE_GROUP);
                                                    news.noRead();
                                                    EbCache.getInstance().getSysDataCache().addDynamicNews(news);
                                                }
                                            } else {
                                                msg.setChatType(ChatRoomRichMsg.CHATTYPE_PERSON);
                                                EbCache.getInstance().getChatCache()
                                                        .addChatMsgs(message.getFrom_uid(), msg);
                                                DynamicNews news = new DynamicNews(msg.getSender());
                                                news.init(
                                                        EbCache.getInstance().getSysDataCache()
                                                                .getName(msg.getSender()), msg.getTipHtml(),
                                                        msg.getMsgTime(), ChatRoomRichMsg.CHATTYPE_PERSON);
                                                news.noRead();
                                                EbCache.getInstance().getSysDataCache().addDynamicNews(news);
                                            }
                                            // The entry is removed only after the message is
                                            // stored; then the handler is told, with the rich
                                            // message as payload.
                                            msgdatas.remove(message.getMsg_id());
                                            Message m = new Message();
                                            m.what = EBConstants.ONRECEIVEUSERMESSAGE;
                                            m.obj = msg;
                                            EbCache.getInstance().getHandler().sendMessage(m);

                                        }
                                    });
                }
            }
        } else {
            LogUtils.e("接收的数据包有错误");

        }
    }

    @Override
    public void sign_fds_send(Response res) {
        Map<Long, FileCache> msgdatas = EbCache.getInstance().getTempCache().getMsgdatas();
        UserMessage message = EntityUtils.getObject(res, UserMessage.class);
        Vector<Response> fd_send_temp = EbCache.getInstance().getTempCache().getFd_send_temp();
        // Lookup and buffering share the lock that sign_fcm_msg drains under, and the header
        // registers its FileCache before taking it, so a packet that finds no entry is already
        // buffered when that drain runs and is not lost.
        synchronized (fd_send_temp) {
            FileCache fileCache = msgdatas.get(message.getMsg_id());
            if (fileCache == null) {
                fd_send_temp.add(res);
            } else {
                fds_send(msgdatas, message, fileCache, res);
            }
        }

    }

}
