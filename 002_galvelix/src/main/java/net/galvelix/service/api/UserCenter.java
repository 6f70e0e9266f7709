/*
 * Singleton service that carries out account-level operations for the logged-in user. It resolves
 * a user's address server, registers accounts, edits profile fields, settings, password and online
 * state, and edits or deletes enterprise, contact, group and member records. It also downloads
 * resource files. Most methods first read the cached AccountInfo and stop early when nobody is
 * logged in. They then pick the user-manager connection for that user's address, send one request
 * carrying the uid and online key, and turn the asynchronous EBCallBack outcome into a call on the
 * caller's listener, with state codes turned into text by EB_STATE_CODE. After a successful delete
 * or a contact edit, the local system data cache is updated as well.
 */
package net.galvelix.service.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavia.utils.MD5;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.eb.api.DownLoadQueue;
import net.galvelix.eb.api.EBChatManagerInterface;
import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.callback.impl.ReplenishDataThread;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.ConfigConstants;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_SETTING_VALUE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.AppAccountInfo;
import net.galvelix.service.entity.FileCache;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.listener.DelContactListener;
import net.galvelix.service.listener.DelGroupListener;
import net.galvelix.service.listener.DelMemberListener;
import net.galvelix.service.listener.EditContactListener;
import net.galvelix.service.listener.EditEntListener;
import net.galvelix.service.listener.EditGroupListener;
import net.galvelix.service.listener.EditInfoListener;
import net.galvelix.service.listener.EditMemberListener;
import net.galvelix.service.listener.LoadCSAListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

import org.apache.commons.lang.StringUtils;

/**
 * 用户中心
 */
public class UserCenter extends BasicService {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static UserCenter mInstance = new UserCenter();

	/**
	 * Private so that mInstance stays the only instance.
	 */
	private UserCenter() {

	}

	public static UserCenter getInstance() {
		return mInstance;
	}

