/*
 * Handles the user manager's pushed notices: incoming calls and call replies, hangups, loads of
 * enterprise, group, member and contact data, and system messages. An incoming call is accepted
 * through callAnswer, whose reply gives the um server and key that enterChat needs. enterChat
 * opens a chat session, caches it in ChatCache under the group code or the peer uid, enters the
 * chat manager and then sends messages queued before the session existed. The group and member
 * handlers share the counter fields, so the handler is told once when a full load is complete.
 * Results reach the UI as android Messages sent to the handler held by EbCache.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.callback.EBUserManagerSignCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.ChatCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.TempCache;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.EnterpriseInfo;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.entity.SysMessage;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

import org.apache.commons.lang.StringUtils;

/**
 *         <p>
 *         EBUserManagerSignCallBack接口实现类
 *         </p>
 */
public class UserManagerSignCallBack implements EBUserManagerSignCallBack {
	/**
	 * 进入到交谈引擎 :返回callkey,需要继续调用eb_cm_enter()
	 * 
	 * @param um_server
	 * @param callid
	 * @param um_key
	 * @param toId
	 * @param dep_code
	 */
	private void enterChat(String um_server, Long callid, String um_key, Long toId, Long dep_code) {
		// 当前登录用户
		final AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		// The enter request is asynchronous, so this method returns before any chat exists; all
		// later steps run in the success callback.
		EbCache.getInstance().getEbServiceCache().getEBUserManager(um_server).eb_c_enter(user.getUid(), callid,
				dep_code, um_key, new EBCallBack() {
					// cm_server:交谈服务器地址
					// cm_id:交谈引擎回话编号
					// cm_key:交谈引擎口令
					@Override
					public void success(Response res) {
						// The server, session id and key read here describe one chat session, and
						// the same values go both into the cache entry and into the cm-enter call.
						String cm_server = CallBackUtils.getPvValue(res, "cm-server");
						Long cm_id = CallBackUtils.getPvValue(res, "cm-id");
						String cm_key = CallBackUtils.getPvValue(res, "cm-key");

						// 缓存会话信息
						ChatInfo chat = new ChatInfo();
						chat.setChatId(cm_id);
						chat.setCm_server(cm_server);
						chat.setChatkey(cm_key);
						Long offuser = null;
						// A positive group code takes precedence, so the chat is keyed by group;
						// otherwise it is keyed by peer uid. For example, dep_code 0 and toId 42
						// caches the chat under 42.
						if (dep_code != null && dep_code > 0) {
							EbCache.getInstance().getChatCache().addChatInfo(dep_code, chat);
						} else if (toId != null) {
							EbCache.getInstance().getChatCache().addChatInfo(toId, chat);
							// offuser is set only in a one-to-one chat whose peer ChatCache
							// reports false for, and is passed to eb_cm_enter; otherwise it stays
							// null.
							if (!EbCache.getInstance().getChatCache().getChatUserState(toId)) {
								offuser = toId;
							}
						}

						// cm-entry
						EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server)
								.eb_cm_enter(user.getLogon_type(), user.getUid(), dep_code, offuser, callid, cm_id,
										cm_key, new EBCallBack() {
											@Override
											public void success(Response res) {
												// 服务器发送消息
												if (dep_code != null && dep_code > 0) {
													// Queued messages are sent only after eb_cm_enter
													// succeeds, and the same key choice as the caching
													// step makes them go to the session just entered.
													sendMsgs(dep_code, cm_server, cm_id);
												} else if (toId != null) {
													sendMsgs(toId, cm_server, cm_id);
												}
											}
										});
						// 进入会话
						Message m = new Message();
						// ONCALLCONNECTED is posted as soon as the enter request is issued, not
						// when it succeeds, so the UI can be told before the queued messages are
						// sent.
						m.what = EBConstants.ONCALLCONNECTED;
						EbCache.getInstance().getHandler().sendMessage(m);
					}
				});
	}

	/**
	 * 呼叫应答
	 * 
	 * @param call_id
	 *            呼叫编号
	 * @param is_ack_yes
	 *            多方通信确认状态: true,通信确认;false,拒绝通信
	 * @param to
	 *            来源人id
	 * @param groupid
	 *            群id
	 */
	private void callAnswer(final Long call_id, boolean is_ack_yes, final Long to, final Long groupid) {
		// The ack starts as a refusal and becomes an acceptance only when is_ack_yes is true.
		int ack_type = ApiConstants.EB_C_ACK_REFUSE;
		if (is_ack_yes) {
			ack_type = ApiConstants.EB_C_ACK_ACCEPT;
		}
		final AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		// The ack is sent to the user manager at the user's own address; its reply names the um
		// server and key used to enter the chat.
		EbCache.getInstance().getEbServiceCache().getEBUserManager(user.getAddress()).eb_c_ack(user.getUid(), call_id,
				ack_type, new EBCallBack() {
					@Override
					public void success(Response res) {
						String um_server = CallBackUtils.getPvValue(res, "um-server");
						String um_key = CallBackUtils.getPvValue(res, "um-key");
						// The um server is stored under the group when there is one (a positive
						// code), otherwise under the peer. This mirrors the keying used in enterChat.
						if (groupid != null && groupid > 0) {
							EbCache.getInstance().getChatCache().setCallUmServer(groupid, um_server);
						} else if (to != null) {
							EbCache.getInstance().getChatCache().setCallUmServer(to, um_server);
						}
						// The cache keeps the server exactly as received, even when blank; only
						// the enterChat call falls back to the user's own address.
						if (StringUtils.isBlank(um_server)) {
							um_server = user.getAddress();
						}
						// groupid fills enterChat's dep_code slot, so a positive group code makes
						// the session keyed by group rather than by peer.
						enterChat(um_server, call_id, um_key, to, groupid);
					}
				});
	}

	/**
	 * Records the pushed call id under the group when dep-code is nonzero, else under the sender,
	 * then always answers with acceptance, so every pushed call is accepted without asking the
	 * user.
	 */
	@Override
	public void eb_sign_fc_call(Response res) {
		// 若系统主动发送呼叫,则主动对呼叫进行应答确认
		Long call_id = CallBackUtils.getPvValue(res, "call-id");
		// 来源用户或者部门编号:若部门编号大于0,则标识为部门聊天;否则为个人聊天
		Long to = CallBackUtils.getPvValue(res, "from_uid");
		Long groupid = CallBackUtils.getPvValue(res, "dep-code");
		// A group here is any nonzero dep-code, while callAnswer and enterChat key by group only
		// when the code is positive.
		if (groupid != null && groupid != 0) {
			// 群呼叫
			EbCache.getInstance().getChatCache().addGroupCall(groupid, call_id);
		} else if (to != null && to != 0) {
			// 用户呼叫
			EbCache.getInstance().getChatCache().addUserCall(to, call_id);
		}
		callAnswer(call_id, true, to, groupid);
	}

	/**
	 * Handles the peer's reply to a call this user placed. The call id is stored under the peer
	 * before the switch, so every branch can see it.
	 */
	@Override
	public void eb_sign_fc_ack(Response res) {
		Long call_id = CallBackUtils.getPvValue(res, "call-id");
		// ack-type is read as an Integer and unboxed into an int.
		int ack_type = (Integer) CallBackUtils.getPvValue(res, "ack-type");
		String um_key = CallBackUtils.getPvValue(res, "um-key");
		Long to_uid = CallBackUtils.getPvValue(res, "from_uid");
		EbCache.getInstance().getChatCache().setCallId(to_uid, call_id);

		// An unknown type changes nothing more. Reject and busy drop the cached call and notify
		// the handler, and both accept types enter the chat.
		switch (ack_type) {
		case ApiConstants.EB_CAT_UNKNOWN:
			break;
		case ApiConstants.EB_CAT_REJECT:
			// 已拒绝
			EbCache.getInstance().getChatCache().removeCall(to_uid);
			Message m = new Message();
			m.what = 8;
			EbCache.getInstance().getHandler().sendMessage(m);
			break;
		case 4:
			// 对方用户忙
			EbCache.getInstance().getChatCache().removeCall(to_uid);
			Message m1 = new Message();
			m1.what = 9;
			// For busy, the handler also gets the state code looked up from the response code.
			m1.obj = EB_STATE_CODE.get(res.getCode());
			EbCache.getInstance().getHandler().sendMessage(m1);
			break;
		case ApiConstants.EB_CAT_ACCEPT:
		case ApiConstants.EB_CAT_OFF_ACCEPT:
			// The chat is entered only if a CallInfo exists for the peer. Its stored um server is
			// used, and a null dep_code keys the session by peer uid.
			CallInfo call = EbCache.getInstance().getChatCache().getCallInfo(to_uid);
			if (call != null) {
				if (call.getCallid() == null) {
					EbCache.getInstance().getChatCache().setCallId(to_uid, call_id);
				}
				String um_server = call.getUmServer();
				// 直接进交谈引擎
				enterChat(um_server, call_id, um_key, to_uid, null);
			}
			break;

		}
	}

	/**
	 * 发送消息
	 * 
	 * @param to_uid
	 * @param cm_server
	 * @param cm_id
	 */
	private void sendMsgs(Long to_uid, String cm_server, Long cm_id) {
		// 在回话前发送的消息，当进入交谈引擎后，进行发送
		List<ChatRoomRichMsg> msgs = EbCache.getInstance().getChatCache().getSendChatMsgsCache(to_uid);
		// A null list means nothing is queued under this key.
		if (msgs != null) {
			// 发送消息
			synchronized (msgs) {
				for (ChatRoomRichMsg msg : msgs) {
					// Each queued message goes, in list order, to the chat manager for cm_server
					// with session id cm_id and the current user's uid.
					EbCache.getInstance().getEbServiceCache().getEBChatManager(cm_server).send(
							EbCache.getInstance().getSysDataCache().getUser().getUid(), to_uid, 0, cm_id, msg.getFormatSend(),
							msg);
				}
				msgs.clear();
			}
		}
	}

	@Override
	public void eb_sign_fc_hangup(Response res) {
		// A hangup only notifies the handler; cached call and chat entries stay as they are.
		Message m = new Message();
		m.what = EBConstants.ONCALLHANGUP;
		EbCache.getInstance().getHandler().sendMessage(m);
	}

	/**
	 * Load counters shared by eb_sign_fdep_info and eb_sign_femp_info: enterprise departments
	 * announced and personal groups announced. Both start at 0 and are set to null once a
	 * completed load has been reported.
	 */
	private Integer ent_dep_count = 0;
	private Integer my_dep_count = 0;
	/**
	 * Expected member count per group code; its size tells how many groups have reported a count
	 * so far.
	 */
	private Map<Long, Integer> emp_count = new HashMap<Long, Integer>();

	/**
	 * The enterprise record parsed from the response replaces whatever SysDataCache held.
	 */
	@Override
	public void eb_sign_fent_info(Response res) {
		// 企业信息
		EbCache.getInstance().getSysDataCache()
				.setEnterpriseInfo(EntityUtils.getObject(res, EnterpriseInfo.class));
	}

	/**
	 * Each packet carries either the enterprise department count, the personal group count or a
	 * single group record. It is synchronized like eb_sign_femp_info because both touch the shared
	 * counters.
	 */
	@Override
	public synchronized void eb_sign_fdep_info(Response res) {// 群、部门
		if (CallBackUtils.pvParamExist(res, "ent-dep-count")) {
			ent_dep_count = CallBackUtils.getPvValue(res, "ent-dep-count");
			// A new group load starts here, so the member counts of an earlier load are dropped.
			emp_count.clear();
		} else if (CallBackUtils.pvParamExist(res, "my-dep-count")) {
			my_dep_count = CallBackUtils.getPvValue(res, "my-dep-count");
		} else {
			GroupInfo groupInfo = EntityUtils.getObject(res, GroupInfo.class);// 可能是个人组或者部门组
			// A nonzero ent_code marks a department; zero marks a personal group.
			if (groupInfo.getEnt_code() != 0) {// 部门组
				EbCache.getInstance().getSysDataCache().addDepartmentInfo(groupInfo);
			} else {// 个人组
				EbCache.getInstance().getSysDataCache().addPersonGroupInfo(groupInfo);
			}
		}
	}

	/**
	 * Records either a group's expected member count or one member, and after either kind of
	 * packet checks whether the whole group load is finished.
	 */
	@Override
	public synchronized void eb_sign_femp_info(Response res) {
		if (CallBackUtils.pvParamExist(res, "emp-count")) {
			Long depCode = CallBackUtils.getPvValue(res, "dep-code");
			Integer empCount = CallBackUtils.getPvValue(res, "emp-count");
			emp_count.put(depCode, empCount);
		} else {
			MemberInfo memberInfo = EntityUtils.getObject(res, MemberInfo.class);// 部门请求的数据包括自己
			// A zero difference means the member is the logged-in user, and that user's group gets
			// own type 0.
			if ((EbCache.getInstance().getSysDataCache().getUser().getUid() - memberInfo.getEmp_uid()) == 0) {
				// 修改当前所属部门的环境状态
				EbCache.getInstance().getSysDataCache().getGroupInfo(memberInfo.getDep_code()).setOwnType(0);
			}
			EbCache.getInstance().getSysDataCache().addGroupMemberInfo(memberInfo.getDep_code(), memberInfo);
		}

		// Null counters mean the load was already reported, so later packets skip the check until
		// new count packets arrive.
		if (ent_dep_count != null && my_dep_count != null) {
			// For example, 3 departments plus 2 personal groups with 5 entries in emp_count gives
			// 0, and only then are the member lists compared.
			int sub = ent_dep_count + my_dep_count - emp_count.size();
			if (sub == 0) {
				// 首先验证所有部门是否加载完成
				boolean empDone = true;
				for (Long groupCode : emp_count.keySet()) {
					List<MemberInfo> mems = EbCache.getInstance().getSysDataCache().getGroupMemberInfos(groupCode);
					// A group with no cached member list is skipped rather than counted as
					// unfinished; a count of 4 with 4 cached members gives dis 0.
					if (mems != null) {
						int dis = emp_count.get(groupCode) - mems.size();
						if (dis != 0) {
							empDone = false;
						}
					}
				}
				if (empDone) {
					// 表示所有组成员信息下载完成
					Map<Long, List<MemberInfo>> groupMemberInfos = EbCache.getInstance().getSysDataCache()
							.getGroupMemberInfos();
					Message m = EbCache.getInstance().getHandler().obtainMessage();
					m.what = EBConstants.GETGROUPMEMBERINFOS;
					m.obj = groupMemberInfos;
					EbCache.getInstance().getHandler().sendMessage(m);
					// Clearing both counters makes the finished-load message fire once per load.
					ent_dep_count = null;
					my_dep_count = null;
				}
			}
		}
	}

	@Override
	public void eb_sign_fu_msg(Response res) {
		// Parses one system message, stores the emotion count when present, then branches on
		// msg_type. Several types are only logged.
		SysMessage message = EntityUtils.getObject(res, SysMessage.class);// 系统消息，设备消息，终端未响应消息均在同一条信息包
		Integer emo_count =  CallBackUtils.getPvValue(res, "emo-count");
		if(emo_count != null) {
			EbCache.getInstance().getTempCache().setEmotionsNum(emo_count);
		}
		// 得到系统消息
		Map<String, String> msg_contentMap = message.getMsg_content();
		// 根据系统消息分类
		if (EB_MSG_TYPE.EB_MSG_DELETE_GROUP.getValue() == message.getMsg_type()) {
			// 解散群消息
			Log.err("收到解散群消息");
		} else if (EB_MSG_TYPE.EB_MSG_EXIT_GROUP.getValue() == message.getMsg_type()) {
			// 自己主动退出群
			Log.err("收到主动退出群消息");
		} else if (EB_MSG_TYPE.EB_MSG_UPDATE_GROUP.getValue() == message.getMsg_type()) {
			// 群资料修改
			Log.err("群资料已经修改，需要重新加载群资料");
		} else if (EB_MSG_TYPE.EB_MSG_REMOVE_GROUP.getValue() == message.getMsg_type()) {
			// 群主移出群
			Log.err("被管理员移出群");
		} else if (EB_MSG_TYPE.EB_MSG_CALL_2_GROUP.getValue() == message.getMsg_type()) {
			// 转群
			Log.err("一对一会话转换多人讨论组");
		} else if (EB_MSG_TYPE.EB_MSG_USER_ONLINE_INCALL.getValue() == message.getMsg_type()) {
			// 用户上线邀请用户进入会话
			Log.err("用户上线，邀请用户进现有会话");
		} else if (EB_MSG_TYPE.EB_MSG_ONLINE_ANOTHER.getValue() == message.getMsg_type()) {
			// 通知自己，已经在其他地方登录，退出前一个连接
			Log.err("通知自己，已经在其他地方登录，退出前一个连接");
		} else if (EB_MSG_TYPE.EB_MSG_USER_HEAD_CHANGE.getValue() == message.getMsg_type()) {
			// 用户修改头像
			Log.err("用户修改头像资源");
		} else if (EB_MSG_TYPE.EB_MSG_EMOTION_INFO.getValue() == message.getMsg_type()) {
			// 表情缓存返回
			Resource resource = new Resource();
			// The resource is filled from the message's string map. Numeric fields are parsed only
			// when their key is present, and the phrase takes the raw res_id string.
			resource.setCmAppname(msg_contentMap.get("CMAppName"));
			resource.setCmServer(msg_contentMap.get("CMServer"));
			if (msg_contentMap.get("ent_code") != null) {
				resource.setEnt_code(Long.valueOf(msg_contentMap.get("ent_code")));
			}
			if (msg_contentMap.get("index") != null) {
				resource.setIndex(Integer.valueOf(msg_contentMap.get("index")));
			}
			resource.setPhrase(msg_contentMap.get("res_id"));
			if (msg_contentMap.get("res_id") != null) {
				resource.setRes_id(Long.valueOf(msg_contentMap.get("res_id")));
			}
			if (msg_contentMap.get("res_type") != null) {
				resource.setRes_type(Integer.valueOf(msg_contentMap.get("res_type")));
			}
			if (msg_contentMap.get("type") != null) {
				resource.setType(Integer.valueOf(msg_contentMap.get("type")));
			}
			// The resource is cached first, then UserCenter is asked to load it.
			EbCache.getInstance().getSysDataCache().addResource(resource);
			//缓存图片
			UserCenter.getInstance().loadResource(resource);
		} else if (EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue() == message.getMsg_type()) {
			// 用户在线状态通知
			Log.err("用户在线状态通知");
			// The member is looked up by group code and sender uid; a notice about an unknown
			// member is ignored.
			MemberInfo pMemberInfo = EbCache.getInstance().getSysDataCache().getMemberInfo(message.getDep_code(),
					message.getFrom_uid());
			if (pMemberInfo != null) {
				// The member takes the state the notice carries. Any pending call to the member is
				// dropped in both cases.
				pMemberInfo.setState(Integer.valueOf(msg_contentMap.get(SysMessage.ONLINESTATE)));
				// Only the online and offline states change ChatCache's per-user state; any other
				// state leaves it unchanged.
				if (pMemberInfo.getState() == EB_USER_LINE_STATE.EB_LINE_STATE_ONLINE.getValue()) {
					EbCache.getInstance().getChatCache().chatUserOnLine(pMemberInfo.getEmp_uid());
				} else if (pMemberInfo.getState() == EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE
						.getValue()) {
					EbCache.getInstance().getChatCache().chatUserOffLine(pMemberInfo.getEmp_uid());
				}
				EbCache.getInstance().getChatCache().removeCall(pMemberInfo.getEmp_uid());// 直接移出call缓存

				Message m = EbCache.getInstance().getHandler().obtainMessage();
				m.what = EBConstants.ONUSERSTATECHANGE;
				m.obj = pMemberInfo;
				// The handler receives the updated MemberInfo itself.
				EbCache.getInstance().getHandler().sendMessage(m);
			}
		} else if (EB_MSG_TYPE.EB_MSG_FILE.getValue() == message.getMsg_type()) {
			// 接受文件消息
			enterChat(msg_contentMap.get("UMServer"), Long.valueOf(msg_contentMap.get("callid")),
					msg_contentMap.get("UMKey"), message.getFrom_uid(), null);
		} else if (EB_MSG_TYPE.EB_MSG_RICH.getValue() == message.getMsg_type()) {
			// 接受富消息
			LogUtils.d("接收到离线消息" + msg_contentMap);
			// A null dep code means a one-to-one chat, so the call id and server are cached under
			// the sender and the chat is entered with the sender as toId. Otherwise both are
			// cached under the group and its code is passed as dep_code.
			ChatCache chatCache = EbCache.getInstance().getChatCache();
			if (msg_contentMap != null) {
				if(message.getDep_code() == null) {
					// 此次为个人用户会话，则需要将用户callId缓存
					chatCache.addUserCall(message.getFrom_uid(), Long.valueOf(msg_contentMap.get("callid")));
					chatCache.setCallUmServer(message.getFrom_uid(), msg_contentMap.get("UMServer"));
					enterChat(msg_contentMap.get("UMServer"), Long.valueOf(msg_contentMap.get("callid")),
							msg_contentMap.get("UMKey"), message.getFrom_uid(), null);
				} else {
					// 此次为群会话，则需要将group callId缓存
					chatCache.addGroupCall(message.getDep_code(), Long.valueOf(msg_contentMap.get("callid")));
					chatCache.setCallUmServer(message.getDep_code(), msg_contentMap.get("UMServer"));
					enterChat(msg_contentMap.get("UMServer"), Long.valueOf(msg_contentMap.get("callid")),
							msg_contentMap.get("UMKey"), null, message.getDep_code());
				}
			}
		} else {
			// 默认处理到其他
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			// Every message type not matched above goes to the handler with the whole SysMessage.
			m.what = 15;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		}
	}

	/**
	 * An ab-count packet sets the expected total; every other packet adds one contact. After
	 * either, the cached size is compared with the total.
	 */
	@Override
	public void eb_ab_load(Response res) {
		TempCache temp = EbCache.getInstance().getTempCache();
		if(CallBackUtils.pvParamExist(res, "ab-count")) {
			temp.setContactsCount((Integer)CallBackUtils.getPvValue(res, "ab-count"));
		} else {
			//添加通讯录信息
			EbCache.getInstance().getSysDataCache().addContactInfo(EntityUtils.getObject(res, ContactInfo.class));
		}
		// When the cached size reaches the total, for example the third contact after ab-count 3,
		// the handler gets the full list. The total is then set to -1, which no list size can
		// equal, so the message fires once.
		if(temp.getContactsCount() == EbCache.getInstance().getSysDataCache().getContactInfos().size()) {
			temp.setContactsCount(-1);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = EBConstants.ONLOADALLCONTACTINFO;
			m.obj = EbCache.getInstance().getSysDataCache().getContactInfos();
			EbCache.getInstance().getHandler().sendMessage(m);
		}
	}

}
