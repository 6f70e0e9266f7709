/*
 * Singleton service that carries the current account's requests to the user-manager server:
 * registration, profile edits, contacts and contact groups, enterprise departments, personal
 * groups, group members, online states, resources and client version checks. Nearly every method
 * reads the logged-in AccountInfo from EbCache's SysDataCache and picks the user manager for that
 * account's address. It passes an EBCallBack whose results go into SysDataCache, into the local
 * database through DbDao or DbUtils, and on to the caller's listener. Multi-packet loads arrive
 * through receiveTemp and are gathered in a LoadDataTempCache until the announced count is
 * reached; the full list then replaces the cached one and the last response is posted to the
 * shared UIHandler. Group and contact loads compare new and old version records, reusing memory or
 * database copies when they match and refetching otherwise.
 */
package net.galvelix.service.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galvelix.eb.api.EBChatManagerInterface;
import net.galvelix.eb.api.EBClient;
import net.galvelix.eb.api.runnable.DownLoadQueue;
import net.galvelix.eb.api.runnable.OverTimeRunnable;
import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.callback.impl.ReplenishDataThread;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.EbClientService;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.cache.LoadDataTempCache;
import net.galvelix.service.cache.SysDataCache;
import net.galvelix.service.cache.UIHandler;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.ConfigConstants;
import net.galvelix.service.constants.EB_GROUP_TYPE;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.AppAccountInfo;
import net.galvelix.service.entity.CardInfo;
import net.galvelix.service.entity.ClientVer;
import net.galvelix.service.entity.ContactGroup;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.DepartmentInfo;
import net.galvelix.service.entity.DepartmentVer;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.EnterpriseInfo;
import net.galvelix.service.entity.FileCache;
import net.galvelix.service.entity.FnavInfo;
import net.galvelix.service.entity.GroupInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.MemberLineState;
import net.galvelix.service.entity.PersonGroupInfo;
import net.galvelix.service.entity.PersonGroupVer;
import net.galvelix.service.entity.Resource;
import net.galvelix.service.entity.SearchResultInfo;
import net.galvelix.service.entity.SysMessage;
import net.galvelix.service.entity.VersionInfo;
import net.galvelix.service.listener.AddToPersonGroupListener;
import net.galvelix.service.listener.CheckClientVerListener;
import net.galvelix.service.listener.DelContactListener;
import net.galvelix.service.listener.DelGroupListener;
import net.galvelix.service.listener.DelMemberListener;
import net.galvelix.service.listener.EditContactListener;
import net.galvelix.service.listener.EditEntListener;
import net.galvelix.service.listener.EditGroupListener;
import net.galvelix.service.listener.EditInfoListener;
import net.galvelix.service.listener.EditMemberListener;
import net.galvelix.service.listener.FnavArgsListener;
import net.galvelix.service.listener.LoadAllGroupListener;
import net.galvelix.service.listener.LoadAllMemberListener;
import net.galvelix.service.listener.LoadCSAListener;
import net.galvelix.service.listener.LoadContactListener;
import net.galvelix.service.listener.LoadEnterpriseListener;
import net.galvelix.service.listener.LoadFnavListener;
import net.galvelix.service.listener.LoadGroupLineStateCountListener;
import net.galvelix.service.listener.LoadGroupListener;
import net.galvelix.service.listener.LoadMemberLineStateListener;
import net.galvelix.service.listener.LoadMemberListener;
import net.galvelix.service.listener.QueryUserListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.service.listener.SearchMemberListener;
import net.galvelix.service.listener.SetHeadListener;
import net.galvelix.service.localdatabase.DbDao;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户中心类
 * 
 * 
 */
public class UserCenter extends BasicService {

	/**
	 * Eagerly created single instance; the private constructor below leaves getInstance as the
	 * only way to reach it.
	 */
	private static UserCenter mInstance = new UserCenter();

	private UserCenter() {
	}

	public static UserCenter getInstance() {

		return mInstance;

	}

	/**
	 * Returns true when either EBClient flag, noNetwork or reOnline, is set, and false only when
	 * both are clear.
	 */
	public boolean checkNetwork() {

		// 如果设置了无网络状态
		if (EBClient.noNetwork) {
			return true;
		}

		// 如果设置了掉线状态
		if (EBClient.reOnline) {
			return true;
		}

		return false;

	}

	/**
	 * 获取当前用户id
	 * 
	 * @return
	 */
	public Long getUserid() {

		// The cached logged-in account wins; the stored preference below is read only when no
		// account is cached.
		AccountInfo user = EbCache.getInstance().getSysDataCache().getUser();
		if (user != null) {
			return user.getUid();
		}

		// Without a logged-in user, the id saved in "misavia_config" under "<serviceId>user_id"
		// is used. If nothing was saved, the result is -1.
		SharedPreferences sharedPreferences = EbCache
				.getInstance()
				.getContext()
				.getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);

