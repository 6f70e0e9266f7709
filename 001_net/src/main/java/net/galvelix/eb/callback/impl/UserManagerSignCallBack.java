/*
 * Handles the sign events that the server pushes for the logged-in user: incoming call requests,
 * answers to calls this user placed, hangups, and system or user messages. Each callback reads its
 * parameters from a Response, through CallBackUtils.getPvValue or EntityUtils.getObject. It then
 * updates the shared EbCache singletons (ChatCache, SysDataCache and the temp cache), sometimes
 * saves data through DbDao, and may start loads or call actions through UserCenter and ChatCenter.
 * It tells the UI by posting Message objects with integer what codes to EbCache's UIHandler. Some
 * of these messages are posted only from listener callbacks, after a member, contact or line-state
 * load has succeeded.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Map;

import net.galvelix.eb.callback.EBUserManagerSignCallBack;
import net.galvelix.service.EbClientService;
import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.ChatCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.SysDataCache;
import net.galvelix.service.cache.UIHandler;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_ACCOUNT_TYPE;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_SETTING_VALUE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.BroadcastMessage;
import net.galvelix.service.entity.CallInfo;
import net.galvelix.service.entity.CardInfo;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.FuncInfo;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.PersonGroupInfo;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.entity.SysMessage;
import net.galvelix.service.listener.LoadAllMemberListener;
import net.galvelix.service.listener.LoadContactListener;
import net.galvelix.service.listener.LoadGroupLineStateCountListener;
import net.galvelix.service.localdatabase.DbDao;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no fields of its own; all state it reads or changes lives in the EbCache, UserCenter,
 * ChatCenter and DbDao singletons.
 */
public class UserManagerSignCallBack implements EBUserManagerSignCallBack {