	/**
	 * Prefers the uid of the user held in memory and falls back to the value persisted in private
	 * preferences under USER_ID. When neither exists it returns -1, so a caller sees -1 rather
	 * than null before the first login has saved an id.
	 */
	public Long getUserid() {
		AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		if (user != null) {
			return user.getUid();
		}

		SharedPreferences pref = EbCache.getInstance().getContext().getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);
		return pref.getLong(ConfigConstants.USER_ID, -1);
	}

	/**
	 * 加载用户地址服务，获取用户地址。
	 * 
	 * @Title: loadCSA 
	 * @param csaId
	 * @param listener
	 */
	public void loadCSA(final String csaId, final LoadCSAListener listener) {
		// Uses the inherited l_query_userUMServer request; every outcome reaches the listener
		// exactly once, either as a uid or as a failure message.
		super.l_query_userUMServer(csaId, new EBCallBack() {
			@Override
			public void success(Response res) {
				// The uid is taken from the response's "uid" field.
				Long uid = CallBackUtils.getPvValue(res, "uid");
				listener.onLogonSuccess(uid);
			}

			@Override
			public void failure(Response res) {
				// An offline code is not treated as an error: that uid is first marked offline in
				// the chat cache, then returned through onLogonSuccess just as on success. Every
				// other code becomes a failure message.
				if (res.getCode() == EB_STATE_CODE.EB_STATE_USER_OFFLINE.getValue()) {
					Long uid = CallBackUtils.getPvValue(res, "uid");
					ChatCenter.getInstance().getChatCache().chatUserOffLine(uid);
					listener.onLogonSuccess(uid);
				} else {
					listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
				}
			}

			@Override
			public void overTime() {
				// Timeout and send failure have no response object, so fixed messages from
				// EB_STATE_CODE are reported instead.
				listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
			}

			@Override
			public void sendFailure() {
				listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			}
		});
	}

	/**
	 * 获取用户信息
	 * 
	 * @Title: getUser
	 * @return
	 */
	public AccountInfo getUser() {
		return EbCache.getInstance().getSysDataCache().getUser();
	}

	/**
	 * 注册用户（帐号）
	 * 
	 * @Title: register
	 * @param app_id                应用编号
	 * @param apppwd                应用密码
	 * @param sAccount              要注册的用户名（帐号）
	 * @param phone                 用户手机
	 * @param sPwd                  用户名（帐号）对应的登录密码
	 * @param sUserName             用户名称
	 * @param sEnterpriseName       企业名称
	 * @param listener              用户注册异步返回监听器 rt_register / RegisterListener
	 */
	public void register(String app_id, String apppwd, String sAccount, Long phone, final String sPwd, final String sUserName, String sEnterpriseName, final RegisterListener listener) {

		// A blank account is rejected at once, before any network request, and the listener is
		// called on the caller's thread.
		if (StringUtils.isBlank(sAccount)) {
			listener.onFailure("注册用户时，帐号不能为空！");
		 	return;
		}

		// Registration is a chain of three requests, each started only from the previous one's
		// success. First it logs on with the application id and password, then it asks which
		// server handles this account, and finally it sends eb_u_reg to that server. A failure at
		// any step ends the chain with one onFailure.
		getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_logon(EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue(), null, app_id, null, apppwd, null, null, new EBCallBack() {

			@Override
			public void success(Response res) {
				// The logon response is mapped to AppAccountInfo and completed with the id and
				// password passed in, then stored in the system data cache. The app online key
				// from this response is what authorises the later eb_u_reg call.
				final AppAccountInfo appInfo = EntityUtils.getObject(res, AppAccountInfo.class);
				appInfo.setApp_id(app_id);
				appInfo.setPwd(apppwd);
				getSysDataCache().setAppInfo(appInfo);

				UserCenter.this.l_query_userRegUMServer(sAccount, new EBCallBack() {
					@Override
					public void success(Response res) {
						// The "um-server" value in the response selects which user-manager
						// connection performs the registration.
						String umServer = CallBackUtils.getPvValue(res, "um-server");
						getEBServiceCache().getEBUserManager(umServer).eb_u_reg(appInfo.getApp_id(), appInfo.getApp_online_key(), sAccount, phone, sPwd, sUserName, sEnterpriseName, 0, new EBCallBack() {
							public void success(Response res) {
								// The server can report an already existing account through the
								// success path, so the code is checked here and that case is
								// turned into a failure.
								if (res.getCode() == EB_STATE_CODE.EB_STATE_ACCOUNT_ALREADY_EXIST.getValue()) {
									listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
								} else {
									listener.onRegisterSuccess();
								}
							}

							public void failure(Response res) {
								listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
							}

							@Override
							public void overTime() {
								listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
							}

							@Override
							public void sendFailure() {
								listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
							}
						});
					}

					@Override
					public void failure(Response res) {
						listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
					}

					@Override
					public void overTime() {
						listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
					}

					@Override
					public void sendFailure() {
						listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
					}
				});
			}

			@Override
			public void failure(Response res) {
				// Only a refused logon closes the logon-center connection; the timeout and
				// send-failure branches leave it in place.
				EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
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
	 * 加载企业信息列表
	 * 
	 * @Title: loadEnterprise
	 */
	public void loadEnterprise() {
		// No callback is passed, so the caller receives no result from this method.
		AccountInfo user = getUser();
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ent_load(user.getUid(), user.getOnline_key(), null, null, -1, -1, -1, ApiConstants.EB_ENT_LOAD_LOAD_EMP, null);
	}

	/**
	 * 加载联系人信息列表
	 * 
	 * @Title: loadContact
	 */
	public void loadContact() {
		AccountInfo user = getUser();
		// Sends eb_ab_load with a null callback, so nothing is reported back to the caller.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ab_load(user.getUid(), user.getOnline_key(), null);
	}

	/**
	 * 加载用户离线信息
	 * 
	 * @Title: loadInfo
	 */
	public void loadInfo() {
		AccountInfo user = getUser();
		// Without a logged-in user only an error is logged and no request is sent.
		if (user == null) {
			Log.err("加载离线信息时，必须先登录！");
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_load(user.getUid(), user.getOnline_key(), null);
	}

	/**
	 * 设置默认登录群组
	 * 需要在登录成功之后设置
	 * 
	 * @Title: setMyDefaultMemberCode
	 * @param sNewDefaultMemberCode
	 * @param listener
	 */
	public void setMyDefaultMemberCode(Long sNewDefaultMemberCode, final EditInfoListener listener) {
		// The argument is checked before the login state, so a null code is reported even when
		// nobody is logged in.
		AccountInfo user = getUser();
		if (sNewDefaultMemberCode == null) {
			listener.onFailure("设置默认群组（部门）编号时，群组（部门）编号不能为空！");
			return;
		}
		if (user == null) {
			listener.onFailure("设置默认群组（部门）编号时，必须先登录！");
			return;
		}
		// eb_u_sinfo takes, after uid and online key, five slots in this order: name, description,
		// password digest, setting value and default member code. Each setter in this class fills
		// only its own slots and leaves the rest null; this one fills the fifth. Only success and
		// failure are overridden in this callback.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null, null, null, sNewDefaultMemberCode, new EBCallBack() {
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}
		});
	}

	/**
	 * 设置个人设置项
	 * 
	 * @Title: setMyAccountSetting
	 * @param nNewSetting           设置值
	 * @param listener              用户信息更新回调
	 */
	public void setMyAccountSetting(EB_SETTING_VALUE nNewSetting, final EditInfoListener listener) {
		AccountInfo user = getUser();
		if (nNewSetting == null) {
			listener.onFailure("更新个人设置时，设置值不能为空！");
			return;
		}
		if (user == null) {
			listener.onFailure("更新个人设置时，必须先登录！");
			return;
		}
		// The enum's integer value is sent in the fourth slot, the setting slot.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null, null, nNewSetting.getValue(), null, new EBCallBack() {
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}
		});
	}
	
	/**
	 * 更新用户名(用户中文名)与用户描述
	 * 
	 * @Title: updatePersonInfo
	 * @param sNewUserName             新的用户名（中文名）
	 * @param sNewDescription          新的用户描述
	 * @param listener                 用户信息更新异步返回监听器
	 */
	public void updatePersonInfo(String sNewUserName, String sNewDescription, final EditInfoListener listener) {
		AccountInfo user = getUser();

		if (user == null) {
			listener.onFailure("更新帐号时，必须先登录！");
			return;
		}
		// Fills the name and description slots together in one request; either may be null as
		// passed by the caller.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), sNewUserName, sNewDescription, null, null, null, new EBCallBack() {
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}
		});
	}

	/**
	 * 修改用户描述（备注）
	 * 
	 * @Title: setDescription
	 * @param sNewDescription               新的用户描述（备注）
	 * @param listener                      用户信息修改异步返回监听器
	 */
	public void setDescription(String sNewDescription, final EditInfoListener listener) {
		AccountInfo user = getUser();
		// A null description is replaced by an empty string before sending, so the description
		// slot is never null in this request, unlike the untouched slots.
		if (sNewDescription == null) {
			sNewDescription = "";
		}
		if (user == null) {
			listener.onFailure("更新帐号备注时，必须先登录！");
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), null, sNewDescription, null, null, null, new EBCallBack() {
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}
		});
	}

	/**
	 * 修改用户名
	 * 
	 * @Title: changeUserName
	 * @param sNewUserName           新的用户名
	 * @param listener               用户信息修改异步返回监听器
	 */
	public void changeUserName(String sNewUserName, final EditInfoListener listener) {
		AccountInfo user = getUser();
		// As in setDescription, null becomes an empty string and is sent in the name slot.
		if (sNewUserName == null) {
			sNewUserName = "";
		}
		if (user == null) {
			listener.onFailure("修改用户名称时，必须先登录！");
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), sNewUserName, null, null, null, null, new EBCallBack() {
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}
		});
	}

	/**
	 * 修改用户密码
	 * 
	 * @Title: changePassword
	 * @param sNewPassword          新的用户密码
	 * @param listener              用户信息修改成功后的异步返回监听器
	 */
	public void changePassword(String sNewPassword, final EditInfoListener listener) {
		AccountInfo user = getUser();
		// A blank password is rejected before the login check, and nothing is sent.
		if (StringUtils.isBlank(sNewPassword)) {
			listener.onFailure("修改密码时，密码不能为空！");
			return;
		}
		if (user == null) {
			listener.onFailure("修改密码时，必须先登录！");
			return;
		}
		// The password is never sent as typed. The account name is prefixed to it and the MD5
		// digest is sent in the password slot. For example, account "user01" with password
		// "secret" sends the digest of "user01secret", so a rename of the account would change the
		// digest of the same password.
		String pwdMd5 = MD5.GetMD5Code(user.getAccount() + sNewPassword);
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null, pwdMd5, null, null, new EBCallBack() {

			@Override
			public void success(Response res) {
				listener.onEditInfoSuccess();
			}

			@Override
			public void failure(Response res) {
				listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
			}

		});
	}

	/**
	 * 修改用户在线状态
	 * 
	 * @Title: setLineState
	 * @param nNewLineState           在线状态
	 */
	public void setLineState(EB_USER_LINE_STATE nNewLineState) {
		AccountInfo user = getUser();
		if (nNewLineState == null) {
			Log.err("修改在线状态时，状态值不能为空！");
			return;
		}
		if (user == null) {
			Log.err("修改在线状态时，必须先登录！");
			return;
		}
		// The state value is combined by bitwise OR with the EB_USER_CHANGE_STATE flag, so the
		// chosen state's bits and the change flag travel in one integer. The session id and logon
		// type of the cached user are passed along. No callback is given, so the result is not
		// reported.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_online(user.getUs_id(), user.getLogon_type(), 
				user.getUid(), user.getOnline_key(), 
				nNewLineState.getValue() | EB_USER_LINE_STATE.EB_USER_CHANGE_STATE.getValue(),  null);
	}
	
	/**
	 * 设置群组（部门）头像
	 * 
	 * @Title: setGroupHead
	 * @param sGroupCode                 群组（部门）编号
	 * @param sFilePath                  头像路径
	 */
	public void setGroupHead(String sGroupCode, String sFilePath) {
		AccountInfo user = getUser();
		// The group code is checked before the login state. This method takes no listener, so
		// problems are only logged.
		if (StringUtils.isBlank(sGroupCode)) {
			Log.err("设置群组头像时，群组编号不能为空！");
			return;
		}
		if (user == null) {
			Log.err("设置群组头像时，必须先登录！");
			return;
		}
		
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_shead(user.getUid(), user.getOnline_key(), sGroupCode, new EBCallBack() {
			public void success(Response res) {
				String cm_server = CallBackUtils.getPvValue(res, "cm-server");
				String h_r_id = CallBackUtils.getPvValue(res, "h-r-id");
			}
		});
	}
	
	/**
	 * One pool of 10 threads is shared by every loadResource download. At most 10
	 * ReplenishDataThread workers run at a time, and further ones wait in the pool's queue.
	 */
	private ExecutorService replenishDatapool  = Executors.newFixedThreadPool(10);
	/**
	 * 从服务器下载资源文件（表情）
	 * 
	 * @Title: loadResource
	 * @param resid
	 * @param cmServer
	 */
	public void loadResource(final Long resid, final String cmServer) {
		// Downloading is a chain of two requests. First it enters the chat manager for cmServer
		// with the user's uid and acm key, then it sends a receive-file mark ack for resid. Only
		// the success of each step continues; no other outcome is handled here.
		final AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		final EBChatManagerInterface ebcm =EbCache.getInstance().getEbServiceCache().getEBChatManager(cmServer);
		ebcm.eb_cm_enter(user.getLogon_type(), user.getUid(), null, null, null, user.getUid(), user.getAcm_key(),new EBCallBack(){
			@Override
			public void success(Response res) {
				ebcm.eb_cm_mack(user.getUid(), user.getUid(), 
						resid, null, ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE, new EBCallBack() {
					@Override
					public void success(Response res) {
						// The ack response gives the message id, packet length, resource id and
						// total size used to set up the transfer.
						Long msg_id = CallBackUtils.getPvValue(res, "msg-id");
						Integer pack_len = CallBackUtils.getPvValue(res, "pack-len");
						
						Long r_id = CallBackUtils.getPvValue(res, "r-id");
						// Links the resource id to the message id in the download queue, so the
						// download can be found by either id.
						DownLoadQueue.getInstance().setQueueMsgId(r_id, msg_id);
						
						Integer size = CallBackUtils.getPvValue(res, "size");
						// The cache entry records the transfer's start time and a target under the
						// emotions path. The file is named with the decimal form of r_id, so r_id
						// 1234 is saved as "1234".
						FileCache fileCache = new FileCache(msg_id, user.getUid(), size, pack_len);
						fileCache.setStartTime(System.currentTimeMillis());
						fileCache.setFilePath(FileCacheUtils.getEmotionsPath());
						fileCache.setFileName(String.valueOf(r_id));
						fileCache.setCmServer(cmServer);
						
						// The entry is placed in the temp cache under msg_id before the worker is
						// submitted, so it already exists when the worker starts.
						EbCache.getInstance().getTempCache().getMsgdatas().put(msg_id, fileCache);
						replenishDatapool.execute(new ReplenishDataThread(msg_id, user.getUid(), fileCache));
					}
				});
			}
		});
	}
	
	/**
	 * 直接加载资源文件
	 * 
	 * @Title: loadResource
	 * @param resource             资源文件
	 */
	public void loadResource(final Resource resource) {
		// 本地已有资源文件时直接返回
		if (FileCacheUtils.hasResourceFile(resource)) {
			// Returns when the file is already on disk, so a download happens only for resources
			// that are missing locally.
			return;
		}
		// Otherwise it delegates to the id-and-server overload, which needs a logged-in user.
		loadResource(resource.getRes_id(), resource.getCmServer());
	}
	
	/**
	 * 更新或添加企业
	 * 
	 * @Title: updateEnterprise
	 * @param ent_code
	 * @param ent_name
	 * @param phone
	 * @param fax
	 * @param email
	 * @param url
	 * @param address
	 * @param description
	 * @param listener                              企业信息编辑异步返回监听器   rt_ent_edit / EditEntListener
	 */
	public void updateEnterprise(Long ent_code, String ent_name, String phone, String fax, String email, String url, String address, String description, final EditEntListener listener) {
		// Here the listener is optional: every branch checks it for null, so passing null sends
		// the edit without any result being reported.
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("添加或编辑企业信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ent_edit(user.getUid(), user.getOnline_key(), ent_code, ent_name, phone, fax, email, url, address, description, new EBCallBack() {
			public void success(Response res) {
				if (listener != null) {
					listener.onEditEntSuccess();
				}
			}

			public void failure(Response res) {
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
	 * 添加或更新联系人信息
	 * 
	 * @Title: addOrUpdateContact
	 * @param contact                          联系人用户名
	 * @param group                            联系人分组名称
	 * @param name                             联系人显示名称
	 * @param phone
	 * @param email
	 * @param address
	 * @param description
	 * @param company
	 * @param job_title
	 * @param fax
	 * @param tel
	 * @param url
	 * @param listener                         联系人信息编辑异步返回监听器  rt_ab_edit
	 */
	public void addOrUpdateContact(final String contact, final String group, final String name, Long phone, String email, String address, String description, String company, String job_title, String fax, String tel, String url, final EditContactListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("添加或编辑联系人信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ab_edit(user.getUid(), user.getOnline_key(), contact, group, name, phone, email, address, description, company, job_title, fax, tel, url, new EBCallBack() {
			public void success(Response res) {
				// The local contact cache is updated only after the server accepts the edit, using
				// the same values that were sent, and then the listener is told.
				EbCache.getInstance().getSysDataCache().addOrUpdateContact(contact, group, name, phone, email, address, description, company, job_title, fax, tel, url);
				if (listener != null) {
					listener.onEditContactSuccess();
				}
			}

			public void failure(Response res) {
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
	 * 删除联系人信息
	 * 
	 * @Title: delContact
	 * @param contact                             联系人对应用户名
	 * @param listener                            删除联系人异步返回监听器  rt_ab_del
	 */
	public void delContact(final String contact, final DelContactListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("删除联系人信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ab_del(user.getUid(), user.getOnline_key(), contact, new EBCallBack() {
			public void success(Response res) {
				// The contact is removed from the local cache only on success, so a failed or
				// timed-out delete leaves the cache unchanged.
				EbCache.getInstance().getSysDataCache().delContactInfo(contact);
				if (listener != null) {
					listener.onDelContactSuccess();
				}
			}

			public void failure(Response res) {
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
	 * 执行添加或更新群组（部门）信息操作
	 * 
	 * @Title: addOrUpdateGroup
	 * @param ent_code                      企业编号
	 * @param dep_code                      部门编号 
	 * @param dep_name                      部门名称
	 * @param parent_code
	 * @param phone
	 * @param fax
	 * @param email
	 * @param url
	 * @param address
	 * @param description
	 * @param listener                      群组（部门）信息编辑异步返回监听器   rt_dep_edit / EditGroupListener
	 */
	public void addOrUpdateGroup(long ent_code, Long dep_code, String dep_name, Long parent_code, String phone, String fax, String email, String url, String address, String description, final EditGroupListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("添加或编辑群组信息时，必须先登录！");
			}
			return;
		}
		// ent_code is a primitive long and must always be given, while the other codes may be
		// null.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_dep_edit(user.getUid(), user.getOnline_key(), ent_code, dep_code, dep_name, parent_code, phone, fax, email, url, address, description, new EBCallBack() {
			public void success(Response res) {
				// The listener receives the dep_code value from the response rather than the
				// argument, so it gets the code as the server saved it. The local cache is not
				// changed here.
				Long saved_dep_code = CallBackUtils.getPvValue(res, "dep_code");
				if (listener != null) {
					listener.onEditGroupSuccess(saved_dep_code);
				}
			}

			public void failure(Response res) {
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
	 * 删除群组（部门）信息
	 * 
	 * @Title: delGroup
	 * @param dep_code                          群组（部门）编号
	 * @param listener                          删除群组（部门）信息异步返回监听器  rt_dep_del
	 */
	public void delGroup(final Long dep_code, final DelGroupListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("刪除群组信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_dep_del(user.getUid(), user.getOnline_key(), dep_code, new EBCallBack() {
			public void success(Response res) {
				// The group is removed from the local cache only after the server confirms the
				// delete.
				EbCache.getInstance().getSysDataCache().delGroupInfo(dep_code);
				if (listener != null) {
					listener.onDelGroupSuccess();
				}
			}

			public void failure(Response res) {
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
	 * 添加或更新成员（员工）信息
	 * 
	 * @Title: addOrUpdateMember
	 * @param dep_code                  部门编号
	 * @param emp_code                  员工编号
	 * @param emp_account               员工账号
	 * @param username                  员工名称
	 * @param gender                    性别
	 * @param birthday                  生日
	 * @param job_title                 职称
	 * @param job_position              职务
	 * @param cell_phone                手机
	 * @param fax                       传真
	 * @param work_phone                工作电话
	 * @param email                     邮件
	 * @param address                   地址
	 * @param description               描述信息
	 * @param need_emp_info              员工不存在时是否添加为新员工
	 * @param manager_level              是否管理员
	 * @param listener                   成员（员工）信息编辑异步返回监听器   rt_emp_edit / EditMemberListener
	 */
	public void addOrUpdateMember(Long dep_code, Long emp_code, String emp_account, String username, Integer gender, Integer birthday, String job_title, Integer job_position, String cell_phone, String fax, String work_phone, String email, String address, String description,
			int need_emp_info, Integer manager_level, final EditMemberListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("添加或编辑成员信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_emp_edit(user.getUid(), user.getOnline_key(), dep_code, emp_code, emp_account, username, gender, birthday, job_title, job_position, cell_phone, fax, work_phone, email, address, description, need_emp_info, manager_level, new EBCallBack() {
			public void success(Response res) {
				// Both the saved employee code and the employee's uid come from the response and
				// are handed to the listener; the local cache is not changed on edit.
				Long saved_emp_code = CallBackUtils.getPvValue(res, "emp_code");
				Long emp_uid = CallBackUtils.getPvValue(res, "emp_uid");
				if (listener != null) {
					listener.onEditMemberSuccess(saved_emp_code, emp_uid);
				}
			}

			public void failure(Response res) {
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
	 * 删除成员（员工）信息
	 * 
	 * @Title: delMember
	 * @param emp_code                              员工编号
	 * @param delete_account                        是否删除帐号
	 * @param listener                              成员（员工）信息删除异步返回监听器   rt_emp_del / DelMemberListener
	 */
	public void delMember(final Long emp_code, boolean delete_account, final DelMemberListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("刪除成员信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_emp_del(user.getUid(), user.getOnline_key(), emp_code, delete_account, new EBCallBack() {
			public void success(Response res) {
				// Only after the server confirms the delete is the member removed from the local
				// cache by employee code; delete_account only affects the request sent.
				EbCache.getInstance().getSysDataCache().delGroupMemberInfo(emp_code);
				if (listener != null) {
					listener.onDelMemberSuccess();
				}
			}

			public void failure(Response res) {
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
}