		return sharedPreferences.getLong(
				EbCache.getInstance().getSysDataCache().getServiceId()
						+ ConfigConstants.USER_ID, -1L);

	}

	/**
	 * Looks up csaId through LogonCenter. A missing account is reported as failure. An offline
	 * reply still ends in onLogonSuccess, after the chat cache marks that uid offline. Any other
	 * code also reaches onLogonSuccess with whatever uid the reply carries.
	 */
	public void loadCSA(String csaId, final LoadCSAListener listener) {

		// 查询用户登录信息
		LogonCenter.getInstance().l_query_userUMServer(csaId, new EBCallBack() {

			public void success(Response res) {
				if (res.getCode() == EB_STATE_CODE.EB_STATE_ACCOUNT_NOT_EXIST
						.getValue()) {
					// Only this branch checks listener for null; the success and failure paths
					// below call it directly.
					if (listener != null) {
						listener.onFailure(EB_STATE_CODE.EB_STATE_ACCOUNT_NOT_EXIST
								.getMessage());
					}
					return;
				}
				Long uid = (Long) CallBackUtils.getPvValue(res, "uid");
				// 服务器返回离线时，同步更新缓存中的在线状态
				if (res.getCode() == EB_STATE_CODE.EB_STATE_USER_OFFLINE
						.getValue()) {
					ChatCenter
							.getInstance()
							.getChatCache()
							.changeUserLineState(
									uid,
									EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE
											.getValue());
				}
				listener.onLogonSuccess(uid);
			}

			public void failure(String err) {

				listener.onFailure(err);

			}

		});

	}

	/**
	 * 获取用户
	 * 
	 * @return
	 */
	public AccountInfo getUser() {

		return EbCache.getInstance().getSysDataCache().getUser();
	}

	/**
	 * 注册用户
	 * 
	 * @param sAccount
	 *            注册用户帐号
	 * @param sPwd
	 *            用户密码
	 * @param sUserName
	 *            用户名称
	 * @param sEnterpriseName
	 *            企业名称
	 */
	public void register(final String sAccount, final String sPwd,
			final String sUserName, final String sEnterpriseName,
			final RegisterListener listener) {

		// The blank-account check comes before the AppAccountInfo check, so an empty account is
		// rejected even when app info is missing.
		if (StringUtils.isBlank(sAccount)) {

			listener.onFailure("注册用户时，帐号不能为空！");

			return;

		}
		final AppAccountInfo appInfo = EbCache.getInstance().getSysDataCache()
				.getAppInfo();
		if (appInfo == null) {

			listener.onFailure("网络通讯问题，请退出程序后重新验证一次服务!");

			return;

		}

		// Registration takes two round trips: first ask which user-manager server handles
		// sAccount, then send eb_u_reg to that server, signed with the app id and app online key.
		LogonCenter.getInstance().l_query_userRegUMServer(sAccount,
				new EBCallBack() {

					public void success(Response res) {

						// The server address comes from the first reply's "um-server" parameter
						// and picks the manager for the second request.
						String umServer = (String) CallBackUtils.getPvValue(
								res, "um-server");

						getEBServiceCache().getEBUserManager(umServer)
								.eb_u_reg(appInfo.getApp_id(),
								appInfo.getApp_online_key(), sAccount, null,
								null, sPwd, null, null, null, null,
								sUserName, sEnterpriseName, new EBCallBack() {

									public void success(Response res) {

										// Only EB_STATE_OK counts as success; any other code is
										// turned into its message through EB_STATE_CODE.getMessage
										// and reported as failure.
										if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
												.getValue()) {
											// 注册成功

											listener.onRegisterSuccess();

										} else {

											listener.onFailure(EB_STATE_CODE
													.getMessage(res.getCode()));

										}

									}

									public void failure(String err) {

										listener.onFailure(err);

									}

								});

					}
					
				});

	}

	/**
	 * 搜索群组成员
	 * 
	 * @param search_key
	 *            查询关键字
	 * @param listener
	 */

	public void searchMember(final String search_key,
			final SearchMemberListener listener) {
		// 如果关键字为空，返回空的查询结果
		if (StringUtils.isBlank(search_key)) {
			// A blank key short-circuits with a null result list, not an empty one, and no request
			// is sent.
			if (listener != null) {
				listener.onSearchMemberSuccess(null);
			}
			return;
		}
		// Expects a logged-in user, since the account's address picks the server and its uid and
		// online key sign the request.
		AccountInfo user = getUser();
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_load(user.getUid(), user.getOnline_key(), search_key,
						null, null, null, null, -1, -1, -1, 1, 0, 0, 0,
						new EBCallBack() {

							// One collector per search; it lives inside this callback, so
							// concurrent searches do not share results.
							private LoadDataTempCache<MemberInfo> temp = new LoadDataTempCache<MemberInfo>();

							public void failure(String err) {
								if (listener != null) {
									listener.onFailure(err);
								}
							}

							// Called for every intermediate packet of the load; the final reply
							// arrives in success once the packets have been gathered.
							public void receiveTemp(Response res) {

								loadMember(res);

							}

							// 查询成功后，将查询到的成员组装成查询结果返回
							public void success(Response res) {
								// Each gathered member becomes a result of type 0 whose source
								// label names the cached group its dep_code belongs to: a
								// department, a personal group, or the generic label when the
								// group is not cached.
								List<SearchResultInfo> sri = new ArrayList<SearchResultInfo>();
								for (MemberInfo m : temp.getData()) {
									SearchResultInfo sc = new SearchResultInfo();
									sc.setType(0);
									sc.setName(m.getUsername());
									sc.setUid(m.getEmp_uid());
									// 这里要返回查询结果所属群组
									GroupInfo group = EbCache.getInstance()
											.getSysDataCache()
											.getGroupInfo(m.getDep_code());
									if (group != null) {
										if (group instanceof DepartmentInfo) {
											sc.setSrc("来自企业部门-"
													+ group.getDep_name());
										} else {

											sc.setSrc("来自个人群组-"
													+ group.getDep_name());
										}

									} else {
										sc.setSrc("群组成员");
									}
									sc.setObj(m);
									sri.add(sc);
								}
								if (listener != null) {
									listener.onSearchMemberSuccess(sri);
								}

							}

							private void loadMember(Response res) {

								// 成员总数
								Integer empCount = (Integer) CallBackUtils
										.getPvValue(res, "emp-count");
								// A packet carrying "emp-count" sets the expected total; any other
								// packet is parsed as one MemberInfo. loadFinish is tested after
								// every packet, count or member, so completion is detected
								// whichever one arrives last.
								if (empCount != null) {
									temp.setCount(empCount);
								} else {
									MemberInfo memberInfo = EntityUtils
											.getObject(res, MemberInfo.class);
									temp.addData(memberInfo);
								}
								// The completion check runs under the collector's lock so two
								// packets arriving together are handled one at a time here.
								synchronized (temp) {
									if (temp.loadFinish()) {
										UIHandler handle = EbCache
												.getInstance().getHandler();
										Message msg = handle.obtainMessage();
										msg.what = 0;
										msg.obj = res;
										handle.sendMessage(msg);
									}
								}

							}
						});

	}

	/**
	 * 根据群组成员编号加载群组成员信息
	 * 
	 * @param emp_code
	 *            群组成员编码
	 */
	public void loadMemberByCode(final Long emp_code,
			final LoadMemberListener listener) {

		// Loads a single member by emp_code. Each packet is cached under the member's own dep_code
		// and saved through DbDao, and the listener gets the member parsed from the final reply.
		AccountInfo user = getUser();
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_load(user.getUid(), user.getOnline_key(), null, null,
						null, emp_code, null, -1, -1, -1, 1, 0, 0, 0,
						new EBCallBack() {
							public void receiveTemp(Response res) {

								loadMember(res);

							}

							// Unlike the group loads there is no count packet here; every packet
							// is treated as a member and posted to the handler straight away.
							private void loadMember(Response res) {
								MemberInfo memberInfo = EntityUtils.getObject(
										res, MemberInfo.class);

								EbCache.getInstance()
										.getSysDataCache()
										.addGroupMemberInfo(
												memberInfo.getDep_code(),
												memberInfo);
								DbDao.getInstance().saveMember(memberInfo);

								UIHandler handle = EbCache
										.getInstance().getHandler();
								Message msg = handle.obtainMessage();
								msg.what = 0;
								msg.obj = res;
								handle.sendMessage(msg);

							}

							public void success(Response res) {

								if (listener != null) {

									listener.onLoadMemberSuccess(EntityUtils
											.getObject(res, MemberInfo.class));

								}

							}

						});
	}

	/**
	 * 加载群组成员信息
	 * 
	 * @param groupid
	 *            群组ID
	 * @param uid
	 *            用户ID
	 * 
	 */
	public void loadMember(final Long groupid, final Long uid) {
		// Refreshes one member (uid) of groupid with no listener; the result lands only in the
		// cache and the local database, and success does nothing.
		AccountInfo user = getUser();
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_load(user.getUid(), user.getOnline_key(), null,
						groupid, null, null, uid, -1, -1, -1, 1, 0, 0, 0,
						new EBCallBack() {

							public void receiveTemp(Response res) {

								loadMember(res);

							}

							private void loadMember(Response res) {
								MemberInfo memberInfo = EntityUtils.getObject(
										res, MemberInfo.class);

								LogUtils.d("正在加载服务器上的群组成员信息："
										+ memberInfo.getUsername());
								// A member with a blank display name takes its account name, so
								// lists never show an empty name for it.
								if (StringUtils.isBlank(memberInfo
										.getUsername())) {
									memberInfo.setUsername(memberInfo
											.getEmp_account());
								}
								// The member is filed under the requested groupid, not under the
								// dep_code carried in the reply.
								EbCache.getInstance()
										.getSysDataCache()
										.addGroupMemberInfo(groupid, memberInfo);

								// 更新数据库
								DbUtils db = DbUtils.create(EbCache
										.getInstance().getContext(), EbCache
										.getInstance().getSysDataCache()
										.getLocalDataName(user.getUid()));
								// The save goes to the per-user database named by
								// getLocalDataName; a DbException is only logged, and the cache
								// update above stays in place.
								try {
									db.save(memberInfo);
									LogUtils.d("加载最新的群组成员信息保存到本地数据库");
								} catch (DbException e) {
									LogUtils.e(e.getMessage());
								}
								
							}

							public void success(Response res) {

							}

						});

	}

	/**
	 * 加载群组下的所有群组成员信息
	 * 
	 * @param groupId
	 *            群组ID
	 * @param listener
	 */
	public void loadMembers(final Long groupId,
			final LoadAllMemberListener listener) {
		// Picks the cheapest source for a group's members. When the group version is unchanged it
		// uses memory first, then the local database; a version change, an empty database or a
		// member-count mismatch goes to the server through loadServiceMembers.
		final SysDataCache sysDataCache = EbCache.getInstance()
				.getSysDataCache();
		// 比较群组版本号
		if (sysDataCache.equalsGroupVer(groupId)) {
			final DepartmentInfo depInfo = sysDataCache
					.getDepartmentInfo(groupId);
			// Memory copy present: it is trusted only when the department's emp_count matches its
			// size. Example: emp_count 5 with 4 cached members sets emp_count to 4 and reloads
			// from the server; 4 and 4, or no DepartmentInfo at all, succeeds at once.
			if (sysDataCache.getGroupMemberInfos(groupId) != null) {
				if (depInfo != null
						&& depInfo.getEmp_count()
								- sysDataCache.getGroupMemberInfos(groupId)
										.size() != 0) {
					depInfo.setEmp_count(sysDataCache
							.getGroupMemberInfos(groupId).size());
					LogUtils.d("加载内存缓存数据时，群组为空，或者群组的成员数量与本地数据库缓存不匹配，加载服务器数据");
					loadServiceMembers(groupId, listener);
					return;
				}
				LogUtils.d("加载本地内存缓存的数据");
				// No line-state refresh on this path; members keep the states already held in
				// memory.
				if (listener != null)
					listener.onLoadAllMemberSuccess();
				return;
			}

			// 如果版本没有更新，加载本地数据库缓存数据
			final List<MemberInfo> localMemberlist = DbDao.getInstance()
					.getGroupMembers(groupId);
			// Database copy: the same count check as above applies. On a match the list goes into
			// memory before the online states are fetched, so the cache is filled even if the
			// state load fails.
			if (localMemberlist != null && localMemberlist.size() != 0) {
				LogUtils.d("如果版本没有更新，加载本地数据库缓存数据");
				if (depInfo != null
						&& depInfo.getEmp_count() - localMemberlist.size() != 0) {
					depInfo.setEmp_count(localMemberlist.size());
					LogUtils.d("群组为空，或者群组的成员数量与本地数据库缓存不匹配，加载服务器数据");
					loadServiceMembers(groupId, listener);
					return;
				}

				sysDataCache.setGroupMemberInfo(groupId, localMemberlist);
				LogUtils.d("加载成员的在线状态");
				// 加载成员在线状态
				loadMemberLineState(groupId, new LoadMemberLineStateListener() {

					// Members missing from the returned state map are set offline. The list with
					// states applied is stored again in memory and saved back to the database.
					public void onLoadMemberLineStateSuccess(
							MemberLineState lineState) {
						// A null lineState, sent when the server content is blank, leaves the
						// states untouched but still counts as success.
						if (lineState != null) {
							Map<Long, Integer> ls = lineState.getLineStates();
							for (MemberInfo m : localMemberlist) {
								if (ls.get(m.getEmp_uid()) != null) {
									m.setState(ls.get(m.getEmp_uid()));
								} else {
									m.setState(EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE
											.getValue());
								}
							}

						}
						sysDataCache.setGroupMemberInfo(groupId,
								localMemberlist);
						DbDao.getInstance().saveGroupMember(localMemberlist);

						if (listener != null) {
							listener.onLoadAllMemberSuccess();
						}

					}

					public void onFailure(String errMsg) {

						if (listener != null) {
							listener.onFailure(errMsg);
						}

					}
				});
			} else {
				LogUtils.d("本地数据库缓存无法加载数据，加载服务器数据");
				loadServiceMembers(groupId, listener);
			}
		} else {

			// The group version differs from the stored one, so neither the memory nor the
			// database copy is used.
			LogUtils.d("版本更新，加载服务器数据");
			loadServiceMembers(groupId, listener);

		}

	}

	/**
	 * 加载服务器端群组成员信息
	 * 
	 * @param groupId
	 *            群组ID
	 * @param listener
	 */
	public void loadServiceMembers(final Long groupId,
			final LoadAllMemberListener listener) {
		// Server load of all members of groupId. Packets are gathered until the announced count is
		// reached. Online states are fetched next, and only then are the cache and the database
		// replaced and the listener told.
		AccountInfo user = getUser();
		final SysDataCache sysDataCache = EbCache.getInstance()
				.getSysDataCache();
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_load(user.getUid(), user.getOnline_key(), null,
						groupId, null, null, null, -1, -1, -1, 1, 0, 0, 0,
						new EBCallBack() {

							// Collector scoped to this one load; its list is handed to the cache
							// and the database at the end, not copied.
							private LoadDataTempCache<MemberInfo> temp = new LoadDataTempCache<MemberInfo>();

							public void receiveTemp(Response res) {

								loadMember(res);

							}

							private void loadMember(Response res) {

								// 成员总数
								Integer empCount = (Integer) CallBackUtils
										.getPvValue(res, "emp-count");
								if (empCount != null) {
									temp.setCount(empCount);
								} else {
									MemberInfo memberInfo = EntityUtils
											.getObject(res, MemberInfo.class);
									LogUtils.d("正在加载服务器上的群组成员信息："
											+ memberInfo.getUsername());
									temp.addData(memberInfo);
								}
								// Completion is checked under the collector's lock, so the
								// line-state request starts when the last packet is added.
								synchronized (temp) {
									if (temp.loadFinish()) {
										LogUtils.d("从服务器上下载了最新的群组成员信息");

										// 加载成员在线状态
										loadMemberLineState(
												groupId,
												new LoadMemberLineStateListener() {

													// Same state rule as the local path: members absent
													// from the map go offline; a null lineState leaves
													// states as parsed.
													public void onLoadMemberLineStateSuccess(
															MemberLineState lineState) {

														if (lineState != null) {
															Map<Long, Integer> ls = lineState
																	.getLineStates();
															for (MemberInfo m : temp
																	.getData()) {

																if (ls.get(m
																		.getEmp_uid()) != null) {
																	m.setState(ls
																			.get(m.getEmp_uid()));
																} else {
																	m.setState(EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE
																			.getValue());
																}
															}

														}
														// Deleting the group's stored members before saving
														// the fresh list keeps members removed on the server
														// from lingering in the database.
														DbDao.getInstance()
																.delMember(
																		groupId);
														sysDataCache
																.setGroupMemberInfo(
																		groupId,
																		temp.getData());
														DbDao.getInstance()
																.saveGroupMember(
																		temp.getData());

														if (listener != null) {
															listener.onLoadAllMemberSuccess();
														}

													}

													public void onFailure(
															String errMsg) {

														if (listener != null) {
															listener.onFailure(errMsg);
														}

													}
												});

									}

								}

							}

							// The listener hears of success only once, after the line states
							// and the member cache are updated above.
							public void success(Response res) {

							}

							// A failed eb_ent_load reaches the listener here; a failed line-state
							// load reaches it through the inner onFailure instead.
							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 加载群组信息
	 * 
	 * @param groupid
	 *            群组ID
	 */
	public void loadGroup(final Long groupid) {
		// Refreshes a single group's record from the server with no listener; the reply is sorted
		// into the personal-group or department cache by its type.
		AccountInfo user = getUser();
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_load(user.getUid(), user.getOnline_key(), null,
						groupid, null, null, null, -1, -1, -1, 0, 0, 1, 1,
						new EBCallBack() {

							public void receiveTemp(Response res) {

								loadGroup(res);

							}

							// The same response is parsed twice when needed: first as
							// PersonGroupInfo to read the type, then as DepartmentInfo for any
							// type other than GROUP or TEMP.
							public void loadGroup(Response res) {
								PersonGroupInfo groupInfo = EntityUtils
										.getObject(res, PersonGroupInfo.class);
								if (groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_GROUP
										.getValue()
										|| groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_TEMP
												.getValue()) {
									LogUtils.d("正在加载服务器上的个人群组信息："
											+ groupInfo.getDep_name());
									EbCache.getInstance().getSysDataCache()
											.addPersonGroupInfo(groupInfo);
								} else {
									DepartmentInfo departmentInfo = EntityUtils
											.getObject(res,
													DepartmentInfo.class);
									LogUtils.d("正在加载服务器上的部门信息："
											+ departmentInfo.getDep_name());
									EbCache.getInstance().getSysDataCache()
											.addDepartmentInfo(departmentInfo);
								}
							}

							public void success(Response res) {

							}

						});

	}

	/**
	 * 加载功能导航
	 * 
	 * @param func_id
	 *            功能ID
	 */
	public void loadFnav(Long func_id, final LoadFnavListener listener) {
		// Loads the function-navigation entries under func_id and hands the gathered list to the
		// listener.
		AccountInfo user = getUser();
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_fnav_load(
				user.getUid(), user.getOnline_key(), func_id,
				new EBCallBack() {

					private LoadDataTempCache<FnavInfo> temp = new LoadDataTempCache<FnavInfo>();

					public void receiveTemp(Response res) {

						loadFnav(res);

					}

					private void loadFnav(Response res) {

						// A "nav-count" packet sets the expected total; every other packet is one
						// FnavInfo entry.
						Integer nav_count = (Integer) CallBackUtils.getPvValue(
								res, "nav-count");
						if (nav_count != null) {
							temp.setCount(nav_count);
						} else {
							FnavInfo fnavInfo = EntityUtils.getObject(res,
									FnavInfo.class);
							temp.addData(fnavInfo);
						}
						synchronized (temp) {
							if (temp.loadFinish()) {
								UIHandler handle = EbCache
										.getInstance().getHandler();
								Message msg = handle.obtainMessage();
								msg.what = 0;
								msg.obj = res;
								handle.sendMessage(msg);
							}
						}

					}

					// Reports temp's data as it stands when the final reply arrives.
					public void success(Response res) {
						if (listener != null) {
							listener.onLoadFuncSuccess(temp.getData());
						}

					}

					public void failure(String err) {
						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 加载群组基本信息
	 * 
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadGroup(final LoadGroupListener listener) {

		AccountInfo user = getUser();
		// The visitor test is a bit mask: any logon type with the visitor bit set is refused,
		// whatever other bits it carries.
		if ((user.getLogon_type() & EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue()) == EB_LOGON_TYPE.LOGON_TYPE_VISITOR
				.getValue()) {
			// 如果是游客，不需要加载个人群组信息
			if (listener != null) {
				listener.onFailure("访客不需要加载个人群组信息！");
			}
			return;
		}

		// Different personal-group versions mean a full server reload of the list; equal versions
		// mean only groups whose own version changed are refreshed, one at a time.
		if (!EbCache.getInstance().getSysDataCache().equalsPersonGroupVer()) {

			getEBServiceCache()
					.getEBUserManager(user.getAddress())
					.eb_ent_load(user.getUid(), user.getOnline_key(), null,
							null, null, null, null, -1, -1, -1, 0, 0, 0, 1,
							new EBCallBack() {

								private LoadDataTempCache<PersonGroupInfo> temp = new LoadDataTempCache<PersonGroupInfo>();

								public void receiveTemp(Response res) {

									loadGroup(res);

								}

								public void loadGroup(Response res) {

									// "my-dep-count" sets the expected total. A count of 0 posts
									// to the handler at once, since no group packets follow for
									// the check below to act on.
									Integer my_dep_count = (Integer) CallBackUtils
											.getPvValue(res, "my-dep-count");
									if (my_dep_count != null) {
										temp.setCount(my_dep_count);
										if (my_dep_count == 0) {
											UIHandler handle = EbCache
													.getInstance().getHandler();
											Message msg = handle
													.obtainMessage();
											msg.what = 0;
											msg.obj = res;
											handle.sendMessage(msg);
										}

									} else {

										PersonGroupInfo groupInfo = EntityUtils
												.getObject(res,
														PersonGroupInfo.class);
										// Only GROUP and TEMP entries are collected; packets of
										// any other type are dropped here.
										if (groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_GROUP
												.getValue()
												|| groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_TEMP
														.getValue()) {

											LogUtils.d("正在加载服务器上的个人群组信息："
													+ groupInfo.getDep_name());

											temp.addData(groupInfo);

										}

									}

									synchronized (temp) {

										// On completion the handler is posted before the gathered
										// list replaces the cached personal groups.
										if (temp.loadFinish()) {
											LogUtils.d("从服务器上下载了最新的个人群组信息");

											UIHandler handle = EbCache
													.getInstance().getHandler();
											Message msg = handle
													.obtainMessage();
											msg.what = 0;
											msg.obj = res;
											handle.sendMessage(msg);

											EbCache.getInstance()
													.getSysDataCache()
													.setPersonGroupInfos(
															temp.getData());

										}

									}

								}

								public void success(Response res) {

									if (listener != null) {
										listener.onLoadGroupSuccess();
									}

								}

								public void failure(String err) {

									if (listener != null) {
										listener.onFailure(err);
									}

								}

							});

		} else {

			// Both the new and the old version records are read; a null new record skips the
			// per-group walk, but the listener is still told of success.
			List<PersonGroupInfo> personGroups = EbCache.getInstance()
					.getSysDataCache().getPersonGroupInfos();
			PersonGroupVer pver = EbCache.getInstance().getSysDataCache()
					.getNewPersonGroupVer();
			PersonGroupVer oldpver = EbCache.getInstance().getSysDataCache()
					.getOldPersonGroupVer();
			if (pver != null) {
				// Iterates under the cached list's lock; any exception in the walk is logged and
				// the walk stops, with success still reported below.
				synchronized (personGroups) {
					try {
						for (PersonGroupInfo dep : personGroups) {
							// A cached group absent from the new version record was removed on the
							// server and is dropped from the cache.
							if (!pver.isExist(dep.getDep_code())) {
								EbCache.getInstance().getSysDataCache()
										.delGroupInfo(dep.getDep_code());
								continue;
							}
							// A group is reloaded only when both versions are known and differ.
							// Example: new 7, old 6 gives 7 - 6 = 1, so loadGroup runs; 6 and 6
							// gives 0 and nothing happens. With no old record nothing is reloaded.
							if (pver.getGroupVer(dep.getDep_code()) != null
									&& oldpver != null
									&& oldpver.getGroupVer(dep.getDep_code()) != null
									&& pver.getGroupVer(dep.getDep_code())
											- oldpver.getGroupVer(dep
													.getDep_code()) != 0) {
								loadGroup(dep.getDep_code());
							}
						}
						// Groups listed in the new version record but missing from the cache are
						// new on the server and are fetched one by one.
						for (Long groupid : pver.getGroupVers().keySet()) {
							if (EbCache
									.getInstance()
									.getSysDataCache()
									.getPersonGroupInfo(
											groupid) == null) {
								loadGroup(groupid);
							}
						}
					} catch (Exception e) {
						LogUtils.e("loadGroup出现同步问题！");
					}
				}
			}

			// Reported without waiting for the single-group reloads started above; those finish in
			// the background.
			if (listener != null) {
				listener.onLoadGroupSuccess();
			}

		}

	}

	/**
	 * 加载联系人
	 * 
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadContact(final LoadContactListener listener) {

		// Visitors return silently, without calling the listener.
		AccountInfo user = getUser();

		if ((user.getLogon_type() & EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue()) == EB_LOGON_TYPE.LOGON_TYPE_VISITOR
				.getValue()) {
			// 如果是游客，不需要加载个人通讯录信息
			return;
		}

		// Contact groups are always loaded first; the contacts themselves are decided only in the
		// group callback.
		loadContactGroup(new LoadGroupListener() {

			@Override
			public void onFailure(String errMsg) {

				if (listener != null) {
					listener.onFailure(errMsg);
				}

			}

			@Override
			public void onLoadGroupSuccess() {

				VersionInfo versionInfo = DbDao.getInstance()
						.loadVersionInfo();
				// Equal stored and current contact versions mean the cached contacts are reused
				// and only their online states are refreshed; a missing version record or a
				// difference means a full eb_ab_load.
				if (versionInfo != null
						&& versionInfo.getOld_my_contact_info_ver() != null
						&& versionInfo.getMy_contact_info_ver()
								- versionInfo.getOld_my_contact_info_ver() == 0) {

					// 加载联系人在线状态
					loadContactLineState(new LoadMemberLineStateListener() {

						@Override
						public void onLoadMemberLineStateSuccess(
								MemberLineState lineState) {
							// States are written in place on the cached contacts; contacts absent
							// from the map keep their previous state.
							List<ContactInfo> contactInfos = getSysDataCache()
									.getContactInfos();
							Map<Long, Integer> lineStates = lineState != null ? lineState
									.getLineStates() : null;

							if (lineStates != null) {
								for (ContactInfo con : contactInfos) {
									if (lineStates.containsKey(con.getCon_id())) {
										con.setState(lineStates.get(con.getCon_id()));
									}
								}
							}

							if (listener != null) {
								listener.onLoadContactSuccess();
							}

						}

						@Override
						public void onFailure(String errMsg) {

							// The server's error text is replaced by a fixed message for this
							// state-only path.
							if (listener != null) {
								listener.onFailure("联系人在线状态未能加载！");
							}

						}
					});

				} else {

					getEBServiceCache()
							.getEBUserManager(user.getAddress())
							.eb_ab_load(user.getUid(), user.getOnline_key(),
									null, null, -1, new EBCallBack() {

										// Collector for a full contact load; the shared
										// loadContact(Response, temp) helper fills it and swaps it
										// into the cache.
										private LoadDataTempCache<ContactInfo> temp = new LoadDataTempCache<ContactInfo>();

										public void receiveTemp(Response res) {

											// The helper does not lock by itself, so each packet
											// is processed under temp's lock here.
											synchronized (temp) {
												loadContact(res, temp);
											}

										}

										public void success(Response res) {

											if (listener != null) {
												listener.onLoadContactSuccess();
											}

										}

										public void failure(String err) {

											if (listener != null) {
												listener.onFailure(err);
											}

										}

									});

				}

			}
		});

	}

	/**
	 * 
	 * @param con_id
	 *            联系人ID
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadContact(Long con_id, final LoadContactListener listener) {
		// Loads one contact by con_id; each packet is added to the cached contacts with
		// addNewContactInfo rather than replacing the list.
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("加载联系人信息时，必须先登录！");
			}
			return;
		}
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ab_load(user.getUid(), user.getOnline_key(), con_id, null,
						-1, new EBCallBack() {

							public void receiveTemp(Response res) {

								ContactInfo contact = EntityUtils.getObject(
										res, ContactInfo.class);
								EbCache.getInstance().getSysDataCache()
										.addNewContactInfo(contact);

								UIHandler handle = EbCache
										.getInstance().getHandler();
								Message msg = handle.obtainMessage();
								msg.what = 0;
								msg.obj = res;
								handle.sendMessage(msg);

							}

							public void success(Response res) {

								if (listener != null) {
									listener.onLoadContactSuccess();
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * Shared step for a full contact load. An "ab-count" packet sets the total, any other packet
	 * is one contact; once complete it posts to the handler, replaces the cached contacts and
	 * starts an online-state refresh. Callers must hold temp's lock.
	 */
	public void loadContact(Response res,
			LoadDataTempCache<ContactInfo> temp) {

		Integer ab_acount = (Integer) CallBackUtils.getPvValue(res,
				"ab-count");
		if (ab_acount != null) {
			temp.setCount(ab_acount);
		} else {
			ContactInfo contact = EntityUtils.getObject(res, ContactInfo.class);
			temp.addData(contact);
		}
		if (temp.loadFinish()) {
			LogUtils.d("从服务器上加载了最新的联系人信息");
			UIHandler handle = EbCache.getInstance()
					.getHandler();
			Message msg = handle.obtainMessage();
			msg.what = 0;
			msg.obj = res;
			handle.sendMessage(msg);

			EbCache.getInstance().getSysDataCache()
					.setContactInfos(temp.getData());

			// 加载联系人在线状态
			loadContactLineState(new LoadMemberLineStateListener() {

				@Override
				public void onLoadMemberLineStateSuccess(
						MemberLineState lineState) {

					// A null state or a null map leaves every contact's state untouched; this path
					// has no listener to tell.
					if (lineState == null) {
						LogUtils.e("成员状态为空！");
						return;
					}
					List<ContactInfo> contactInfos = getSysDataCache()
							.getContactInfos();
					Map<Long, Integer> lineStates = lineState.getLineStates();

					if (lineStates == null) {
						return;
					}

					// Only contacts present in the map change state; unlike member loads, missing
					// contacts are not forced offline.
					for (ContactInfo con : contactInfos) {
						if (lineStates.containsKey(con.getCon_id())) {
							con.setState(lineStates.get(con.getCon_id()));
						}
					}

				}

				@Override
				public void onFailure(String errMsg) {
					LogUtils.e(errMsg);

				}
			});

		}

	}

	/**
	 * 保存历史消息
	 * 
	 * @param news
	 */
	public void saveLocalHistoryMsg(final DynamicNews news) {

		// The history message is saved off the UI thread. Save errors are only logged, without a
		// callback.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The database name comes from getUserid, so with no cached account it falls back
				// to the stored id, or -1.
				DbUtils db = DbUtils.create(EbCache.getInstance().getContext(),
						EbCache.getInstance().getSysDataCache()
								.getLocalDataName(getUserid()));
				try {
					db.save(news);
				} catch (DbException e) {
					LogUtils.e(e.getMessage());
				}
				return null;
			}

		}.execute();

	}

	/**
	 * 加载企业部门列表
	 */
	public void loadEnterprise(final LoadEnterpriseListener listener) {

		// Loads the enterprise and its department list when the department version changed, or
		// refreshes changed departments one by one when it did not.
		AccountInfo user = UserCenter.getInstance().getUser();

		if ((user.getLogon_type() & EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue()) == EB_LOGON_TYPE.LOGON_TYPE_VISITOR
				.getValue()) {
			// 如果是游客，不需要加载企业通讯录信息
			if (listener != null) {
				listener.onFailure("访客不需要加载企业组织信息！");
			}
			return;
		}

		if (!EbCache.getInstance().getSysDataCache().equalsDepartmentVer()) {

			// This call reaches the service cache through EbClientService directly rather than
			// through getEBServiceCache.
			EbClientService
					.getInstance()
					.getEbServiceCache()
					.getEBUserManager(user.getAddress())
					.eb_ent_load(user.getUid(), user.getOnline_key(), null,
							null, null, null, null, -1, -1, -1, 0, 0, 1, 0,
							new EBCallBack() {

								// Collects only department and project entries; enterprise-info
								// packets go straight into the cache.
								private LoadDataTempCache<DepartmentInfo> temp = new LoadDataTempCache<DepartmentInfo>();

								public void receiveTemp(Response res) {

									loadEntDepartment(res);

								}

								private void loadEntDepartment(Response res) {

									// The reply's "Sign" parameter tells enterprise-info packets
									// from department packets; packets with any other sign are
									// ignored.
									String sign = res.getParam("Sign");
									if (EB_CALL_SIGN.EB_SIGN_FENT_INFO
											.equalsSign(sign)) {
										Integer ent_count = (Integer) CallBackUtils
												.getPvValue(res, "ent-count");
										// Without "ent-count" the packet carries the enterprise
										// itself; an ent-count of 0 means no enterprise and posts
										// to the handler at once.
										if (ent_count == null) {
											EnterpriseInfo ent = EntityUtils
													.getObject(res,
															EnterpriseInfo.class);
											LogUtils.d("加载服务器最新的企业信息："
													+ ent.getEnt_name());
											EbCache.getInstance()
													.getSysDataCache()
													.setEnterpriseInfo(ent);
										} else {
											if (ent_count == 0) {
												UIHandler handle = EbCache
														.getInstance()
														.getHandler();
												Message msg = handle
														.obtainMessage();
												msg.what = 0;
												msg.obj = res;
												handle.sendMessage(msg);
											}
										}
									} else if (EB_CALL_SIGN.EB_SIGN_FDEP_INFO
											.equalsSign(sign)) {

										Integer ent_dep_count = (Integer) CallBackUtils
												.getPvValue(res, "ent-dep-count");
										// "ent-dep-count" sets the expected total; 0 posts
										// immediately, since no department packets will follow.
										if (ent_dep_count != null) {
											LogUtils.d("正在加载服务器上的企业群组("
													+ ent_dep_count + ")");
											temp.setCount(ent_dep_count);
											if (ent_dep_count == 0) {
												UIHandler handle = EbCache
														.getInstance()
														.getHandler();
												Message msg = handle
														.obtainMessage();
												msg.what = 0;
												msg.obj = res;
												handle.sendMessage(msg);
											}
										} else {
											DepartmentInfo groupInfo = EntityUtils
													.getObject(
															res,
															DepartmentInfo.class);
											// Only DEPARTMENT and PROJECT entries are kept; other
											// types are skipped and not added.
											if (groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_DEPARTMENT
													.getValue()
													|| groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_PROJECT
															.getValue()) {
												temp.addData(groupInfo);
												LogUtils.d("正在加载服务器上的企业群组信息："
														+ groupInfo.getDep_name()
														+ "("
														+ temp.getCountTemp()
														+ ")");
											}
										}
										synchronized (temp) {
											// On completion the handler is posted and then the
											// gathered list replaces the cached departments.
											if (temp.loadFinish()) {
												LogUtils.d("从服务器上下载了最新的企业部门信息");
												UIHandler handle = EbCache
														.getInstance()
														.getHandler();
												Message msg = handle
														.obtainMessage();
												msg.what = 0;
												msg.obj = res;
												handle.sendMessage(msg);
												EbCache.getInstance()
														.getSysDataCache()
														.setDepartmentInfos(
																temp.getData());
											}
										}
									}

								}

								public void success(Response res) {

									if (listener != null) {
										listener.onLoadEntDepartmentSuccess();
									}

								}

								public void failure(String err) {

									if (listener != null) {
										listener.onFailure(err);
									}

								}

							});

		} else {

			List<DepartmentInfo> departments = EbCache.getInstance()
					.getSysDataCache().getDepartmentInfos();
			DepartmentVer dver = EbCache.getInstance().getSysDataCache()
					.getNewDepartmentVer();
			DepartmentVer olddver = EbCache.getInstance().getSysDataCache()
					.getOldDepartmentVer();
			// Same walk as for personal groups: drop departments the new version no longer lists,
			// reload those whose versions differ, fetch ids not yet cached. Here no exception
			// handler wraps the walk.
			if (dver != null) {
				synchronized (departments) {
					for (DepartmentInfo dep : departments) {
						if (!dver.isExist(dep.getDep_code())) {
							EbCache.getInstance().getSysDataCache()
									.delGroupInfo(dep.getDep_code());
							continue;
						}
						// Example: new version 12 against old 10 gives 2, not 0, so the department
						// is reloaded through loadGroup.
						if (dver.getGroupVer(dep.getDep_code()) != null
								&& olddver != null
								&& olddver.getGroupVer(dep.getDep_code()) != null
								&& dver.getGroupVer(dep.getDep_code())
										- olddver.getGroupVer(dep
												.getDep_code()) != 0) {
							loadGroup(dep.getDep_code());
						}
					}
					for (Long groupid : dver.getGroupVers().keySet()) {
						if (EbCache
								.getInstance()
								.getSysDataCache()
								.getDepartmentInfo(
										groupid) == null) {
							loadGroup(groupid);
						}
					}
				}
			}

			if (listener != null) {
				listener.onLoadEntDepartmentSuccess();
			}

		}

	}

	/**
	 * 加载群组在线人数
	 */
	public void loadGroupLineStateCount() {

		AccountInfo user = getUser();
		if (user == null) {
			LogUtils.e("加载群组在线人数信息时，必须先登录！");
			return;
		}
		// Requests online counts for groups with no listener; results go only into SysDataCache's
		// group online-count map.
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_load(user.getUid(), user.getOnline_key(), 0, 0, 0, null,
						null, 0, 1, 1, null, new EBCallBack() {

							// Separate buffers per kind, so "m" and "e" pieces arriving in
							// alternation never mix.
							private StringBuffer lineStateCountStrM = new StringBuffer();
							private StringBuffer lineStateCountStrE = new StringBuffer();

							// Called once per message. Messages of any type other than group
							// line-state count are ignored.
							public void success(Response res) {
								SysMessage message = EntityUtils
										.getObject(res, SysMessage.class);
								if (EB_MSG_TYPE.EB_MSG_GROUP_LINESTATE_COUNT
										.getValue() == message.getMsg_type()) {
									// 消息信息
									String msg_name = (String) CallBackUtils
											.getPvValue(res, "msg-name");
									if (StringUtils.isNotBlank(msg_name)) {
										// "msg-name" has the form kind;total. Example: "m;2" means
										// m-kind data whose full text holds 2 entries.
										String[] mntemp = StringUtils.split(
												msg_name, ";");
										if (mntemp != null && mntemp.length == 2) {
											int num = Integer
													.valueOf(mntemp[1]);
											Map<Long, Integer> groupOnlineCounts = EbCache
													.getInstance()
													.getSysDataCache()
													.getGroupOnlineCounts();
											// Writes happen under the shared map's lock, since
											// other loads update the same counts.
											synchronized (groupOnlineCounts) {
												if (StringUtils.equals(
														mntemp[0], "m")) {
													lineStateCountStrM
															.append(message
																	.getContent());

													// The buffer is split after each piece and stored
													// only once its entry count equals the total.
													// Example: "11:3;" then "12:5" gives "11:3;12:5", 2
													// entries, so group 11 gets 3 and group 12 gets 5.
													// StringUtils.split skips empty tokens, so a
													// trailing ";" adds nothing.
													String[] cttemp = StringUtils
															.split(lineStateCountStrM
																	.toString(),
																	";");

													if (cttemp != null
															&& num == cttemp.length) {
														for (String ct : cttemp) {
															String[] temp = StringUtils
																	.split(ct,
																			":");
															// Entries not of the form id:count are skipped;
															// Long.valueOf and Integer.valueOf throw
															// NumberFormatException on non-numeric text.
															if (temp != null
																	&& temp.length == 2) {

																groupOnlineCounts
																		.put(Long
																				.valueOf(temp[0]),
																				Integer.valueOf(temp[1]));
															}
														}
													}

												} else if (StringUtils
														.equals(mntemp[0], "e")) {
													lineStateCountStrE
															.append(message
																	.getContent());

													String[] cttemp = StringUtils
															.split(lineStateCountStrE
																	.toString(),
																	";");

													if (cttemp != null
															&& num == cttemp.length) {
														for (String ct : cttemp) {
															String[] temp = StringUtils
																	.split(ct,
																			":");
															if (temp != null
																	&& temp.length == 2) {

																groupOnlineCounts
																		.put(Long
																				.valueOf(temp[0]),
																				Integer.valueOf(temp[1]));
															}
														}
													}

												}

											}

										}
									}

								}

							}

							// Failure is only logged; there is no listener to tell.
							public void failure(String err) {

								LogUtils.e("加载群组在线人数信息失败！" + err);

							}
						});

	}

	/**
	 * 加载群组在线人数
	 * 
	 * @param load_group_ols_gid
	 *            群组ID
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadGroupLineStateCount(String load_group_ols_gid,
			final LoadGroupLineStateCountListener listener) {

		// Same parsing as the no-argument overload, but for the groups named in load_group_ols_gid
		// and only for kind "g".
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("加载群组在线人数信息时，必须先登录！");
			}
			LogUtils.e("加载群组在线人数信息时，必须先登录！");
			return;
		}
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_load(user.getUid(), user.getOnline_key(), 0, 0, 0, null,
						null, 0, 0, 0, load_group_ols_gid, new EBCallBack() {

							private StringBuffer lineStateCountStrG = new StringBuffer();

							public void success(Response res) {
								SysMessage message = EntityUtils
										.getObject(res, SysMessage.class);
								if (EB_MSG_TYPE.EB_MSG_GROUP_LINESTATE_COUNT
										.getValue() == message.getMsg_type()) {
									// 消息信息
									String msg_name = (String) CallBackUtils
											.getPvValue(res, "msg-name");
									if (StringUtils.isNotBlank(msg_name)) {
										String[] mntemp = StringUtils.split(
												msg_name, ";");
										if (mntemp != null && mntemp.length == 2) {
											int num = Integer
													.valueOf(mntemp[1]);
											Map<Long, Integer> groupOnlineCounts = EbCache
													.getInstance()
													.getSysDataCache()
													.getGroupOnlineCounts();
											synchronized (groupOnlineCounts) {
												// Only "g" pieces are buffered; messages of any
												// other kind still reach the listener call below.
												if (StringUtils.equals(
														mntemp[0], "g")) {
													lineStateCountStrG
															.append(message
																	.getContent());

													String[] cttemp = StringUtils
															.split(lineStateCountStrG
																	.toString(),
																	";");

													if (cttemp != null
															&& num == cttemp.length) {
														for (String ct : cttemp) {
															String[] temp = StringUtils
																	.split(ct,
																			":");
															if (temp != null
																	&& temp.length == 2) {

																groupOnlineCounts
																		.put(Long
																				.valueOf(temp[0]),
																				Integer.valueOf(temp[1]));
															}
														}
													}

												}

											}

											// The listener fires after every count message whose
											// msg-name has two parts, whether or not the buffer is
											// complete yet.
											if (listener != null) {
												listener.onLoadGroupLineStateCount();
											}

										}
									}

								}

							}

							// Failure is logged only; the listener's onFailure is not called.
							public void failure(String err) {

								LogUtils.e("加载群组在线人数信息失败！" + err);

							}
						});

	}

	/**
	 * 加载全部联系人在线状态
	 * 
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadContactLineState(
			final LoadMemberLineStateListener listener) {

		// Gathers the online states of all contacts across messages and hands the listener one
		// MemberLineState once MemberLineState.checkFinish accepts the buffer. With no user it
		// only logs and the listener never hears back.
		AccountInfo user = getUser();
		if (user == null) {
			Log.err("加载成员在线状态信息时，必须先登录！");
			return;
		}
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_load(user.getUid(), user.getOnline_key(), 0, 0, 0, null,
						null, 1, 0, 0, null, new EBCallBack() {

							// Buffer scoped to this request; pieces from separate messages are
							// appended in arrival order.
							private StringBuffer memberLineStateStr = new StringBuffer();

							public void success(Response res) {
								SysMessage message = EntityUtils
										.getObject(res, SysMessage.class);
								if (EB_MSG_TYPE.EB_MSG_GROUP_MEMBER_LINESTATE
										.getValue() == message.getMsg_type()) {
									// 消息信息
									String msg_name = (String) CallBackUtils
											.getPvValue(res, "msg-name");

									// Blank content means no states to report; the listener gets
									// null, and callers here treat null as leaving states
									// unchanged.
									if (StringUtils.isBlank(message
											.getContent())) {
										listener.onLoadMemberLineStateSuccess(null);
										return;
									}

									memberLineStateStr.append(message
											.getContent());

									// checkFinish compares msg-name with the buffered text; until
									// it passes, nothing reaches the listener.
									if (MemberLineState.checkFinish(msg_name,
											memberLineStateStr)) {

										MemberLineState memberLineState = new MemberLineState(
												msg_name, memberLineStateStr
														.toString());
										listener.onLoadMemberLineStateSuccess(memberLineState);

									}

								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}
						});

	}

	/**
	 * 加载群组成员在线状态
	 * 
	 * @param groupid
	 *            群组ID
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadMemberLineState(Long groupid,
			final LoadMemberLineStateListener listener) {

		// Same gathering as loadContactLineState, limited to the members of groupid.
		AccountInfo user = getUser();
		if (user == null) {
			Log.err("加载成员在线状态信息时，必须先登录！");
			return;
		}
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_load(user.getUid(), user.getOnline_key(), 0, 0, 0,
						groupid, null, 0, 0, 0, null, new EBCallBack() {

							private StringBuffer memberLineStateStr = new StringBuffer();

							public void success(Response res) {
								SysMessage message = EntityUtils
										.getObject(res, SysMessage.class);
								if (EB_MSG_TYPE.EB_MSG_GROUP_MEMBER_LINESTATE
										.getValue() == message.getMsg_type()) {
									// 消息信息
									String msg_name = (String) CallBackUtils
											.getPvValue(res, "msg-name");

									// A blank message ends the load with a null state object,
									// which the member loaders treat as success without changes.
									if (StringUtils.isBlank(message
											.getContent())) {
										listener.onLoadMemberLineStateSuccess(null);
										return;
									}

									memberLineStateStr.append(message
											.getContent());

									if (MemberLineState.checkFinish(msg_name,
											memberLineStateStr)) {

										MemberLineState memberLineState = new MemberLineState(
												msg_name, memberLineStateStr
														.toString());
										listener.onLoadMemberLineStateSuccess(memberLineState);

									}

								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}
						});

	}

	/**
	 * 登录后加载服务器端数据
	 */
	public void logonLoadServiceData() {

		// Logon start-up sequence: resources and contacts are requested without waiting, then
		// group versions; offline info and group counts follow only after two group callbacks have
		// arrived.
		AccountInfo user = getUser();
		if (user == null) {
			Log.err("加载登录后的服务器数据，必须先登录！");
			return;
		}

		// 加载资源
		UserCenter.getInstance().loadResource();

		// 加载联系人信息
		UserCenter.getInstance().loadContact(null);

		loadAllGroupByVer(new LoadAllGroupListener() {

			// Counts finished group branches. Example: the enterprise callback makes it 1, the
			// personal-group callback makes it 2, and only then do loadInfo and
			// loadGroupLineStateCount run.
			private int loadStatus = 0;

			public void onLoadGroupSuccess() {
				// Locked because the two callbacks come from separate network replies and may run
				// at once.
				synchronized (this) {
					loadStatus++;
					if (loadStatus == 2) {
						// 全部加载完成后加载离线信息
						loadInfo();

						// 加载群组在线人数
						loadGroupLineStateCount();
					}
				}

			}

			// Failures are ignored, so a failed branch leaves the count below 2 and the follow-up
			// loads never run.
			public void onFailure(String errMsg) {

			}

			public void onLoadEntDepartmentSuccess() {
				synchronized (this) {
					loadStatus++;
					if (loadStatus == 2) {
						// 全部加载完成后加载离线信息
						loadInfo();

						// 加载群组在线人数
						loadGroupLineStateCount();

					}
				}

			}

		});

	}

	/**
	 * 加载离线信息
	 */
	public void loadInfo() {
		// Fire-and-forget request with a null callback; any reply is left to handlers outside this
		// method.
		AccountInfo user = getUser();
		if (user == null) {
			Log.err("加载离线信息时，必须先登录！");
			return;
		}
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_load(user.getUid(), user.getOnline_key(), 1, 1, 0, null,
						null, 0, 0, 0, null, null);

	}

	/**
	 * 加载全部群组信息
	 * 
	 * @param listener
	 *            回调事件监听器
	 */
	public void loadAllGroupByVer(final LoadAllGroupListener listener) {

		// Requests the enterprise and personal-group version records. Each record may arrive in
		// pieces; once a record is complete it is stored as the new version and the matching load
		// starts with the same listener.
		AccountInfo user = getUser();
		if (user == null) {
			Log.err("加载群组信息，必须先登录！");
			return;
		}

		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_load(
				user.getUid(), user.getOnline_key(), 0, 0, 1, null, null, 0, 0,
				0, null, new EBCallBack() {

					// Text buffers that grow across messages; each new piece is appended before
					// the version record is rebuilt.
					private String entVer = "";
					private String groupVer = "";

					public void success(Response res) {
						SysMessage message = EntityUtils
								.getObject(res, SysMessage.class);
						if (EB_MSG_TYPE.EB_MSG_ENTGROUP_VER_INFO.getValue() == message
								.getMsg_type()) {
							LogUtils.d("获取群组成员在线状态");
							// 消息信息
							String msg_name = (String) CallBackUtils.getPvValue(
									res, "msg-name");

							// Blank content means no enterprise groups: every cached department is
							// deleted and the branch counts as finished.
							if (StringUtils.isBlank(message.getContent())) {
								EbCache.getInstance().getSysDataCache()
										.delAllDepartment();
								if (listener != null) {
									listener.onLoadEntDepartmentSuccess();
								}
								return;
							}

							entVer += message.getContent();

							// The record is rebuilt from the whole buffer on every piece, and
							// checkFinish decides whether the text is complete yet.
							DepartmentVer departmentVer = new DepartmentVer(
									msg_name, entVer);

							if (departmentVer.checkFinish()) {

								EbCache.getInstance().getSysDataCache()
										.setNewDepartmentVer(departmentVer);
								// The listener is passed on as a LoadEnterpriseListener, so
								// onLoadEntDepartmentSuccess from loadEnterprise marks this branch
								// done.
								loadEnterprise(listener);

							}

						} else if (EB_MSG_TYPE.EB_MSG_MYGROUP_VER_INFO
								.getValue() == message.getMsg_type()) {

							LogUtils.d("个人群组版本信息");
							// 消息信息
							String msg_name = (String) CallBackUtils.getPvValue(
									res, "msg-name");

							// Blank content deletes every cached personal group; this branch then
							// reports through onLoadEntDepartmentSuccess, which
							// logonLoadServiceData's counter treats the same as
							// onLoadGroupSuccess.
							if (StringUtils.isBlank(message.getContent())) {
								EbCache.getInstance().getSysDataCache()
										.delAllPersonGroup();
								if (listener != null) {
									listener.onLoadEntDepartmentSuccess();
								}
								return;
							}

							groupVer += message.getContent();

							PersonGroupVer personGroupVer = new PersonGroupVer(
									msg_name, groupVer);

							if (personGroupVer.checkFinish()) {
								EbCache.getInstance().getSysDataCache()
										.setNewPersonGroupVer(personGroupVer);
								// Passed on as a LoadGroupListener, so the personal-group branch
								// finishes through onLoadGroupSuccess.
								loadGroup(listener);
							}

						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}
				});

	}

	/**
	 * 设置默认群组（部门）成员编号
	 * 
	 * @param sNewDefaultMemberCode
	 *            默认群组成员编号
	 * 
	 */
	public void setMyDefaultMemberCode(final Long sNewDefaultMemberCode,
			final EditInfoListener listener) {

		final AccountInfo user = getUser();

		// Checks run in this order: a null code fails first, then a missing login.
		if (sNewDefaultMemberCode == null) {
			listener.onFailure("群组（部门）成员编号不能为空！");
			return;
		}

		if (user == null) {
			listener.onFailure("设置默认群组（部门）成员编号时，必须先登录！");
			return;
		}

		// The cached account is changed before the request, and the change stays if the server
		// call fails.
		user.setDefault_emp(sNewDefaultMemberCode);

		// The member must already be cached; its head resource id and http server become the
		// account's head.
		MemberInfo member = EbCache.getInstance().getSysDataCache()
				.getMemberByCode(sNewDefaultMemberCode);

		user.setHead_rid(member.getH_r_id());
		user.setHead_http_server(member.getH_cm_httpserver());

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null,
						null, null, null, sNewDefaultMemberCode,
						new EBCallBack() {

							public void success(Response res) {
								listener.onEditInfoSuccess();

							}

							public void failure(String err) {
								listener.onFailure(err);

							}

						});

	}

	/**
	 * 更新个人帐号设置
	 * 
	 * @param nNewSetting
	 *            新的帐号设置值
	 * @param listener
	 */
	public void setMyAccountSetting(final int nNewSetting,
			final EditInfoListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			listener.onFailure("更新个人设置时，必须先登录！");

			return;

		}

		// The cached setting changes before the request is sent and is not rolled back on failure.
		user.setSetting(nNewSetting);

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null,
						null, null, nNewSetting, null, new EBCallBack() {

							public void success(Response res) {

								listener.onEditInfoSuccess();

							}

							public void failure(String err) {

								listener.onFailure(err);

							}

						});

	}

	/**
	 * 更新帐号信息
	 * 
	 * @param sNewUserName
	 *            新用户名
	 * @param sNewDescription
	 *            新用户备注
	 * @param listener
	 *            回调事件监听器
	 */
	public void updatePersonInfo(final String sNewUserName,
			final String sNewDescription, final EditInfoListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			listener.onFailure("更新帐号时，必须先登录！");

			return;

		}

		// Both fields change in the cached account first; the server receives the same two values,
		// and the other eb_u_sinfo arguments are null.
		user.setUsername(sNewUserName);

		user.setDescription(sNewDescription);

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), sNewUserName,
						sNewDescription, null, null, null, null,
						new EBCallBack() {

							public void success(Response res) {

								listener.onEditInfoSuccess();

							}

							public void failure(String err) {

								listener.onFailure(err);

							}

						});

	}

	/**
	 * 更新帐号备注
	 * 
	 * @param sNewDescription
	 *            新用户备注
	 * @param listener
	 *            回调事件监听器
	 */
	public void setDescription(String sNewDescription,
			final EditInfoListener listener) {
		// A null description becomes an empty string, so both the cache and the request carry a
		// value.
		if (sNewDescription == null) {
			sNewDescription = "";
		}
		final AccountInfo user = getUser();
		if (user == null) {
			listener.onFailure("更新帐号备注时，必须先登录！");
			return;
		}
		user.setDescription(sNewDescription);
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), null,
						sNewDescription, null, null, null, null,
						new EBCallBack() {
							public void success(Response res) {
								listener.onEditInfoSuccess();
							}

							public void failure(String err) {
								listener.onFailure(err);
							}

						});

	}

	/**
	 * 修改联系人帐号名称
	 * 
	 * @param sNewUserName
	 *            新用户名称
	 * @param listener
	 *            回调事件监听器
	 */
	public void changeUserName(String sNewUserName,
			final EditInfoListener listener) {

		// A null name becomes an empty string before it is cached and sent.
		if (sNewUserName == null) {

			sNewUserName = "";

		}

		final AccountInfo user = getUser();
		if (user == null) {
			listener.onFailure("修改用户名称时，必须先登录！");
			return;
		}
		user.setUsername(sNewUserName);
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), sNewUserName,
						null, null, null, null, null, new EBCallBack() {

							public void success(Response res) {

								listener.onEditInfoSuccess();

							}

							public void failure(String err) {

								listener.onFailure(err);

							}

						});

	}

	/**
	 * 修改密码
	 * 
	 * @param sNewPassword
	 *            新密码
	 * @param oldPassword
	 *            旧密码
	 * @param listener
	 *            回调事件监听器
	 */
	public void changePassword(final String sNewPassword,
			final String oldPassword, final EditInfoListener listener) {
		final AccountInfo user = getUser();
		// A blank new password is refused before the login check; oldPassword is passed through as
		// given, even when null.
		if (StringUtils.isBlank(sNewPassword)) {
			listener.onFailure("修改密码时，密码不能为空！");
			return;
		}
		if (user == null) {
			listener.onFailure("修改密码时，必须先登录！");
			return;
		}
		// No cached state changes here; the listener only reports the server's answer.
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_sinfo(user.getUid(), user.getOnline_key(), null, null,
						sNewPassword, oldPassword, null, null,
						new EBCallBack() {

							public void success(Response res) {
								listener.onEditInfoSuccess();

							}

							public void failure(String err) {
								listener.onFailure(err);
							}

						});

	}

	/**
	 * 设置在线状态
	 * 
	 * @param nNewLineState
	 *            新状态值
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

		// The chosen state is combined by bitwise OR with EB_USER_CHANGE_STATE. No callback is
		// passed, so the caller learns nothing of the result.
		getEBServiceCache().getEBUserManager(user.getAddress())
				.eb_u_online(user.getUs_id(), user.getLogon_type(),
						user.getUid(), user.getOnline_key(),
						nNewLineState.getValue()
								| EB_USER_LINE_STATE.EB_USER_CHANGE_STATE
										.getValue(), null);

	}

	/**
	 * 修改用户头像
	 * 
	 * 
	 * @param res_id
	 *            新头像资源id
	 * @param listener
	 *            回调事件监听器
	 */
	public void setUserHead(final Long res_id, final Long emp_code,
			final SetHeadListener listener) {

		final AccountInfo user = getUser();

		if (user == null) {

			listener.onFailure("设置头像时，必须先登录！");

			return;

		}

		// The member must be cached; its dep_code, not emp_code, is what the head request sends.
		final MemberInfo member = EbCache.getInstance().getSysDataCache()
				.getMemberByCode(emp_code);
		if (member == null) {

			listener.onFailure("默认群组不存在或者还未被加载！");

			return;

		}

		final Long dep_code = member.getDep_code();

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_u_shead(user.getUid(), user.getOnline_key(), dep_code,
						res_id, new EBCallBack() {
							// After the server accepts, the member's head changes; the account's
							// head changes too only when emp_code is its default member. Long
							// subtraction compares the values, and both caches are saved.
							public void success(Response res) {
								member.setH_r_id(res_id);
								if (user.getDefault_emp() - emp_code == 0) {
									user.setHead_rid(res_id);
									DbDao.getInstance().saveUser();
								}
								DbDao.getInstance().saveMember(member);

								listener.onSetHeadSuccess();

							}

						});

	}

	/**
	 * Shared pool of 10 threads; every download started by loadResource(resid, cmServer) runs its
	 * ReplenishDataThread here.
	 */
	private ExecutorService replenishDatapool = Executors.newFixedThreadPool(10);

	/**
	 * 加载资源
	 * 
	 * @param resid
	 *            资源ID
	 * @param cmServer
	 *            消息cm
	 */
	public void loadResource(final Long resid, final String cmServer) {
		// Enters a chat-manager session on cmServer, then requests resource resid as a received
		// file. The reply's message id, packet length and size describe the transfer that
		// ReplenishDataThread carries out.
		final AccountInfo user = EbCache.getInstance().getSysDataCache()
				.getUser();
		final EBChatManagerInterface ebcm = EbClientService.getInstance()
				.getEbServiceCache().getEBChatManager(cmServer);
		ebcm.eb_cm_enter(user.getLogon_type(), user.getUid(), null, null, null,
				user.getUid(), user.getAcm_key(), new EBCallBack() {

					public void success(Response res) {
						// 加载资源
						ebcm.eb_cm_mack(user.getUid(), user.getUid(), resid,
								null, ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE, new EBCallBack() {
									// The reply supplies "msg-id", "pack-len", "r-id" and "size";
									// DownLoadQueue records which message id carries resource
									// r_id.
									public void success(Response res) {
										Long msg_id = (Long) CallBackUtils
												.getPvValue(res, "msg-id");
										Integer pack_len = (Integer) CallBackUtils
												.getPvValue(res, "pack-len");
										Long r_id = (Long) CallBackUtils
												.getPvValue(res, "r-id");
										DownLoadQueue.getInstance()
												.setQueueMsgId(r_id, msg_id);

										Long size = (Long) CallBackUtils
												.getPvValue(res, "size");
										// 缓存接收数据对象
										FileCache fileCache = new FileCache(
												msg_id, user.getUid(), size,
												pack_len);

										// The file is named after r_id in the emotions folder and
										// keeps the cm server, so the download can reach that
										// server again.
										fileCache.setStartTime(System
												.currentTimeMillis());
										fileCache
												.setFilePath(FileCacheUtils
														.getEmotionsPath());
										fileCache.setFileName(String
												.valueOf(r_id));
										fileCache.setCmServer(cmServer);

										// The FileCache is registered under msg_id before the
										// worker starts, so the worker and incoming data can find
										// it by that id.
										EbCache.getInstance().getTempCache()
												.getMsgdatas()
												.put(msg_id, fileCache);

										replenishDatapool.execute(new ReplenishDataThread(
												msg_id, user.getUid(),
												fileCache));

									}

								});

					}

				});

	}

	/**
	 * 加载资源
	 * 
	 */
	public void loadResource() {

		AccountInfo user = getUser();

		if (user == null) {

			Log.err("加载资源时，必须先登录！");

			return;

		}

		// Fire-and-forget resource request with a null callback; its replies are handled outside
		// this method.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ent_load(
				user.getUid(), user.getOnline_key(), null, null, null, null,
				null, -1, -1, -1, 0, 1, 0, 0, null);

	}

	/**
	 * 加载资源
	 * 
	 */
	public void loadResource(Resource resource) {

		// Only checks for a local copy; when it is missing it logs and requests nothing.
		if (FileCacheUtils.hasResourceFile(resource)) {

			return;

		}

		LogUtils.d(resource.getRes_id() + "资源不存在，需要从服务器中获取！");

	}

	/**
	 * 修改企业信息
	 * 
	 */
	public void updateEnterprise(Long ent_code, String ent_name, String phone,
			String fax, String email, String url, String address,
			String description, final EditEntListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑企业信息时，必须先登录！");
			}

			return;

		}

		// Sends the enterprise edit and reports the outcome; the cached enterprise info is left as
		// it was.
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ent_edit(user.getUid(), user.getOnline_key(), ent_code,
						ent_name, phone, fax, email, url, address, description,
						new EBCallBack() {

							public void success(Response res) {

								if (listener != null) {
									listener.onEditEntSuccess();
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 删除联系人分组信息
	 * 
	 */
	public void delUG(Long ugid, final DelGroupListener listener) {

		final AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("删除联系人分组信息时，必须先登录！");
			}

			return;

		}

		// Login is checked before the group id, so a missing login wins when both are absent.
		if (ugid == null) {
			if (listener != null) {
				listener.onFailure("删除联系人分组信息时，分组编号不能为空！");
			}

			return;
		}
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ug_del(
				user.getUid(), user.getOnline_key(), ugid, new EBCallBack() {

					public void success(Response res) {

						// A "new_contact_info_ver" in the reply is saved first; the cached group
						// is removed whether or not one came back.
						Long new_contact_info_ver = (Long) CallBackUtils
								.getPvValue(res, "new_contact_info_ver");
						if (new_contact_info_ver != null) {

							DbDao.getInstance().saveNew_contact_info_ver(
									new_contact_info_ver);

						}
						getSysDataCache().delContactGroup(ugid);
						if (listener != null) {
							listener.onDelGroupSuccess();
						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 添加或编辑联系人分组
	 * 
	 */
	public void addOrUpdateUG(final Long ugid, final String groupname,
			final EditGroupListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑联系人群组信息时，必须先登录！");
			}

			return;

		}

		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ug_edit(
				user.getUid(), user.getOnline_key(), ugid, groupname,
				new EBCallBack() {

					public void success(Response res) {

						// Only EB_STATE_OK updates the cache; any other code becomes a failure
						// message.
						if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
								.getValue()) {
							Long newUgid = (Long) CallBackUtils.getPvValue(res,
									"ugid");
							// A null ugid means add: a new ContactGroup with the server's "ugid"
							// joins the cached list. Otherwise the cached group of that id is
							// renamed, if present, and the original ugid is reported.
							if (ugid == null) {
								ContactGroup cg = new ContactGroup();
								cg.setGroupname(groupname);
								cg.setUgid(newUgid);
								getSysDataCache().getContactGroup().add(cg);
								if (listener != null) {
									listener.onEditGroupSuccess(newUgid);
								}
							} else {
								ContactGroup cg = getSysDataCache()
										.getContactGroup(ugid);
								if (cg != null) {
									cg.setGroupname(groupname);
								}

								if (listener != null) {
									listener.onEditGroupSuccess(ugid);
								}

							}

						} else {
							if (listener != null) {
								listener.onFailure(EB_STATE_CODE.getMessage(res
										.getCode()));
							}

						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 添加或编辑联系人
	 * 
	 */
	public void addOrUpdateContact(Long con_id, Long ugid, Long con_uid,
			String contact, String name, Long phone, String email,
			String address, String description, String company,
			String job_title, String fax, String tel, String url,
			final EditContactListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑联系人信息时，必须先登录！");
			}

			return;

		}

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ab_edit(user.getUid(), user.getOnline_key(), con_id, ugid,
						con_uid, contact, name, phone, email, address,
						description, company, job_title, fax, tel, url,
						new EBCallBack() {
							public void success(Response res) {
								// On EB_STATE_OK the new contact version is saved, and the contact
								// is fetched again by the returned "con_id" so the cache gets the
								// server's full record before the listener hears of success.
								if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
										.getValue()) {

									Long add_con_id = (Long) CallBackUtils
											.getPvValue(res, "con_id");
									String add_contact = (String) CallBackUtils
											.getPvValue(res, "add_contact");
									Long new_contact_info_ver = (Long) CallBackUtils
											.getPvValue(res,
													"new_contact_info_ver");
									DbDao.getInstance()
											.saveNew_contact_info_ver(
													new_contact_info_ver);

									loadContact(add_con_id,
											new LoadContactListener() {

												public void onLoadContactSuccess() {

													if (listener != null) {
														listener.onEditContactSuccess();
													}
												}

												@Override
												public void onFailure(
														String errMsg) {
													if (listener != null) {
														listener.onFailure(errMsg);
													}
												}

											});

								} else if (res.getCode() == EB_STATE_CODE.EB_STATE_OAUTH_FORWARD
										.getValue()) {

									// A forwarded request means the other side must approve first;
									// it is reported through onFailure with that message.
									if (listener != null) {
										listener.onFailure("加为好友的申请已经发出，请等待对方验证！");
									}
								} else {
									if (listener != null) {
										listener.onFailure(EB_STATE_CODE
												.getMessage(res.getCode()));
									}
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 删除联系人
	 * 
	 */
	public void delContact(Long con_id, Long con_uid, int del_dest,
			final DelContactListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("删除联系人信息时，必须先登录！");
			}
			return;
		}

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_ab_del(user.getUid(), user.getOnline_key(), con_id,
						con_uid, del_dest, new EBCallBack() {

							public void success(Response res) {

								// con_id takes priority; con_uid is used only when con_id is null,
								// and with both null the cache is untouched.
								if (con_id != null) {
									EbCache.getInstance().getSysDataCache()
											.delContactInfoById(con_id);
								} else if (con_uid != null) {
									EbCache.getInstance().getSysDataCache()
											.delContactInfoByUId(con_uid);
								}
								if (listener != null) {
									listener.onDelContactSuccess();
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 添加或者编辑群组信息
	 * 
	 * @param ent_code
	 *            企业代码
	 * @param dep_code
	 *            群组（部门）代码（群组ID）
	 * @param dep_name
	 *            群组（部门）名称
	 * @param parent_code
	 *            父部门代码
	 * @param phone
	 *            电话号码
	 * @param fax
	 *            传真号码
	 * @param email
	 *            邮箱地址
	 * @param url
	 *            网址
	 * @param address
	 *            地址
	 * @param description
	 *            备注
	 * @param type
	 *            群组类型
	 * @param listener
	 *            回调事件监听器
	 */
	public void addOrUpdateGroup(Long ent_code, Long dep_code,
			String dep_name, Long parent_code, String phone, String fax,
			String email, String url, String address, String description,
			int type, final EditGroupListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑群组信息时，必须先登录！");
			}

			return;

		}

		// On success the group named by the reply's dep_code is looked up in MisaviaCache, the
		// non-null fields sent are copied onto it, and it is saved to the database according to
		// its class.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_dep_edit(
				user.getUid(), user.getOnline_key(), ent_code, dep_code,
				dep_name, parent_code, phone, fax, email, url, address,
				description, type, new EBCallBack() {

					public void success(Response res) {

						if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
								.getValue()) {

							// This dep_code from the reply shadows the parameter; for a new group
							// it is the id the server assigned.
							Long dep_code = (Long) CallBackUtils.getPvValue(res,
									"dep_code");
							GroupInfo gi = MisaviaCache.getGroup(dep_code);
							
							// Each field is copied only when non-null, so a null argument keeps
							// the cached value.
							if(address!=null){
								gi.setAddress(address);
							}
							if(dep_name!=null){
								gi.setDep_name(dep_name);
							}
							if(description!=null){
								gi.setDescription(description);
							}
							if(email!=null){
								gi.setEmail(email);
							}
							if(fax!=null){
								gi.setFax(fax);
							}
							if(phone!=null){
								gi.setPhone(phone);
							}
							if(url!=null){
								gi.setUrl(url);
							}
							
							if(gi instanceof DepartmentInfo){
								DbDao.getInstance().saveDepartment((DepartmentInfo)gi);
							}
							else if(gi instanceof PersonGroupInfo){
								DbDao.getInstance().savePersonGroup((PersonGroupInfo)gi);
							}

							if (listener != null) {
								listener.onEditGroupSuccess(dep_code);
							}

						} else {
							if (listener != null) {
								listener.onFailure(EB_STATE_CODE.getMessage(res
										.getCode()));
							}
						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 添加或者编辑个人群组
	 * 
	 * @param group
	 *            群组信息
	 * @param listener
	 *            回调事件监听器
	 */
	public void addOrUpdatePersonGroup(final PersonGroupInfo group,
			final EditGroupListener listener) {

		final AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑群组信息时，必须先登录！");
			}

			return;

		}

		// Creator and type are set on the caller's object before the request, so the object
		// carries them whether or not the server accepts.
		group.setCreate_uid(user.getUid());
		group.setCreator(user.getAccount());
		group.setType(EB_GROUP_TYPE.EB_GROUP_TYPE_GROUP.getValue());

		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_dep_edit(user.getUid(), user.getOnline_key(), null,
						group.getDep_code(), group.getDep_name(),
						group.getParent_code(), null, null, null, null, null,
						group.getDescription(),
						EB_GROUP_TYPE.EB_GROUP_TYPE_GROUP.getValue(),
						new EBCallBack() {

							public void success(Response res) {

								if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
										.getValue()) {

									final Long dep_code = (Long) CallBackUtils
											.getPvValue(res, "dep_code");

									// The personal-group version is advanced only when the
									// server's new version is exactly one more. Example: old 4,
									// new 5 gives 5 - 4 - 1 = 0, so 5 is stored; new 6 gives 1 and
									// nothing changes.
									Long new_group_info_ver = (Long) CallBackUtils
											.getPvValue(res,
													"new_group_info_ver");

									PersonGroupVer personGroupVer = getSysDataCache()
											.getOldPersonGroupVer();

									// With no old record the baseline is 0 on a fresh record,
									// which is not put into the cache.
									Long oldver = 0l;
									if (personGroupVer != null) {
										oldver = personGroupVer.getVersion();
									} else {

										personGroupVer = new PersonGroupVer();

									}
									if (new_group_info_ver - oldver - 1 == 0) {

										personGroupVer
												.setVersion(new_group_info_ver);
										DbDao.getInstance()
												.savePersonGroupVer();

									}

									// 加载群组在线人数
									UserCenter.getInstance()
											.loadGroupLineStateCount(
													dep_code + "",
													new LoadGroupLineStateCountListener() {

														// The listener's success waits for the group's
														// online-count load; a failure of that load leaves
														// the listener silent.
														@Override
														public void onLoadGroupLineStateCount() {
															if (listener != null) {
																listener.onEditGroupSuccess(dep_code);
															}

														}

														@Override
														public void onFailure(
																String errMsg) {

														}
													});

								} else {
									listener.onFailure(EB_STATE_CODE
											.getMessage(res.getCode()));
								}

							}

							// The reply's intermediate packet carries the creator's member record;
							// it is saved and cached, and the group is filled from it.
							public void receiveTemp(Response res) {

								MemberInfo memberInfo = EntityUtils.getObject(
										res, MemberInfo.class);

								// 更新数据库
								DbUtils db = DbUtils.create(EbCache
										.getInstance().getContext(), EbCache
										.getInstance().getSysDataCache()
										.getLocalDataName(user.getUid()));
								try {
									db.save(memberInfo);
									LogUtils.d("加载最新的群组成员信息保存到本地数据库");
								} catch (DbException e) {
									LogUtils.e(e.getMessage());
								}

								EbCache.getInstance().getSysDataCache()
										.addGroupMemberInfo(memberInfo
												.getDep_code(), memberInfo);
								// The new group starts with one member, the creator, and takes its
								// id and own member code from that record before entering the
								// cache.
								group.setEmp_count(1);
								group.setDep_code(memberInfo.getDep_code());
								group.setMy_emp_id(memberInfo.getEmp_code());
								EbCache.getInstance().getSysDataCache()
										.addPersonGroupInfo(group);

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 删除群组信息
	 * 
	 * @param dep_code
	 *            群组（部门）代码（群组ID）
	 * @param listener
	 *            回调事件监听器
	 */
	public void delGroup(final Long dep_code, final DelGroupListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("刪除群组信息时，必须先登录！");
			}

			return;

		}

		// On EB_STATE_OK the matching version record is advanced when the new version is exactly
		// one more, and the group is then removed from the cache.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_dep_del(
				user.getUid(), user.getOnline_key(), dep_code,
				new EBCallBack() {

					public void success(Response res) {

						if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
								.getValue()) {
							Long new_group_info_ver = (Long) CallBackUtils
									.getPvValue(res, "new_group_info_ver");
							GroupInfo group = getSysDataCache().getGroupInfo(
									dep_code);
							// The group's class picks which version record moves: PersonGroupInfo
							// the personal one, DepartmentInfo the department one. A group missing
							// from the cache moves neither.
							if (group instanceof PersonGroupInfo) {
								PersonGroupVer personGroupVer = getSysDataCache()
										.getOldPersonGroupVer();
								Long oldver = 0l;
								if (personGroupVer != null) {
									oldver = personGroupVer.getVersion();
								}
								// Example: old version 8 and new version 9 gives 0, so 9 is stored
								// and saved; any other gap leaves the record alone.
								if (new_group_info_ver - oldver - 1 == 0) {

									personGroupVer
											.setVersion(new_group_info_ver);
									DbDao.getInstance().savePersonGroupVer();

								}
							} else if (group instanceof DepartmentInfo) {
								DepartmentVer departmentVer = getSysDataCache()
										.getOldDepartmentVer();
								Long oldver = 0l;
								if (departmentVer != null) {
									oldver = departmentVer.getVersion();
								}
								if (new_group_info_ver - oldver - 1 == 0) {
									departmentVer
											.setVersion(new_group_info_ver);
									DbDao.getInstance().saveDepartmentVer();
								}
							}

							getSysDataCache().delGroupInfo(dep_code);

							if (listener != null) {
								listener.onDelGroupSuccess();
							}

						} else {
							if (listener != null) {
								listener.onFailure(EB_STATE_CODE.getMessage(res
										.getCode()));
							}
						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 添加或编辑群组成员信息
	 * 
	 * @param dep_code
	 *            群组（部门）代码（群组ID）
	 * @param emp_code
	 *            部门成员编号
	 * @param emp_uid
	 *            成员用户编号
	 * @param emp_account
	 *            成员帐号
	 * @param username
	 *            用户名
	 * @param gender
	 *            性别
	 * @param birthday
	 *            生日
	 * @param job_title
	 *            职位描述
	 * @param job_position
	 *            职位编号
	 * @param cell_phone
	 *            移动电话
	 * @param fax
	 *            传真
	 * @param work_phone
	 *            固定电话
	 * @param email
	 *            电子邮件
	 * @param address
	 *            地址
	 * @param description
	 *            备注
	 * @param need_emp_info
	 *            是否需要成员信息
	 * @param manager_level
	 *            管理级别
	 * @param listener
	 *            回调事件监听器
	 */
	public void addOrUpdateMember(Long dep_code, Long emp_code, Long emp_uid,
			String emp_account, String username, Integer gender,
			Integer birthday, String job_title, Integer job_position,
			String cell_phone, String fax, String work_phone, String email,
			String address, String description, int need_emp_info,
			Integer manager_level, final EditMemberListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("添加或编辑成员信息时，必须先登录！");
			}

			return;

		}

		// Sends the member edit and reports the server's emp_code and emp_uid; no cached group or
		// member is changed.
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_emp_edit(user.getUid(), user.getOnline_key(), dep_code,
						emp_code, emp_uid, emp_account, username, gender,
						birthday, job_title, job_position, cell_phone, fax,
						work_phone, email, address, description, need_emp_info,
						manager_level, new EBCallBack() {
							public void success(Response res) {

								// These locals shadow the parameters; for a new member they carry
								// the ids the server assigned.
								Long emp_code = (Long) CallBackUtils
										.getPvValue(res, "emp_code");
								Long emp_uid = (Long) CallBackUtils.getPvValue(
										res, "emp_uid");

								if (listener != null) {
									listener.onEditMemberSuccess(emp_code,
											emp_uid);
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 删除成员信息
	 * 
	 * @param emp_code
	 *            部门成员编号
	 * @param delete_account
	 *            是否同时删除帐号信息
	 * @param listener
	 *            回调事件监听器
	 */
	public void delMember(Long emp_code, boolean delete_account,
			final DelMemberListener listener) {

		AccountInfo user = getUser();

		if (user == null) {

			if (listener != null) {
				listener.onFailure("刪除成员信息时，必须先登录！");
			}

			return;

		}

		getEBServiceCache().getEBUserManager(user.getAddress()).eb_emp_del(
				user.getUid(), user.getOnline_key(), emp_code, delete_account,
				new EBCallBack() {

					public void success(Response res) {

						// Only EB_STATE_OK is success; the cached members are left unchanged
						// either way.
						if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
								.getValue()) {

							if (listener != null) {
								listener.onDelMemberSuccess();
							}

						} else {
							if (listener != null) {
								listener.onFailure(EB_STATE_CODE.getMessage(res
										.getCode()));
							}
						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 处理EB协议参数
	 * 
	 * @param url
	 * @param listener
	 * 
	 */
	public void fnavArgs(final String url, final FnavArgsListener listener) {

		// Handles an eb link. Group and account links are answered asynchronously under a timeout;
		// "eb-close" closes the window and anything else falls to defaultLink. With no listener or
		// no login nothing happens.
		if (listener == null) {

			return;

		}

		final AccountInfo user = getUser();

		if (user == null) {

			return;

		}

		// The timeout reports EB_STATE_TIMEOUT_ERROR; every completion path below calls close on
		// it.
		OverTimeRunnable overTimeRunnable = new OverTimeRunnable(
				new OverTimeRunnable.OverTimeLisener() {

					@Override
					public void overTime() {
						listener.onFailure(EB_STATE_CODE.EB_STATE_TIMEOUT_ERROR
								.getMessage());

					}
				});

		if (StringUtils.startsWith(url, "ebim-call-group")) {

			listener.onStart();

			// The timer is started only for the two scheme types that wait for a reply.
			Executors.newCachedThreadPool().execute(overTimeRunnable);

			final Long depCode = Long.valueOf(StringUtils.substringAfter(url,
					"ebim-call-group://"));

			// A cached group answers at once with no request sent.
			final GroupInfo group = getSysDataCache().getGroupInfo(depCode);
			if (group != null) {
				listener.send_group_success(depCode, group);
				overTimeRunnable.close();
				return;
			}

			UserCenter
					.getInstance()
					.getEBServiceCache()
					.getEBUserManager(user.getAddress())
					.eb_ent_load(user.getUid(), user.getOnline_key(), null,
							depCode, null, null, null, -1, -1, -1, 0, 0, 1, 1,
							new EBCallBack() {

								public void receiveTemp(Response res) {

									UIHandler handle = EbCache
											.getInstance().getHandler();
									Message msg = handle.obtainMessage();
									msg.what = 0;
									msg.obj = res;
									handle.sendMessage(msg);

								}

								public void failure(String err) {
									listener.onFailure(err);
									overTimeRunnable.close();
								}

								// The reply is read as PersonGroupInfo first; types other than
								// GROUP or TEMP are read again as DepartmentInfo before being
								// returned.
								public void success(Response res) {

									PersonGroupInfo groupInfo = EntityUtils
											.getObject(res,
													PersonGroupInfo.class);
									if (groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_GROUP
											.getValue()
											|| groupInfo.getType() == EB_GROUP_TYPE.EB_GROUP_TYPE_TEMP
													.getValue()) {
										listener.send_group_success(depCode,
												groupInfo);
										overTimeRunnable.close();

									} else {
										DepartmentInfo departmentInfo = EntityUtils
												.getObject(res,
														DepartmentInfo.class);
										listener.send_group_success(depCode,
												departmentInfo);
										overTimeRunnable.close();
									}

								}

							});

		} else if (StringUtils.startsWith(url, "ebim-call-account")) {

			listener.onStart();

			Executors.newCachedThreadPool().execute(overTimeRunnable);

			final String account = StringUtils.substringAfter(url,
					"ebim-call-account://");

			UserCenter
					.getInstance()
					.getEBServiceCache()
					.getEBUserManager(user.getAddress())
					.eb_u_query(user.getUid(), user.getOnline_key(),
							account, new EBCallBack() {

								@Override
								public void success(Response res) {

									Long uid = (Long) CallBackUtils.getPvValue(
											res, "f-uid");
									String f_info = (String) CallBackUtils
											.getPvValue(res, "f-info");

									// The card is built from "f-info", targeted at "f-uid" and
									// stored in the chat cache before the listener receives it.
									CardInfo cardInfo = new CardInfo(f_info);
									cardInfo.setTo_card(uid);

									UserCenter.getInstance().getChatCache()
											.addCardInfo(cardInfo);

									listener.send_account_success(uid, cardInfo);

									overTimeRunnable.close();

								}

								@Override
								public void failure(String err) {

									listener.onFailure(err);
									overTimeRunnable.close();
								}

							});

		} else if (StringUtils.startsWith(url, "eb-close")) {

			listener.closeWindow();

		} else {

			listener.defaultLink();

		}
	}

	/**
	 * 邀请成员加入个人群组
	 * 
	 * @param dep_code
	 *            群组（部门）代码（群组ID）
	 * @param emp_uid
	 *            成员用户编号
	 * @param emp_account
	 *            成员帐号
	 * @param description
	 *            备注
	 * @param listener
	 *            回调事件监听器
	 */
	public void addToPersonGroup(final Long dep_code, Long emp_uid,
			String emp_account, String description,
			final AddToPersonGroupListener listener) {

		AccountInfo user = getUser();

		if (user == null) {
			if (listener != null) {
				listener.onFailure("邀请成员加入个人群组时，必须先登录！");
			}
			return;
		}
		// Invites a member by calling eb_emp_edit with no emp_code, so the server treats it as an
		// addition to dep_code.
		getEBServiceCache()
				.getEBUserManager(user.getAddress())
				.eb_emp_edit(user.getUid(), user.getOnline_key(), dep_code,
						null, emp_uid, emp_account, null, null, null, null,
						null, null, null, null, null, null, description, 0,
						null, new EBCallBack() {

							public void success(Response res) {

								if (res.getCode() == EB_STATE_CODE.EB_STATE_OK
										.getValue()) {
									GroupInfo group = EbCache.getInstance()
											.getSysDataCache()
											.getGroupInfo(dep_code);
									if (group != null) {
										// The cached member count goes up by one. The new member
										// is fetched only when the group's member list is already
										// loaded, so an unloaded group keeps loading all members
										// later.
										group.setEmp_count(group.getEmp_count()
												+ 1);
										List<MemberInfo> gms = EbCache
												.getInstance()
												.getSysDataCache()
												.getGroupMemberInfos(dep_code);

										if (gms != null && gms.size() != 0) {
											loadMember(dep_code, emp_uid);
										}

									}
									// 加载群组在线人数
									loadGroupLineStateCount(
											dep_code + "",
											new LoadGroupLineStateCountListener() {

												// Success waits for the online-count refresh; a
												// failure of that refresh leaves the listener
												// silent.
												@Override
												public void onLoadGroupLineStateCount() {

													if (listener != null) {
														listener.onSuccess();
													}

												}

												@Override
												public void onFailure(
														String errMsg) {

												}
											});

								} else if (res.getCode() == EB_STATE_CODE.EB_STATE_OAUTH_FORWARD
										.getValue()) {

									// A forwarded invitation still awaits the other side's
									// approval, yet it is reported as success without touching the
									// cache.
									if (listener != null) {
										listener.onSuccess();
									}
								} else {
									if (listener != null) {
										listener.onFailure(EB_STATE_CODE
												.getMessage(res.getCode()));
									}
								}

							}

							public void failure(String err) {

								if (listener != null) {
									listener.onFailure(err);
								}

							}

						});

	}

	/**
	 * 加载联系人分组
	 * 
	 * @param listener
	 *            回调
	 */
	public void loadContactGroup(final LoadGroupListener listener) {
		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("加载联系人群组时，必须先登录！");
			}
			return;
		}
		// Loads all contact groups; packets are processed under temp's lock and the listener is
		// told when the final reply arrives.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_ug_load(
				user.getUid(), user.getOnline_key(), -1, new EBCallBack() {

					private LoadDataTempCache<ContactGroup> temp = new LoadDataTempCache<ContactGroup>();

					public void receiveTemp(Response res) {

						synchronized (temp) {
							loadContactGroup(res, temp);
						}

					}

					public void success(Response res) {

						if (listener != null) {
							listener.onLoadGroupSuccess();
						}

					}

					public void failure(String err) {

						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * Shared step for contact-group packets: "ug-count" sets the total, any other packet is one
	 * group. Callers must hold temp's lock.
	 */
	public void loadContactGroup(Response res,
			LoadDataTempCache<ContactGroup> temp) {

		Integer ug_acount = (Integer) CallBackUtils.getPvValue(res, "ug-count");
		if (ug_acount != null) {
			temp.setCount(ug_acount);
		} else {
			ContactGroup contactGroup = EntityUtils.getObject(res,
					ContactGroup.class);
			temp.addData(contactGroup);
		}
		// Once complete, the cached groups are replaced before the handler is posted, the reverse
		// of the contact helper's order.
		if (temp.loadFinish()) {
			LogUtils.d("从服务器上加载了最新的联系人分组信息");
			EbCache.getInstance().getSysDataCache()
					.setContactGroup(temp.getData());
			UIHandler handle = EbCache.getInstance().getHandler();
			Message msg = handle.obtainMessage();
			msg.what = 0;
			msg.obj = res;
			handle.sendMessage(msg);

		}
	}

	/**
	 * 加载用户默认电子名片
	 * 
	 * @param q_account_info
	 *            查询信息
	 * @param listener
	 */
	public void loadDafaultCardInfo(String q_account_info,
			final QueryUserListener listener) {

		AccountInfo user = getUser();
		if (user == null) {
			if (listener != null) {
				listener.onFailure("加载用户默认电子名片时，必须先登录！");
			}
			return;
		}
		// The account query's "f-uid" and "f-info" become a CardInfo, cached in the chat cache
		// before the listener receives it.
		getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_query(
				user.getUid(), user.getOnline_key(), q_account_info,
				new EBCallBack() {

					@Override
					public void success(Response res) {

						Long uid = (Long) CallBackUtils
								.getPvValue(res, "f-uid");
						String f_info = (String) CallBackUtils.getPvValue(res,
								"f-info");

						CardInfo cardInfo = new CardInfo(f_info);
						cardInfo.setTo_card(uid);

						UserCenter.getInstance().getChatCache()
								.addCardInfo(cardInfo);
						if (listener != null) {
							listener.onQueryUserSuccess(cardInfo);
						}
					}

					@Override
					public void failure(String err) {
						if (listener != null) {
							listener.onFailure(err);
						}

					}

				});

	}

	/**
	 * 检查新版本
	 * 
	 * @param clientVer
	 *            当前软件版本
	 * @param listener
	 *            回调事件监听器
	 */
	public void checkClientVer(String clientVer,
			final CheckClientVerListener listener) {

		// Needs only the app info, not a logged-in user; the request goes to the logon center's
		// address.
		AppAccountInfo appinfo = EbCache.getInstance().getSysDataCache()
				.getAppInfo();
		if (appinfo == null) {
			if (listener != null) {
				listener.onFailure("AppAccountInfo为空，缓存出现问题或服务器连接异常！");
			}
			return;
		}

		getEBServiceCache().getEBUserManager(getLogonCenterAddr()).eb_ver_check(
				appinfo.getApp_id(), clientVer,
				EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue(), new EBCallBack() {

					@Override
					public void success(Response res) {

						// Only EB_STATE_NEW_VERSION yields a ClientVer; any other code is reported
						// as failure with the current version in the message.
						if (res.getCode() == EB_STATE_CODE.EB_STATE_NEW_VERSION
								.getValue()) {

							if (listener != null) {

								listener.onCheckVerSuccess(EntityUtils
										.getObject(res, ClientVer.class));

							}

						} else {
							if (listener != null) {

								listener.onFailure("当前是最新版本:" + clientVer);

							}

						}

					}

					@Override
					public void failure(String err) {

						if (listener != null) {

							listener.onFailure(err);

						}

					}
				});

	}
}
