/*
 * Base class for service facades: it gives subclasses the caches held by the EbCache singleton and
 * three logon center queries. Each query sends eb_l_query over the service cache's connection for
 * the current logon center address and wraps the caller's callback. That wrapper closes the
 * connection before any of the four outcomes (success, failure, timeout, send failure) is passed
 * on. The close re-reads the address, so it uses whatever address the system data cache holds when
 * the reply arrives.
 */
package net.galvelix.service.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.cache.ChatCache;
import net.galvelix.service.cache.EBServiceCache;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.SysDataCache;
import net.galvelix.service.cache.TempCache;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.sotp.entity.Response;

public class BasicService {
	/**
	 * Holds no state of its own; each getter goes through EbCache.getInstance() on every call.
	 */
	protected TempCache getTempCache() {
		return EbCache.getInstance().getTempCache();
	}

	protected ChatCache getChatCache() {
		return EbCache.getInstance().getChatCache();
	}

	protected SysDataCache getSysDataCache() {
		return EbCache.getInstance().getSysDataCache();
	}

	protected String getLogonCenterAddr() {
		return getSysDataCache().getLogonCenterAddr();
	}

	protected EBServiceCache getEBServiceCache() {
		return EbCache.getInstance().getEbServiceCache();
	}
	
	/**
	 * 根据用户手机号或Email反向查询用户账号
	 * @param account
	 * @param callBack
	 */
	public void l_query_userUMServer(String account,final EBCallBack callBack) {
		// Lookup keyed only by the given phone or email: the user id is 0, and the department and
		// fourth argument are null.
		getEBServiceCache()
		.getEBLogonCenter(getLogonCenterAddr())
		.eb_l_query(
				0L,
				account,
				null,
				null,
				ApiConstants.EB_L_QUERY_REG_NOMAL,
				new EBCallBack() {
					@Override
					public void success(Response res) {
						// The close comes before forwarding, so the caller's handler runs after
						// the connection is released; if closing throws, the caller is not
						// notified.
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.success(res);

					}

					@Override
					public void failure(Response res) {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.failure(res);
						
					}

					@Override
					public void overTime() {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.overTime();
					}

					@Override
					public void sendFailure() {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.sendFailure();
					}
				});

	}
	/**
	 * 根据用户手机号或Email反向查询用户注册资料
	 * @param account
	 * @param callBack
	 */
	protected void l_query_userRegUMServer(String account,final EBCallBack callBack) {
		// Like the account lookup; only the mode differs, 1 instead of 0.
		getEBServiceCache()
		.getEBLogonCenter(getLogonCenterAddr())
		.eb_l_query(
				0L,
				account,
				null,
				null,
				ApiConstants.EB_L_QUERY_REG_REGISTER,
				new EBCallBack() {
					@Override
					public void success(Response res) {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.success(res);

					}

					@Override
					public void failure(Response res) {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.failure(res);
						
					}

					@Override
					public void overTime() {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.overTime();
					}

					@Override
					public void sendFailure() {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.sendFailure();
					}
				});

	}
	/**
	 * 获取当前登录用户指定部门用户账号列表
	 */
	protected void l_query_depUMServer(Long depCode,final EBCallBack callBack) {
		// Keyed by the logged-in user: the uid is sent both as the number and as the account
		// string, with depCode as the department. getUser() must be non-null here, so a user must
		// be logged on first.
		getEBServiceCache()
		.getEBLogonCenter(getLogonCenterAddr())
		.eb_l_query(
				getSysDataCache().getUser().getUid(),
				String.valueOf(getSysDataCache().getUser().getUid()),
				depCode,
				null,
				ApiConstants.EB_L_QUERY_REG_NOMAL,
				new EBCallBack() {
					@Override
					public void success(Response res) {
						EbCache.getInstance().getEbServiceCache()
								.closeEBLogonCenter(getLogonCenterAddr());
						callBack.success(res);

					}

					@Override
					public void failure(Response res) {
						EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
						callBack.failure(res);
						
					}

					@Override
					public void overTime() {
						EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
						callBack.overTime();
					}

					@Override
					public void sendFailure() {
						EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
						callBack.sendFailure();
					}
				});

	}
}
