/*
 * A singleton front end for one-to-one and group chat, holding its state in the shared ChatCache
 * and SysDataCache. The send helpers build a ChatRoomRichMsg and hand it to sendMsg, which caches
 * it and posts a news item. If the conversation already has a ChatInfo, sendMsg sends the message
 * over it; otherwise it parks the message in the send cache and starts a call. A person call looks
 * up the callee's UM server and issues eb_c_call. A group call looks up the group's UM server and
 * calls, then enterGroupChat enters the user and chat servers and flushes the parked group
 * messages. The class also loads stored history from a per-user SQLite database, acknowledges file
 * transfers, hangs up calls and starts voice recordings.
 */
package net.galvelix.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.os.PowerManager;

import com.misavia.voice.ExtAudioRecorder;
import com.misavia.voice.RecordHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.cache.ChatCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.listener.CallUserListener;
import net.galvelix.service.listener.QueryContactListener;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

import org.apache.commons.lang.StringUtils;

/**
 * 即时通讯中心
 */
public class ChatCenter extends BasicService {

    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance.
     */
    private static ChatCenter mInstance = new ChatCenter();

    private ChatCenter() {
    }

    public static ChatCenter getInstance() {
        // Returns the same instance on every call, so all callers share the caches reached through
        // it.
        return mInstance;
    }

    /**
     * 读消息
     *
     * @param sender 发送人
     */
    public void readMsg(Long sender) {

        // Delegates to the system data cache, which keys unread state by the sender's uid.
        getSysDataCache().readMsg(sender);
    }