	/**
	 * Handles an incoming call. A non-zero dep-code selects the group path; otherwise a non-zero
	 * from_uid selects the one-to-one path. If both are null or zero, the call is ignored.
	 */
	@Override
	public void eb_sign_fc_call(Response res) {
		// Each cast assumes the parameter has that exact type; a value of another type throws
		// ClassCastException.
		final Long call_id = (Long) CallBackUtils.getPvValue(res, "call-id");
		final Long to = (Long) CallBackUtils.getPvValue(res, "from_uid");
		final Long groupid = (Long) CallBackUtils.getPvValue(res, "dep-code");
		final String finfo = (String) CallBackUtils.getPvValue(res, "f-info");
		// The null check must come first, because comparing a Long with the int literal 0 unboxes
		// it and would throw on null.
		if (groupid != null && groupid != 0) {
			// On the group path, the group's members are loaded before anything else. The call is
			// then answered with true, and no user settings are checked.
			UserCenter.getInstance().loadMembers(groupid,
					new LoadAllMemberListener() {
						@Override
						public void onFailure(String errMsg) {
							LogUtils.e(errMsg);
						}

						@Override
						public void onLoadAllMemberSuccess() {
							// The group call is recorded and answered only after the member load
							// succeeds; on failure the error is logged and the call is neither
							// recorded nor answered.
							EbCache.getInstance().getChatCache()
									.addGroupCall(groupid, call_id);
							ChatCenter.getInstance().callAnswer(call_id, true, to, groupid);
						}
					});
		} else if (to != null && to != 0) {
			CardInfo cardInfo = new CardInfo(finfo);
			cardInfo.setTo_card(to); // 对方
			// addUserCall must run before getCallInfo, so that ChatCache has an entry for this
			// caller when its CallInfo is fetched.
			EbCache.getInstance().getChatCache().addUserCall(to,call_id);
			AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
			CallInfo callinfo = EbCache.getInstance().getChatCache().getCallInfo(to);
			callinfo.setCardInfo(cardInfo);
			if (cardInfo != null) {
				// Accepts at once if the caller is in-enterprise; or if the caller is
				// out-enterprise, a user or a visitor and both the enable bit and the auto-accept
				// bit for that type are set in the settings; or if the auto-contact-accept bit is
				// set, whatever the caller type. Example: for a USER caller, (setting &
				// ENABLE_USER_CALL) == ENABLE_USER_CALL and the same test for AUTO_USER_ACCEPT
				// must both hold; with only the enable bit set, control falls to the else branch.
				if (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_IN_ENT.ordinal()
						|| (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_OUT_ENT.ordinal()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_OUTENT_CALL.getValue()) == EB_SETTING_VALUE.EB_SETTING_ENABLE_OUTENT_CALL
										.getValue()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_AUTO_OUTENT_ACCEPT.getValue()) == EB_SETTING_VALUE.EB_SETTING_AUTO_OUTENT_ACCEPT
										.getValue())
						|| (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_USER.ordinal()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_USER_CALL.getValue()) == EB_SETTING_VALUE.EB_SETTING_ENABLE_USER_CALL
										.getValue()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_AUTO_USER_ACCEPT.getValue()) == EB_SETTING_VALUE.EB_SETTING_AUTO_USER_ACCEPT
										.getValue())
						|| (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_VISITOR.ordinal()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_VISITOR_CALL.getValue()) == EB_SETTING_VALUE.EB_SETTING_ENABLE_VISITOR_CALL
										.getValue()
								&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_AUTO_VISITOR_ACCEPT.getValue()) == EB_SETTING_VALUE.EB_SETTING_AUTO_VISITOR_ACCEPT
										.getValue())
						|| (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_AUTO_CONTACT_ACCEPT.getValue()) == EB_SETTING_VALUE.EB_SETTING_AUTO_CONTACT_ACCEPT
								.getValue()) {
					 ChatCenter.getInstance().callAnswer(call_id, true,  to,null);
				} else {
					// Rejects only when the caller's type is out-enterprise, user or visitor and
					// the enable bit for that type is cleared. Example: a visitor with
					// ENABLE_VISITOR_CALL cleared is answered with false, while a visitor with
					// that bit set but auto-accept cleared reaches the notification branch.
					if ((cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_OUT_ENT.ordinal()
							&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_OUTENT_CALL.getValue()) == 0)
							|| (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_USER.ordinal()
									&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_USER_CALL.getValue()) == 0)
							|| (cardInfo.getT() == EB_ACCOUNT_TYPE.EB_ACCOUNT_TYPE_VISITOR.ordinal()
									&& (user.getSetting() & EB_SETTING_VALUE.EB_SETTING_ENABLE_VISITOR_CALL.getValue()) == 0)) {
						ChatCenter.getInstance().callAnswer(call_id, false, to,null);
					} else {
						// Neither accepted nor rejected: an unread call-request news entry naming
						// the caller is stored, and what=7 is posted with the card, so the call
						// stays open for the user to decide.
						DynamicNews news = new DynamicNews(
								System.currentTimeMillis(),
								DynamicNews.SENDERKEY_CALL);
						news.init("会话请求", "" + cardInfo.getNa() + "发来会话请求",
								System.currentTimeMillis(), 2, cardInfo);
						news.noRead();
						EbCache.getInstance().getSysDataCache()
								.addDynamicNews(news, false);
						Message m = new Message();
						m.what = 7;
						m.obj = cardInfo;
						EbCache.getInstance().getHandler().sendMessage(m);
					}
				}
				// The caller's card is cached on every one-to-one outcome: accepted, rejected or
				// left pending.
				EbCache.getInstance().getChatCache().addCardInfo(cardInfo);
			}
		}

	}

	/**
	 * Handles the other party's answer to a call this user placed. The call id and card are stored
	 * before the CallInfo lookup, so they are kept even when the method returns early.
	 */
	@Override
	public void eb_sign_fc_ack(Response res) {
		final Long call_id = (Long) CallBackUtils.getPvValue(res, "call-id"); // 会话标识
		Long to_uid = (Long) CallBackUtils.getPvValue(res, "from_uid"); // 会话对方标识
		// The ack-type parameter must be present; unboxing a null Integer into the int throws
		// NullPointerException.
		int ack_type = (Integer) CallBackUtils.getPvValue(res, "ack-type");
		String um_key = (String) CallBackUtils.getPvValue(res, "um-key");
		String finfo = (String) CallBackUtils.getPvValue(res, "f-info");
		CardInfo cardInfo = new CardInfo(finfo);
		cardInfo.setTo_card(to_uid);
		EbCache.getInstance().getChatCache().setCallId(to_uid, call_id);
		EbCache.getInstance().getChatCache().addCardInfo(cardInfo);

		CallInfo callInfo = EbCache.getInstance().getChatCache().getCallInfo(to_uid);
		if (callInfo == null)
			return;
		callInfo.setTime(System.currentTimeMillis());
		callInfo.setCardInfo(cardInfo);

		// An ack type of 0 only drops the call and posts nothing. Reject and timeout drop the
		// call, set the matching CallInfo type and post what=8 or what=9 with the card. Both
		// accept kinds keep the call and enter the chat.
		if (ack_type == 0) {
			EbCache.getInstance().getChatCache().removeCall(to_uid);
		} else if (ack_type == ApiConstants.EB_CAT_REJECT) { //拒接
			EbCache.getInstance().getChatCache().removeCall(to_uid);
			// callInfo is the object fetched before removeCall, so setType still acts on it after
			// the cache entry is gone.
			callInfo.setType(CallInfo.TYPE_REJECT);
			Message m = new Message();
			m.what = 8;
			m.obj = cardInfo;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (ack_type == ApiConstants.EB_CAT_TIMEOUT) { //超时无应答
			EbCache.getInstance().getChatCache().removeCall(to_uid);
			callInfo.setType(CallInfo.TYPE_TIMEOUT);
			Message m = new Message();
			m.what = 9;
			m.obj = cardInfo;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (ack_type == ApiConstants.EB_CAT_ACCEPT || ack_type == ApiConstants.EB_CAT_OFF_ACCEPT) {
			// With EB_CAT_OFF_ACCEPT, the peer is marked offline in ChatCache before the chat is
			// entered as usual.
			if (ack_type == ApiConstants.EB_CAT_OFF_ACCEPT) { //不在线
				EbCache.getInstance().getChatCache().changeUserLineState(
						to_uid,EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE.getValue());
			}
			callInfo.setType(CallInfo.TYPE_ACCEPT);
			// The UM server is taken from the stored CallInfo, while um-key comes from this
			// response. The group id passed to enterChat is null because the chat is one-to-one.
			String um_server = callInfo.getUmServer();
			ChatCenter.getInstance().enterChat(um_server, call_id, um_key,to_uid,null);
		}
	}
	/**
	 * Handles a hangup by the peer: drops the call for from_uid and posts what=11 with that uid as
	 * the message object.
	 */
	@Override
	public void eb_sign_fc_hangup(Response res) {
		Long to_uid = (Long) CallBackUtils.getPvValue(res, "from_uid");
		EbCache.getInstance().getChatCache().removeCall(to_uid);
		Message m = new Message();
		m.what = 11;
		m.obj = to_uid;
		EbCache.getInstance().getHandler().sendMessage(m);
	}

	/**
	 * Routes a pushed SysMessage through a chain of msg_type checks. Each branch updates caches,
	 * adds news entries or posts handler messages, and any type not matched is forwarded with
	 * what=15.
	 */
	@Override
	public void eb_sign_fu_msg(Response res) {
		SysMessage message = EntityUtils.getObject(res, SysMessage.class);
		final SysDataCache sysDataCache = EbCache.getInstance().getSysDataCache();
		// The emotion count is stored before the user check, so it is applied even when no user is
		// logged in.
		Integer emo_count = (Integer) CallBackUtils.getPvValue(res,"emo-count");
		if (emo_count != null) {
			EbCache.getInstance().getTempCache().setEmotionsNum(emo_count);
		}
		// With no current user, the method returns before any message type is handled.
		final AccountInfo user = UserCenter.getInstance().getUser();
		if (user == null) {
			return;
		}

		// Key/value payload of the message; the branches below read keys such as DepName,
		// ExitAccount-UID, RemoveAccount-UID, onlinestate, callid, UMServer and UMKey.
		Map<String, String> msg_contentMap = message.getMsg_content();

		// Group dissolved: the group is deleted from SysDataCache, a system news entry naming
		// DepName is stored and what=101 is posted.
		if (EB_MSG_TYPE.EB_MSG_DELETE_GROUP.getValue() == message.getMsg_type()) { // 群解散
			LogUtils.d("收到解散群消息");
			sysDataCache.delGroupInfo(message.getDep_code());
			String depName = msg_contentMap.get("DepName");
			DynamicNews news = new DynamicNews(message.getMsg_id(),DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			news.init("系统通知", "群[" + depName + "]已经被管理员解散", System.currentTimeMillis(), 5);
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_EXIT_GROUP.getValue() == message.getMsg_type()) { // 主动退出群
			LogUtils.d("收到主动退出群消息");
			// Parsed with Long.valueOf; a missing or non-numeric value throws
			// NumberFormatException.
			Long exitAccount_UID = Long.valueOf(msg_contentMap.get("ExitAccount-UID"));
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			MemberInfo memberInfo = sysDataCache.getMember(exitAccount_UID,
					message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			// The subtraction unboxes both values, so this compares numbers; using == on two Long
			// objects would compare references.
			if (exitAccount_UID - user.getUid() == 0) {
				news.init("系统通知", "你已经退出群[" + (group == null ? message.getDep_code() : group.getDep_name()) + "]",
						System.currentTimeMillis(), 5);
				// When this user leaves, the cached group is deleted only if it is a
				// PersonGroupInfo; other group kinds stay cached.
				if (group instanceof PersonGroupInfo) {
					sysDataCache.delGroupInfo(message.getDep_code());
				} 
				sysDataCache.addDynamicNews(news);
				Message m = EbCache.getInstance().getHandler().obtainMessage();
				m.what = 101;
				m.obj = message;
				EbCache.getInstance().getHandler().sendMessage(m);
			} else {
				// When both the group and the member are cached, the news shows the username and
				// exitGroup removes the member. Otherwise the raw uid is shown under a different
				// title and the caches are left unchanged.
				if (group != null && memberInfo != null) {
					news.init("系统通知", "成员(" + memberInfo.getUsername()
							+ ")已经退出群[" + group.getDep_name() + "]",
							System.currentTimeMillis(),
							3);
					sysDataCache.exitGroup(message.getDep_code(),
							exitAccount_UID);
				} else {
					news.init("我的消息", "成员(" + exitAccount_UID + ")已经退出群["
							+ (group == null ? message.getDep_code() : group.getDep_name()) + "]",
							System.currentTimeMillis(),
							3);
				}
				sysDataCache.addDynamicNews(news);
				// Blocks the handling thread for three seconds before asking for the group's
				// online-state count. Here what=101 is posted only if that load succeeds, and a
				// failure is silently ignored.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				UserCenter.getInstance().loadGroupLineStateCount(
						new StringBuilder().append(message.getDep_code()).toString(),
						new LoadGroupLineStateCountListener() {
							@Override
							public void onFailure(String errMsg) {
							}

							@Override
							public void onLoadGroupLineStateCount() {
								Message m = EbCache.getInstance().getHandler().obtainMessage();
								m.what = 101;
								m.obj = message;
								EbCache.getInstance().getHandler().sendMessage(m);
							}
						});
			}
		} else if (EB_MSG_TYPE.EB_MSG_UPDATE_GROUP.getValue() == message
				.getMsg_type()) { // 群资料已经修改，需要重新加载群资料
			LogUtils.d("群资料已经修改，需要重新加载群资料");
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(), DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			// The text depends on whether the group is already cached. loadGroup is only started
			// here, and what=101 is posted right away without waiting for it.
			if (group == null) {
				news.init("系统通知", "新增群[" + message.getDep_code() + "]",System.currentTimeMillis(), 5);
			} else {
				news.init("系统通知", "群[" + group.getDep_name() + "]资料已经修改，重新加载群资料",System.currentTimeMillis(),3);
			}
			sysDataCache.addDynamicNews(news);
			UserCenter.getInstance().loadGroup(message.getDep_code());
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_REMOVE_GROUP.getValue() == message.getMsg_type()) { // 被管理员移除群
			LogUtils.d("被管理员移除群");
			Long removeAccount_UID = Long.valueOf(msg_contentMap.get("RemoveAccount-UID"));
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			MemberInfo memberInfo = sysDataCache.getMember(removeAccount_UID,
					message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			// Same numeric uid comparison as the exit case; when the removed account is this user,
			// only a cached PersonGroupInfo is deleted.
			if (removeAccount_UID - user.getUid() == 0) {
				news.init("系统通知", "你被管理员移除群[" + (group == null ? message.getDep_code() : group.getDep_name()) + "]",
						System.currentTimeMillis(), 5);
				if(group instanceof PersonGroupInfo) {
					sysDataCache.delGroupInfo(message.getDep_code());
				} 
			} else {
				if (group != null && memberInfo != null) {
					news.init("系统通知", "成员(" + memberInfo.getUsername()
							+ ")被管理员移除群[" + group.getDep_name() + "]",
							System.currentTimeMillis(), 5);
					sysDataCache.exitGroup(message.getDep_code(), removeAccount_UID);
				} else {
					news.init("系统通知", "成员(" + removeAccount_UID + ")被管理员移除["
							+ (group == null ? message.getDep_code() : group.getDep_name()) + "]",
							System.currentTimeMillis(), 5);
				}
			}
			sysDataCache.addDynamicNews(news);
			// Unlike the exit case, what=101 is posted before the three-second pause. After the
			// line-state count loads, what=14 is posted with the sender uid.
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			UserCenter.getInstance().loadGroupLineStateCount(
					new StringBuilder().append(message.getDep_code()).toString(),
					new LoadGroupLineStateCountListener() {
						@Override
						public void onFailure(String errMsg) {
						}

						@Override
						public void onLoadGroupLineStateCount() {
							Message m = EbCache.getInstance().getHandler().obtainMessage();
							m.what = 14;
							m.obj = message.getFrom_uid();
							EbCache.getInstance().getHandler().sendMessage(m);
						}
					});
		} else if (EB_MSG_TYPE.EB_MSG_ADD_2_GROUP.getValue() == message.getMsg_type()) { // 有新的成员添加进群组(部门)
			LogUtils.d("有新的成员添加进群组(部门)");
			// The display name is the cached group name, or else the raw dep code; an unknown
			// group also starts loadGroup.
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			StringBuffer name = new StringBuffer();
			if (group == null) {
				UserCenter.getInstance().loadGroup(message.getDep_code());
				name.append(message.getDep_code());
			} else {
				name.append(group.getDep_name());
			}

			DynamicNews news = new DynamicNews(message.getMsg_id(), DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			// Content is expected as two ';'-separated parts. The second is compared with the
			// current uid to choose the text, and the first is parsed as a Long for
			// loadMemberByCode. Example: "123;456" with uid 456 gives the "you were added" text
			// and may load 123. Any other shape stores no news and posts no what=101.
			if (StringUtils.isNotBlank(message.getContent())) {
				String[] args = message.getContent().split(";");
				if (args.length == 2) {
					if (StringUtils.equals(args[1], String.valueOf(user.getUid()))) {
						news.init("系统通知", "你已经被管理员添加进群[" + name.toString() + "]",System.currentTimeMillis(), 5);
					} else {
						news.init("系统通知", "有新的成员添加进群[" + name.toString() + "]",System.currentTimeMillis(), 5);
					}
					sysDataCache.addDynamicNews(news);
					Message m = EbCache.getInstance().getHandler().obtainMessage();
					m.what = 101;
					m.obj = message;
					EbCache.getInstance().getHandler().sendMessage(m);
					// The member count is raised by one only for a cached group. The new member is
					// loaded only when that group's member list is already cached and non-empty.
					if (group != null) {
						group.setEmp_count(group.getEmp_count() + 1);
						List<MemberInfo> gms = sysDataCache.getGroupMemberInfos(message
								.getDep_code());
						if (gms != null && gms.size() != 0) {
							UserCenter.getInstance().loadMemberByCode(Long.valueOf(args[0]), null);
						}
					}
				}
			}
			// The pause and the line-state reload run whatever the content held, followed by
			// what=14 with the sender uid on success.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			UserCenter.getInstance().loadGroupLineStateCount(
					new StringBuilder().append(message.getDep_code()).toString(),
					new LoadGroupLineStateCountListener() {
						@Override
						public void onFailure(String errMsg) {
						}

						@Override
						public void onLoadGroupLineStateCount() {
							Message m = EbCache.getInstance().getHandler().obtainMessage();
							m.what = 14;
							m.obj = message.getFrom_uid();
							EbCache.getInstance().getHandler().sendMessage(m);
						}
					});
		} else if (EB_MSG_TYPE.EB_MSG_REQ_ADD_2_GROUP.getValue() == message.getMsg_type()) { // 申请进入群组(部门)
			LogUtils.d("申请进入群组(部门)");
			// Join request: an unread news entry under SENDERKEY_MYMESSAGE names the group, or the
			// raw dep code if the group is not cached, and what=101 is posted.
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYMESSAGE);
			if (group == null) {
				news.init("我的消息",
						"有新的成员申请进入群[" + message.getDep_code() + "]",
						System.currentTimeMillis(),
						3);
			} else {
				news.init("我的消息", "有新的成员申请进入群[" + group.getDep_name() + "]",
						System.currentTimeMillis(),
						3);
			}
			news.noRead();
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_REJECT_ADD_2_GROUP.getValue() == message
				.getMsg_type()) { // 拒绝进入群组(部门)
			LogUtils.d("拒绝进入群组(部门)");
			// Join refused: a system news entry is stored and what=101 is posted; unlike the
			// request, the entry is not marked unread.
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			if (group == null) {
				news.init("系统通知", "被管理员拒绝加入群[" + message.getDep_code() + "]",
						System.currentTimeMillis(), 5);
			} else {
				news.init("系统通知", "被管理员拒绝加入群[" + group.getDep_name() + "]",
						System.currentTimeMillis(), 5);
			}
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_INVITE_ADD_2_GROUP.getValue() == message
				.getMsg_type()) { // 邀请添加进群组(部门)
			LogUtils.d("邀请添加进群组(部门)");
			// Group invitation: built the same way as a join request, as an unread
			// SENDERKEY_MYMESSAGE entry followed by what=101.
			GroupInfo group = sysDataCache.getGroupInfo(message.getDep_code());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYMESSAGE);
			if (group == null) {
				news.init("我的消息",
						"邀请添加进群[" + message.getDep_code() + "]",
						System.currentTimeMillis(),
						3);
			} else {
				news.init("我的消息", "邀请添加进群[" + group.getDep_name() + "]",
						System.currentTimeMillis(),
						3);
			}
			news.noRead();
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_REQ_ADD_CONTACT.getValue() == message.getMsg_type()) { // 申请好友
			LogUtils.d("申请好友");
			// Friend request: the message content itself becomes the text of an unread news entry.
			DynamicNews news = new DynamicNews(message.getMsg_id(), DynamicNews.SENDERKEY_MYMESSAGE);
			news.init("我的消息", message.getContent(), System.currentTimeMillis(),3);
			news.noRead();
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_ACCEPT_ADD_CONTACT.getValue() == message.getMsg_type()) { // 接受加好友
			LogUtils.d("接受加好友");
			// Content is expected as "contactId,version". Example: "42,7" starts loadContact(42),
			// and only on success saves contact-info version 7, stores a news entry with the
			// contact's name and posts what=101. Any other shape does nothing.
			String content = message.getContent();
			if (StringUtils.isNotBlank(content)) {
				String[] temp = content.split(",");
				if (temp.length == 2) {
					// These are final because the anonymous listener reads them after loadContact
					// completes.
					final String con_id = temp[0];
					final String version = temp[1];
					UserCenter.getInstance().loadContact(Long.valueOf(con_id), new LoadContactListener() {

						@Override
						public void onFailure(String errMsg) {
							LogUtils.e(errMsg);
						}

						@Override
						public void onLoadContactSuccess() {
							DbDao.getInstance().saveNew_contact_info_ver(Long.valueOf(version));
							DynamicNews news = new DynamicNews(
									message.getMsg_id(),
									DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
							ContactInfo con = sysDataCache
									.getContactInfoById(Long.valueOf(con_id));
							news.init("系统通知", con.getName() + "同意加为好友！",
									System.currentTimeMillis(),
									5);
							sysDataCache.addDynamicNews(news);
							Message m = EbCache.getInstance().getHandler()
									.obtainMessage();
							m.what = 101;
							m.obj = message;
							EbCache.getInstance().getHandler().sendMessage(m);
						}
					});
				}
			}
		} else if (EB_MSG_TYPE.EB_MSG_REJECT_ADD_CONTACT.getValue() == message
				.getMsg_type()) {// 拒绝加好友
			LogUtils.d("拒绝加好友");
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_MYSYSTEMMESSAGE);
			// Friend request refused: the content becomes the text of a system news entry, and
			// what=101 is posted.
			news.init("系统通知", message.getContent(),
					System.currentTimeMillis(),
					5);
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 101;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_DELETE_CONTACT.getValue() == message
				.getMsg_type()) {// 对方要求删除联系人(不需要通知用户)
			LogUtils.d("对方要求删除联系人");
			if (message.getContent() != null) {
				// Content is expected as "flag,version": a flag of 1 deletes the sender from
				// contacts, and the new contact-info version is saved in every case.
				String[] temp = message.getContent().split(",");
				if (temp != null && temp.length >= 2) {
					// Parts after the second are ignored. This branch stores no news and posts no
					// handler message.
					if (Integer.valueOf(temp[0]) == 1) {
						if (message.getFrom_uid() != null) {
							EbCache.getInstance().getSysDataCache()
									.delContactInfoByUId(message.getFrom_uid());
						}
					}
					Long new_contact_info_ver = Long.valueOf(temp[1]);
					DbDao.getInstance().saveNew_contact_info_ver(
							new_contact_info_ver);
				}
			}
		} else if (EB_MSG_TYPE.EB_MSG_ENTGROUP_VER_INFO.getValue() == message
				.getMsg_type()
				|| EB_MSG_TYPE.EB_MSG_MYGROUP_VER_INFO.getValue() == message
						.getMsg_type()
				|| EB_MSG_TYPE.EB_MSG_GROUP_MEMBER_LINESTATE.getValue() == message
						.getMsg_type()
				|| EB_MSG_TYPE.EB_MSG_GROUP_LINESTATE_COUNT.getValue() == message
						.getMsg_type()) {
			// Version and line-state notices forward the raw Response, not the parsed SysMessage,
			// with what=0.
			UIHandler handle = EbCache.getInstance().getHandler();
			Message msg = handle.obtainMessage();
			msg.what = 0;
			msg.obj = res;
			handle.sendMessage(msg);
		} else if (EB_MSG_TYPE.EB_MSG_SUBSCRIBE_FUNC_INFO.getValue() == message.getMsg_type()) { // 订购功能信息
			LogUtils.d("订购功能信息");
			// Each non-blank sub-id or URL is set on the user and saved at once, so up to three
			// saveUser calls can run.
			String func_url = msg_contentMap.get("func_url");
			String group_msg_subid = msg_contentMap.get("group_msg_subid");
			String find_app_subid = msg_contentMap.get("find_app_subid");
			if (StringUtils.isNotBlank(group_msg_subid)) {
				user.setGroup_msg_subid(group_msg_subid);
				DbDao.getInstance().saveUser();
			}
			if (StringUtils.isNotBlank(find_app_subid)) {
				user.setFind_app_subid(find_app_subid);
				DbDao.getInstance().saveUser();
			}

			if (StringUtils.isNotBlank(func_url)) {
				user.setFunc_url(func_url);
				DbDao.getInstance().saveUser();
			} else {
				// With no func_url, the whole content map is converted to a FuncInfo and added to
				// SysDataCache.
				FuncInfo funcInfo = EntityUtils.getObject(msg_contentMap,FuncInfo.class);
				sysDataCache.addFuncInfo(funcInfo);
			}
		} else if (EB_MSG_TYPE.EB_MSG_CALL_2_GROUP.getValue() == message
				.getMsg_type()) { // 一对一会话转换多人讨论组
			LogUtils.d("一对一会话转换多人讨论组");
			// If the person group is cached, a missing sender member is loaded and then callGroup
			// starts the group call. If the group is not cached, only loadGroup runs and no call
			// is started.
			GroupInfo group = sysDataCache.getPersonGroupInfo(message.getDep_code());
			if(group != null) {
				MemberInfo member = EbCache.getInstance().getSysDataCache().getMemberInfo(message.getDep_code(), message.getFrom_uid());
				if(member == null) {
					UserCenter.getInstance().loadMember(message.getDep_code(), message.getFrom_uid());
				}
				ChatCenter.getInstance().callGroup(message.getDep_code(), null);
			} else {
				UserCenter.getInstance().loadGroup(message.getDep_code());
			}
		} else if (EB_MSG_TYPE.EB_MSG_USER_ONLINE_INCALL.getValue() == message
				.getMsg_type()) { // 用户上线，邀请用户进现有会话
			// Only logged; no state changes.
			LogUtils.d("用户上线，邀请用户进现有会话");
		} else if (EB_MSG_TYPE.EB_MSG_ONLINE_ANOTHER.getValue() == message
				.getMsg_type()) { // 通知自己，已经在其他地方登录，退出前一个连接
			LogUtils.d("通知自己，已经在其他地方登录，退出前一个连接");
			// Posts what=104 with no object attached.
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 104;
			EbCache.getInstance().getHandler().sendMessage(m);
		} else if (EB_MSG_TYPE.EB_MSG_USER_HEAD_CHANGE.getValue() == message
				.getMsg_type()) { // 用户修改头像资源
			// Only logged; no state changes.
			LogUtils.d("用户修改头像资源");
		} else if (EB_MSG_TYPE.EB_MSG_BROADCAST_MESSAGE.getValue() == message
				.getMsg_type()) { // 广播消息
			LogUtils.d("广播消息");
			// The broadcast is stored as an unread news entry using its name as the text, and
			// posted with what=102. It is then acknowledged to the server with U_MARK_ACK_TYPE_OK
			// through the user manager for the user's address.
			BroadcastMessage bmsg = new BroadcastMessage();
			bmsg.setMsg_content(message.getContent());
			bmsg.setMsg_name(message.getMsg_name());
			bmsg.setSendTime(System.currentTimeMillis());
			DynamicNews news = new DynamicNews(message.getMsg_id(),
					DynamicNews.SENDERKEY_BMESSAGE);
			news.init("广播消息", message.getMsg_name(),
					bmsg.getSendTime(), 4);
			news.noRead();
			sysDataCache.addDynamicNews(news);
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 102;
			m.obj = bmsg;
			EbCache.getInstance().getHandler().sendMessage(m);
			EbClientService.getInstance()
					.getEbServiceCache()
					.getEBUserManager(user.getAddress())
					.eb_u_mack(user.getUid(), user.getOnline_key(),
							message.getMsg_id(), ApiConstants.U_MARK_ACK_TYPE_OK, null);
		} else if (EB_MSG_TYPE.EB_MSG_EMOTION_INFO.getValue() == message
				.getMsg_type()) { // 表情包信息
			// Numeric fields are parsed only when their key is present, but a present non-numeric
			// value still throws NumberFormatException. The phrase is set from the raw res_id
			// string even when it is null.
			Resource emotions = new Resource();
			emotions.setCmAppname(msg_contentMap.get("CMAppName"));
			emotions.setCmServer(msg_contentMap.get("CMServer"));
			
			if(msg_contentMap.get("ent_code") != null) {
				emotions.setEnt_code(Long.valueOf(msg_contentMap.get("ent_code")));
			}
			if(msg_contentMap.get("description") != null) {
				emotions.setDescription(msg_contentMap.get("description"));
			}
			if(msg_contentMap.get("res_md5") != null) {
				emotions.setRes_md5(msg_contentMap.get("res_md5"));
			}
			if(msg_contentMap.get("cmhttpServer") != null) {
				emotions.setCmhttpServer(msg_contentMap.get("cmhttpServer"));
			}
			if(msg_contentMap.get("index") != null) {
				emotions.setRindex(Integer.valueOf(msg_contentMap.get("index")));
			}
			emotions.setPhrase(msg_contentMap.get("res_id"));
			if(msg_contentMap.get("res_id") != null) {
				emotions.setRes_id(Long.valueOf(msg_contentMap.get("res_id")));
			}
			if(msg_contentMap.get("res_type") != null) {
				emotions.setRes_type(Integer.valueOf(msg_contentMap.get("res_type")));
			}
			if(msg_contentMap.get("type") != null) {
				emotions.setType(Integer.valueOf(msg_contentMap.get("type")));
			}
	
			// The resource is cached before loadResource is called for it.
			sysDataCache.addResource(emotions);
			UserCenter.getInstance().loadResource(emotions);
		} else if (EB_MSG_TYPE.EB_MSG_USER_LINE_STATE.getValue() == message.getMsg_type()) { // 用户在线状态通知
			LogUtils.d("用户在线状态通知");
			// onlinestate is required; Integer.valueOf throws on a missing or non-numeric value.
			int state = Integer.valueOf(msg_contentMap.get("onlinestate"));
			EbCache.getInstance().getChatCache()
					.changeUserLineState(message.getFrom_uid(), state);
			// Any state at or below the offline value also drops the call with that user.
			if (state <= EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE.getValue()) {
				EbCache.getInstance().getChatCache().removeCall(message.getFrom_uid());
			}
			// Reloads line-state counts for every group listed in the message, with no pause, and
			// posts what=14 with the sender uid on success.
			UserCenter.getInstance().loadGroupLineStateCount(
					message.getMsg_groupidsStr(),
					new LoadGroupLineStateCountListener() {
						@Override
						public void onFailure(String errMsg) {
						}

						@Override
						public void onLoadGroupLineStateCount() {
							Message m = EbCache.getInstance().getHandler()
									.obtainMessage();
							m.what = 14;
							m.obj = message.getFrom_uid();
							EbCache.getInstance().getHandler().sendMessage(m);
						}
					});
		} else if (EB_MSG_TYPE.EB_MSG_FILE.getValue() == message.getMsg_type() 
					|| EB_MSG_TYPE.EB_MSG_RICH.getValue() == message.getMsg_type()) { // 离线文件
			LogUtils.e("接收到离线消息");
			// Held in a local variable that is never reassigned, so the anonymous listener below
			// can read it.
			ChatCache chatCache = EbCache.getInstance().getChatCache();
			if (msg_contentMap != null) {
				// With no dep code the message is one-to-one: the call is registered before
				// getCallInfo is used, the card from f_info is attached and the chat is entered at
				// once with the sender uid. If the content map is null, nothing happens.
				if (message.getDep_code() == null) {
					chatCache.addUserCall(message.getFrom_uid(),Long.valueOf(msg_contentMap.get("callid")));
					CardInfo cardInfo = message.getF_info();
					cardInfo.setTo_card(message.getFrom_uid());
					chatCache.getCallInfo(message.getFrom_uid()).setCardInfo(cardInfo);
					chatCache.setCallUmServer(message.getFrom_uid(),msg_contentMap.get("UMServer"));
					ChatCenter.getInstance().enterChat(msg_contentMap.get("UMServer"),
							Long.valueOf(msg_contentMap.get("callid")),
							msg_contentMap.get("UMKey"), message.getFrom_uid(),
									null);
		        } else {
		           	// For a group, the call is registered, the UM server is stored by dep code and
		           	// the chat is entered only after the group's members load.
		           	UserCenter.getInstance().loadMembers(message.getDep_code(),
							new LoadAllMemberListener() {
								@Override
								public void onFailure(String errMsg) {
									LogUtils.e(errMsg);
								}

								@Override
								public void onLoadAllMemberSuccess() {
									chatCache.addGroupCall(message.getDep_code(),
													Long.valueOf(msg_contentMap.get("callid")));
									chatCache.setCallUmServer(message.getDep_code(),msg_contentMap.get("UMServer"));
									ChatCenter.getInstance().enterChat(msg_contentMap.get("UMServer"), 
											Long.valueOf(msg_contentMap.get("callid")), msg_contentMap.get("UMKey"), 
																	null, message.getDep_code());
									
								}
							});
		        }
		     }    
		} else {
			// Every other message type is forwarded unchanged to the UI handler with what=15.
			Message m = EbCache.getInstance().getHandler().obtainMessage();
			m.what = 15;
			m.obj = message;
			EbCache.getInstance().getHandler().sendMessage(m);
		}

	}
}