    /**
     * 加载群聊天缓存数据
     *
     * @param groupid 群组id
     */
    public void loadGroupChatDiscCache(Long groupid) {
        //加载当前会话内所有的消息
        Long selfuid = UserCenter.getInstance().getUserid();
        // The database is read only when the group's message vector is empty, so a conversation
        // that already holds messages is not queried again. The rows found are appended to that
        // same vector object.
        ChatCache chatCache = EbCache.getInstance().getChatCache();
        Vector<ChatRoomRichMsg> chats = chatCache.getChatMsgs(groupid);
        if (chats.size() == 0) {
            // Each logged-in user has their own database, named "misaviaDB" followed by their
            // uid, for example "misaviaDB1001".
            DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
                    EBConstants.dbName + selfuid);
            try {
                // Selects rows whose toUid is the group id and whose chat type is group, in
                // ascending msgTime, so the oldest message comes first in the vector.
                List<ChatRoomRichMsg> chatRoomRichMsglist = db.findAll(Selector.from(ChatRoomRichMsg.class)
                        .where(WhereBuilder.b("toUid", "=", groupid).and("chatType", "=", ChatRoomRichMsg.CHATTYPE_GROUP))
                        .orderBy("msgTime"));
                // A null result adds nothing and leaves the vector empty.
                if (chatRoomRichMsglist != null) {
                    chats.addAll(chatRoomRichMsglist);
                }
            } catch (DbException e) {
                // The exception is logged and swallowed, so the caller sees no error. The vector
                // stays empty, and the next call runs the query again.
                LogUtils.e("加载本地会话缓存失败！", e);
            }
        }
    }


    /**
     * 加载个人聊天缓存数据
     *
     * @param uid 用户id
     */
    public void loadPersonChatDiscCache(Long uid) {
        // Uses the logged-in uid both to pick the user's database and to match the rows on the
        // self side of the conversation.
        Long selfuid = UserCenter.getInstance().getUserid();
        ChatCache chatCache = EbCache.getInstance().getChatCache();
        Vector<ChatRoomRichMsg> chats = chatCache.getChatMsgs(uid);
        // As with groups, the disk query runs only while the cached vector for this uid is empty.
        if (chats.size() == 0) {
            DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
                    EBConstants.dbName + selfuid);
            try {
                // Matches both directions of the conversation, so replies and sent messages
                // interleave by time. For example, with self 1001 and uid 2002, the query takes
                // person rows sent by 2002 to 1001 and person rows sent by 1001 to 2002.
                List<ChatRoomRichMsg> chatRoomRichMsglist = db.findAll(Selector.from(ChatRoomRichMsg.class)
                        .where(WhereBuilder.b("sender", "=", uid).and("toUid", "=", selfuid).and("chatType", "=", ChatRoomRichMsg.CHATTYPE_PERSON))
                        .or(WhereBuilder.b("toUid", "=", uid).and("sender", "=", selfuid).and("chatType", "=", ChatRoomRichMsg.CHATTYPE_PERSON))
                        .orderBy("msgTime"));
                if (chatRoomRichMsglist != null) {
                    chats.addAll(chatRoomRichMsglist);
                }
            } catch (DbException e) {
                // Failure is only logged; the empty vector lets a later call retry.
                LogUtils.e("加载本地会话缓存失败！", e);
            }
        }
    }

    /**
     * 获取消息
     *
     * @param to 会话id
     * @return
     */
    public Vector<ChatRoomRichMsg> getChatMsgs(Long to) {
        // Reads only the in-memory cache. Callers that need stored history must call
        // loadPersonChatDiscCache or loadGroupChatDiscCache first.
        ChatCache chatCache = this.getChatCache();
        return chatCache.getChatMsgs(to);
    }

    /**
     * 发送图片
     *
     * @param sTo  接收对象
     * @param pic  图片路径
     */
    public void sendPic(Long sTo, String pic) {
        // Each send helper sets exactly one payload and a chat type. sendMsg later reads the chat
        // type to choose between the person path and the group path.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setPicPath(pic);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_PERSON);
        sendMsg(sTo, pRichMsg);
    }

    /**
     * 发送语音
     *
     * @param sTo   接收对象
     * @param voice 语音路径
     */
    public void sendVoice(Long sTo, String voice) {
        // Same as sendPic, but with a voice file path as the payload.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_PERSON);
        pRichMsg.setVoicePath(voice);
        sendMsg(sTo, pRichMsg);
    }

    /**
     * 发送文本
     *
     * @param sTo  接收对象
     * @param text 发送内容
     */
    public void sendText(Long sTo, String text) {
        // Same as sendPic, but with text as the payload.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setText(text);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_PERSON);
        sendMsg(sTo, pRichMsg);

    }

    /**
     * 发送群图片
     *
     * @param sTo  接收对象
     * @param pic  图片路径
     */
    public void sendGroupPic(Long sTo, String pic) {
        // The group chat type set here makes sendMsg pass a null recipient, or start callGroup
        // instead of callUser.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setPicPath(pic);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_GROUP);
        sendMsg(sTo, pRichMsg);
    }

    /**
     * 发送群语音
     *
     * @param sTo   接收对象
     * @param voice 语音路径
     */
    public void sendGroupVoice(Long sTo, String voice) {
        // Group variant of sendVoice.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_GROUP);
        pRichMsg.setVoicePath(voice);
        sendMsg(sTo, pRichMsg);
    }

    /**
     * 发送群文本
     *
     * @param sTo  接收对象
     * @param text 发送内容
     */
    public void sendGroupText(Long sTo, String text) {
        // Group variant of sendText.
        ChatRoomRichMsg pRichMsg = new ChatRoomRichMsg(sTo);
        pRichMsg.setText(text);
        pRichMsg.setChatType(ChatRoomRichMsg.CHATTYPE_GROUP);
        sendMsg(sTo, pRichMsg);
    }

    /**
     * 根据帐号接触系统信息
     *
     * @param account  帐号
     * @param listener 回调接口
     */
    public void queryContact(final String account, final QueryContactListener listener) {
        /**
         * 1. 读联系人缓存
         */
        Long olduid = EbCache.getInstance().getSysDataCache().getContactUid(account);
        // A cached uid answers the listener at once, with no server request. If the listener is
        // null, the cache is not consulted and the server is queried anyway, which refreshes the
        // cached uid.
        if (olduid != null && listener != null) {
            listener.onQuerySuccess(olduid);
            return;
        }
        /**
         * 2. 读取云通讯服务器数据
         */
        l_query_userUMServer(account, new EBCallBack() {
            @Override
            public void success(Response res) {
                // Stores the uid under the account so the next query for this account is answered
                // from the cache at the top of the method.
                Long uid = CallBackUtils.getPvValue(res, "uid");
                EbCache.getInstance().getSysDataCache().setContactInfoUid(account, uid);
                if (listener != null) {
                    listener.onQuerySuccess(uid);
                }
            }

            @Override
            public void failure(Response res) {
                // An offline user still counts as found, and the listener gets the uid. Unlike the
                // success path, this uid is not written to the contact cache.
                if (res.getCode() == EB_STATE_CODE.EB_STATE_USER_OFFLINE.getValue()) {
                    Long uid = CallBackUtils.getPvValue(res, "uid");
                    if (listener != null) {
                        listener.onQuerySuccess(uid);
                    }
                    return;
                }
                if (listener != null) {
                    // Any other failure code is turned into its message text for the listener.
                    listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                }
            }

            @Override
            public void overTime() {
                if (listener != null) {
                    // A timeout reports the fixed overtime message.
                    listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                }
            }

            @Override
            public void sendFailure() {
                if (listener != null) {
                    // A request that could not be sent reports the fixed send-failure message.
                    listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param sTo      接收对象
     * @param pRichMsg 消息体
     */
    private void sendMsg(Long sTo, ChatRoomRichMsg pRichMsg) {
        // The ChatInfo is read before anything else. Its presence decides whether the message goes
        // out now or waits for a call to open the conversation.
        ChatCache chatCache = getChatCache();
        ChatInfo chatInfo = chatCache.getChatInfo(sTo);
        /**
         * 构造消息
         */
        chatCache.addChatMsgs(sTo, pRichMsg);
        /**
         * 构造动态数据
         */
        DynamicNews news = new DynamicNews(sTo);
        // The news type starts as person, and only an explicit group chat type changes it, so any
        // other chat type is listed as a person item.
        int type = ChatRoomRichMsg.CHATTYPE_PERSON;
        if (pRichMsg.getChatType() == ChatRoomRichMsg.CHATTYPE_GROUP) {
            type = ChatRoomRichMsg.CHATTYPE_GROUP;
        }
        // The news item pairs the display name of sTo with the message's tip HTML and time.
        news.init(EbCache.getInstance().
                getSysDataCache().getName(sTo), pRichMsg.getTipHtml(), pRichMsg.getMsgTime(), type);
        // The news item is added before the send or call starts, so the entry appears even if
        // delivery later fails.
        EbCache.getInstance().getSysDataCache().addDynamicNews(news);
        // With no open chat, the message is parked before the call starts. If a call for sTo is
        // already recorded, callUser and callGroup do nothing more, and the message waits in the
        // send cache for that call.
        if (chatInfo == null) {
            chatCache.addSendChatMsgsCache(sTo, pRichMsg);
            //会话未开启，先缓存消息并发起呼叫
            if (pRichMsg.getChatType() == ChatRoomRichMsg.CHATTYPE_PERSON) {
                callUser(sTo, pRichMsg);
            } else {
                callGroup(sTo, pRichMsg);
            }
        } else {
            //发送信息
            if (pRichMsg.getChatType() == ChatRoomRichMsg.CHATTYPE_PERSON) {
                // A person message names sTo as the recipient on the chat manager that owns this
                // conversation's server.
                getEBServiceCache().getEBChatManager(chatInfo.getCm_server())
                        .send(UserCenter.getInstance().getUserid(), sTo, 0, chatInfo.getChatId(),
                                pRichMsg.getFormatSend(), pRichMsg);
            } else {
                // A group message passes a null recipient; the chat id alone identifies the group
                // conversation.
                getEBServiceCache().getEBChatManager(chatInfo.getCm_server())
                        .send(UserCenter.getInstance().getUserid(), null, 0, chatInfo.getChatId(),
                                pRichMsg.getFormatSend(), pRichMsg);
            }
        }
    }

    /**
     * 发送群里面的消息
     *
     * @param to_uid    接收人
     * @param cm_server 服务器地址
     * @param cm_id     服务器编号
     */
    private void sendGroupMsgs(Long to_uid, String cm_server, Long cm_id) {
        // Sends every message parked for this group through the chat server returned by
        // eb_c_enter, using the chat id as the conversation.
        List<ChatRoomRichMsg> msgs =
                EbCache.getInstance().getChatCache().getSendChatMsgsCache(to_uid);
        if (msgs != null) {
            // The list itself is the lock, so the loop and the clear run as one step against any
            // other code that locks the same list.
            synchronized (msgs) {
                for (ChatRoomRichMsg msg : msgs) {
                    EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server)
                            .send(EbCache.getInstance().getSysDataCache().getUser()
                                            .getUid(),
                                    null, 0, cm_id, msg.getFormatSend(), msg);
                }
                // Clearing after all sends stops these messages from being sent again the next
                // time the group is entered.
                msgs.clear();
            }
        }
    }

    /**
     * 进入群组
     *
     * @param um_server 服务器地址
     * @param callid    呼叫编号
     * @param um_key    秘钥
     * @param dep_code  群组编号
     */
    private void enterGroupChat(String um_server, final Long callid, String um_key, final Long dep_code) {
        // The user here comes from SysDataCache, while callGroup reads it from UserCenter; both
        // supply the uid used on the server calls.
        final AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
        // The call id is saved under the group before the enter request is sent, so it is known
        // even before a ChatInfo exists.
        EbCache.getInstance().getChatCache().setCallId(dep_code, callid);
        EbCache.getInstance().getEbServiceCache().getEBUserManager(um_server).eb_c_enter(
                user.getUid(), callid, dep_code, um_key, new EBCallBack() {
                    @Override
                    public void success(Response res) {
                        // eb_c_enter returns the chat server, the chat id and the key that the
                        // chat-manager enter and all later sends need.
                        final String cm_server = CallBackUtils.getPvValue(res,
                                "cm-server");
                        final Long cm_id = CallBackUtils.getPvValue(res, "cm-id");
                        final String cm_key = CallBackUtils.getPvValue(res, "cm-key");
                        ChatInfo chat = new ChatInfo();
                        chat.setChatId(cm_id);
                        chat.setCm_server(cm_server);
                        chat.setChatkey(cm_key);
                        // Once the ChatInfo is stored under the group id, sendMsg sends this
                        // group's new messages straight away instead of parking them.
                        EbCache.getInstance().getChatCache().addChatInfo(dep_code, chat);
                        //群组模式工作
                        EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server).eb_cm_enter(
                                user.getLogon_type(), user.getUid(), dep_code, null, callid,
                                cm_id, cm_key,
                                new EBCallBack() {
                                    // Parked messages are flushed only after the chat server
                                    // confirms the enter. Sending earlier would use a chat the
                                    // server has not joined yet.
                                    @Override
                                    public void success(Response res) {
                                        //发送该会话中的信息
                                        sendGroupMsgs(dep_code, cm_server, cm_id);
                                    }
                                });
                        // ONCALLCONNECTED is posted as soon as eb_cm_enter has been issued,
                        // without waiting for its reply.
                        Message m = new Message();
                        m.what = EBConstants.ONCALLCONNECTED;
                        EbCache.getInstance().getHandler().sendMessage(m);
                    }
                });
    }

    /**
     * 呼叫群组
     *
     * @param groupid  群组号码
     * @param pRichMsg 消息体
     */
    public void callGroup(final Long groupid, final ChatRoomRichMsg pRichMsg) {
        final AccountInfo user = UserCenter.getInstance().getUser();
        // Both guards only log and return, so the message keeps its status and stays in the send
        // cache.
        if (groupid == null) {
            Log.err("呼叫用户时，呼叫群组号码不能为空！");
            return;
        }
        if (user == null) {
            Log.err("呼叫群组时，必须先登录！");
            return;
        }
        // Membership is checked against the cached member lists. A group missing from the map
        // leaves eflag false, and the method only logs that the user is not a member.
        Map<Long, List<MemberInfo>> gmdatas = EbCache.getInstance().getSysDataCache()
                .getGroupMemberInfos();
        List<MemberInfo> mdatas = gmdatas.get(groupid);
        boolean eflag = false;
        if (mdatas != null) {
            //判断当前用户是否为该群组成员
            for (MemberInfo m : mdatas) {
                // A difference of zero means equal uids. For example, an emp uid of 1001 and a
                // user uid of 1001 give 0, so the user is a member.
                if (m.getEmp_uid().longValue() - user.getUid() == 0) {
                    eflag = true;
                    break;
                }
            }
        }
        if (eflag) {
            final ChatCache chatCache = this.getChatCache();
            // When a call for this group is already recorded, nothing is started; the message
            // parked by sendMsg waits for that call.
            CallInfo call = chatCache.getCallInfo(groupid);
            //不在呼叫中
            if (call == null) {
                // The group call is recorded before the lookup, as a person call is, so a second
                // message sent during it starts no second call; every failure removes it again.
                chatCache.addGroupCall(groupid);
                // Asks for the UM server and key responsible for this group; the key is passed on
                // to enterGroupChat.
                l_query_depUMServer(groupid, new EBCallBack() {
                    @Override
                    public void success(Response res) {
                        final String umServer = CallBackUtils.getPvValue(res,
                                "um-server");
                        final String um_key = CallBackUtils.getPvValue(res,
                                "um-key");
                        // Calls with a null callee and the group id as the target, on the UM
                        // server that was just returned.
                        getEBServiceCache().getEBUserManager(umServer)
                                .eb_c_call(user.getUid(), null, groupid, null, null,
                                        0, new EBCallBack() {

                                            @Override
                                            public void success(Response res) {
                                                // The UM server is stored for the group so
                                                // callHangup can reach it later; then the user
                                                // enters the group with the new call id.
                                                Long callid = CallBackUtils
                                                        .getPvValue(res, "call-id");
                                                chatCache.setCallUmServer(groupid, umServer);
                                                enterGroupChat(umServer, callid, um_key,
                                                        groupid);
                                            }

                                            @Override
                                            public void failure(Response res) {
                                                // Removing the recorded call lets the next group
                                                // message start a fresh attempt, and the message is
                                                // marked as failed.
                                                chatCache.removeCall(groupid);
                                                pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                                            }

                                            @Override
                                            public void overTime() {
                                                chatCache.removeCall(groupid);
                                                pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                                            }

                                            @Override
                                            public void sendFailure() {
                                                chatCache.removeCall(groupid);
                                            }
                                        });
                    }

                    @Override
                    public void failure(Response res) {
                        // A failed UM-server lookup undoes the call recorded before it and marks
                        // the message as failed.
                        chatCache.removeCall(groupid);
                        pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                    }

                    @Override
                    public void overTime() {
                        chatCache.removeCall(groupid);
                        pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                    }

                    @Override
                    public void sendFailure() {
                        chatCache.removeCall(groupid);
                    }
                });

            }
        } else {
            Log.err("不是该群组成员！");
        }
    }

    /**
     * 呼叫用户
     *
     * @param sCallee  呼叫对象的uid
     * @param listener 回调接口
     */
    public void callUser(final String sCallee, final CallUserListener listener) {
        // This overload reports every outcome through the listener and accepts either an account
        // or a uid string as sCallee.
        final AccountInfo user = UserCenter.getInstance().getUser();
        if (sCallee == null) {
            if (listener != null) {
                listener.onFailure("呼叫用户时，呼叫用户号码不能为空！");
            }
            return;
        }
        if (user == null) {
            if (listener != null) {
                listener.onFailure("呼叫用户时，必须先登录！");
            }
            return;
        }
        // Calling yourself is refused by account or by uid text. For example, with uid 1001, both
        // the user's account and "1001" are rejected before any request.
        if (StringUtils.equals(sCallee, user.getAccount())
                || StringUtils.equals(sCallee, String.valueOf(user.getUid()))) {
            if (listener != null) {
                listener.onFailure("不能呼叫用户自己！");
            }
            return;
        }
        // The lookup turns the account or uid text into a uid and the UM server to call through.
        l_query_userUMServer(sCallee, new EBCallBack() {
            @Override
            public void success(Response res) {
                Long uid = CallBackUtils.getPvValue(res, "uid");
                String umServer = CallBackUtils.getPvValue(res, "um-server");
                // Marks the callee online in the chat cache before calling.
                getChatCache().chatUserOnLine(uid);
                call(uid, umServer);
            }

            private void call(final Long uid, final String umServer) {
                // If a call for this uid is already recorded, no request is made and the listener
                // is not called.
                final CallInfo call = getChatCache().getCallInfo(uid);

                if (call == null) {
                    // The account-to-uid mapping, the call entry and its UM server are all stored
                    // before eb_c_call, so another attempt made while this one is pending finds
                    // the call and stops.
                    EbCache.getInstance().getSysDataCache().setContactInfoUid(sCallee, uid);
                    getChatCache().addUserCall(uid);
                    getChatCache().setCallUmServer(uid, umServer);
                    getEBServiceCache().getEBUserManager(umServer)
                            .eb_c_call(user.getUid(), uid, null, null, null, 0,
                                    new EBCallBack() {
                                        @Override
                                        public void success(Response res) {
                                            Long callid = CallBackUtils.getPvValue(res
                                                    , "call-id");
                                            // The call id is stored against the uid before the
                                            // listener gets it.
                                            getChatCache().setCallId(uid, callid);
                                            if (listener != null) {
                                                listener.onCallUserSuccess(callid);
                                            }
                                        }

                                        @Override
                                        public void failure(Response res) {
                                            // Every failure path removes the recorded call so a
                                            // later attempt can start again.
                                            getChatCache().removeCall(uid);
                                            if (listener != null) {
                                                listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                                            }
                                        }

                                        @Override
                                        public void overTime() {
                                            getChatCache().removeCall(uid);
                                            if (listener != null) {
                                                listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                                            }
                                        }

                                        @Override
                                        public void sendFailure() {
                                            getChatCache().removeCall(uid);
                                            if (listener != null) {
                                                listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                                            }
                                        }
                                    });
                }
            }

            @Override
            public void failure(Response res) {
                // An offline callee is marked offline and still called, using the uid and UM
                // server in the failure response.
                if (res.getCode() == EB_STATE_CODE.EB_STATE_USER_OFFLINE.getValue()) {
                    Long uid = CallBackUtils.getPvValue(res, "uid");
                    String umServer = CallBackUtils.getPvValue(res, "um-server");
                    getChatCache().chatUserOffLine(uid);
                    call(uid, umServer);
                    return;
                }
                // Other lookup failures report the mapped message and record no call.
                if (listener != null) {
                    listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                }
            }

            @Override
            public void overTime() {
                if (listener != null) {
                    listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                }
            }

            @Override
            public void sendFailure() {
                if (listener != null) {
                    listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                }
            }
        });
    }

    /**
     * 呼叫用户
     *
     * @param sCallee  呼叫对象
     * @param pRichMsg 消息体
     */
    public void callUser(final Long sCallee, final ChatRoomRichMsg pRichMsg) {
        // Unlike the listener overload, this one is driven by sendMsg and reports problems only
        // through the log and the message status. It does not reject calls to the user's own uid.
        final AccountInfo user = UserCenter.getInstance().getUser();
        if (sCallee == null) {
            Log.err("呼叫用户时，呼叫用户号码不能为空！");
            return;
        }
        if (user == null) {
            Log.err("呼叫用户时，必须先登录！");
            return;
        }
        final ChatCache chatCache = this.getChatCache();
        CallInfo call = chatCache.getCallInfo(sCallee);
        // Only one call per callee is started; when one exists, the message stays in the send
        // cache for that call. The call is recorded before the lookup, so a second message sent
        // during it starts no second call; a failed lookup removes it again.
        if (call == null) {
            // Recording the call before the async lookup means a burst of messages to the same
            // callee starts only one lookup and one call.
            chatCache.addUserCall(sCallee);
            l_query_userUMServer(String.valueOf(sCallee), new EBCallBack() {
                @Override
                public void success(Response res) {
                    chatCache.chatUserOnLine(sCallee);
                    call(res);
                }

                private void call(Response res) {
                    // The UM server is stored for the callee so that callHangup can later find
                    // which user manager owns the call.
                    String umServer = CallBackUtils.getPvValue(res, "um-server");
                    chatCache.setCallUmServer(sCallee, umServer);
                    getEBServiceCache().getEBUserManager(umServer)
                            .eb_c_call(user.getUid(), sCallee, null, null, null, 0,
                                    new EBCallBack() {
                                        @Override
                                        public void success(Response res) {
                                        }

                                        @Override
                                        public void failure(Response res) {
                                            // A refused call removes the recorded call and marks
                                            // the message that triggered it as failed.
                                            chatCache.removeCall(sCallee);
                                            pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                                        }

                                        @Override
                                        public void overTime() {
                                            pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                                        }

                                        @Override
                                        public void sendFailure() {
                                            pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                                        }
                                    });
                }

                @Override
                public void failure(Response res) {
                    // An offline callee is still called after being marked offline; any other
                    // failure removes the call and marks the message with status 3.
                    if (res.getCode() == EB_STATE_CODE.EB_STATE_USER_OFFLINE.getValue()) {
                        chatCache.chatUserOffLine(sCallee);
                        call(res);
                    } else {
                        chatCache.removeCall(sCallee);
                        pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                    }
                }

                @Override
                public void overTime() {
                    chatCache.removeCall(sCallee);
                    pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                }

                @Override
                public void sendFailure() {
                    chatCache.removeCall(sCallee);
                    pRichMsg.setStatus(EBConstants.SEND_STATUS_ERROR);
                }
            });
        }
    }

    public void acceptFile(Long sCallId, Long sMsgId) {
        // The file transfer is found through the chat whose id is sCallId. If no chat matches,
        // nothing is sent.
        ChatInfo chat = getChatCache().getChatInfoFromChatId(sCallId);
        if (chat != null)
            getEBServiceCache().getEBChatManager(chat.getCm_server())
                    .eb_cm_mack(UserCenter.getInstance().getUserid(), sCallId, null, sMsgId, ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE, null);

    }

    /**
     * Mirrors acceptFile, but sends the cancel acknowledgement type for the same message id.
     */
    public void rejectFile(Long sCallId, Long sMsgId) {
        ChatInfo chat = getChatCache().getChatInfoFromChatId(sCallId);
        if (chat != null)
            getEBServiceCache().getEBChatManager(chat.getCm_server())
                    .eb_cm_mack(UserCenter.getInstance().getUserid(), sCallId, null, sMsgId, ApiConstants.CM_MARK_ACK_TYPE_CANCEL, null);
    }

    public void call2Group(String sCallId, String sToAccount, String sMemberCode) {

    }

    public void callGroup(String sGroupCode) {

    }

    /**
     * 呼叫挂断
     *
     * @param sCallId 呼叫标识
     */
    public void callHangup(Long sCallId) {
        // Both guards log and return without contacting the server.
        AccountInfo user = UserCenter.getInstance().getUser();
        if (sCallId == null) {
            Log.err("挂断会话时，呼叫编号不能为空！");
            return;
        }
        if (user == null) {
            Log.err("挂断会话时，必须先登录！");
            return;
        }
        ChatCache chatCache = this.getChatCache();
        // The call is found by chat id, and the hangup goes to the UM server saved when the call
        // was placed. The local entry is removed after the request is issued; an unknown id sends
        // nothing.
        CallInfo call = chatCache.getCallFromChatId(sCallId);
        if (call != null) {
            getEBServiceCache().getEBUserManager(call.getUmServer())
                    .eb_c_hangup(user.getAccount(), sCallId, null);
            chatCache.removeCallByCallid(sCallId);
        }
    }

    public void callExit(String sCallId) {

    }

    public void sendFile(String sCallId, String sFilePath, String sTo, boolean bPrivate) {

    }

    /**
     * 开始录音
     *
     * @return 录音对象
     */
    public ExtAudioRecorder startRecording() {
        // Each recording goes to a new file in the chat voice directory, named after the current
        // time in milliseconds plus ".wav". The caller holds the returned recorder and is
        // responsible for stopping it.
        ExtAudioRecorder recorder = ExtAudioRecorder.getInstanse(false);
        recorder.recordChat(FileCacheUtils.getChatVoicePath(), System.currentTimeMillis() + ".wav");
        return recorder;
    }

    @SuppressLint("Wakelock")
    public RecordHelper startRecording(Context context) {
        // A new screen-dim wake lock is created on every call and captured only by the listener
        // below, so its acquire and release follow the recorder's state changes.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        RecordHelper mRecorder = new RecordHelper();
        mRecorder.setOnStateChangedListener(new RecordHelper.OnStateChangedListener() {

            @Override
            public void onStateChanged(int state) {
                // 录音或播放时保持唤醒，其它状态释放
                if (state == 2 || state == 1) {
                    mWakeLock.acquire();
                } else {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                }
            }

            @Override
            public void onError(int error) {
            }
        });
        // Recording starts only after the listener is attached, so the first state change already
        // drives the wake lock.
        mRecorder.startRecording(context);
        return mRecorder;
    }

}
