/*
 * Signs an Android client in to the messaging service, recovers passwords and signs users out.
 * Every sign-in first logs in as the application (app id and app password) at the logon center and
 * caches the returned app info. Only then does it log in the account and bring it online at the
 * user manager address the server returns. defaultLogin reuses a stored user id, or else registers
 * a freshly generated account before logging it in. The oauth_key and logonType fields live on the
 * one shared instance and are read back by asynchronous callbacks, so they always hold the values
 * of the most recent account login.
 */
package net.galvelix.service.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavia.utils.MD5;
import com.misavia.utils.PhoneInfo;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.Vector;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.ConfigConstants;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.AppAccountInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.service.listener.FindPWDListener;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.LogoutListener;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <b>功能描述：</b>：客户登录服务接口<br>
 */
public class LogonCenter extends BasicService {

    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance, so the login fields are shared by all callers.
     */
    private static LogonCenter mInstance = new LogonCenter();

    private LogonCenter() {
    }

    public static LogonCenter getInstance() {
        return mInstance;
    }

    /**
     * Uses the device phone number as the display name for a generated account; when that is blank
     * it falls back to "visitor" followed by the current millisecond timestamp.
     */
    private String getUserName() {
        String username = PhoneInfo.getPhoneNumber(EbCache.getInstance().getContext());
        if (StringUtils.isBlank(username)) {
            username = "visitor" + System.currentTimeMillis();
        }
        return username;
    }

    /**
     * Passes a null listener, so every outcome of the login is silently dropped because each
     * callback checks the listener for null.
     */
    public void defaultLogin(final String app_id, final String apppwd) {
        defaultLogin(app_id, apppwd, null);
    }

    /**
     * <b>功能描述：</b>：默认登录<br>
     *
     * @param app_id
     * @param apppwd
     */
    public void defaultLogin(final String app_id, final String apppwd, final LogonAccountListener listener) {
        // USER_ID defaults to -1 when absent, so any positive stored id means an account already
        // exists on this device.
        SharedPreferences setting = EbCache.getInstance().getContext().getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);
        Long user_id = setting.getLong(ConfigConstants.USER_ID, -1);
        if (user_id > 0) {
            // Logs in with the stored numeric id as the account and a null password, going through
            // the public overload so the app logon runs first.
            logonAccount(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue(), app_id, apppwd, String.valueOf(user_id), null, listener);
        } else {
            // With no stored id, a new throwaway account is built: a random UUID-based address and
            // a random numeric password.
            UUID uuid = UUID.randomUUID();
            final String account = uuid.toString() + "@misavia.com";
            // Masking with Long.MAX_VALUE clears the sign bit so the password text is never
            // negative, e.g. -5 becomes 9223372036854775803.
            final String pwd = "" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            final String username = getUserName();
            // Step one: log in as the application only, with no account and no oauth key.
            getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_logon(EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue(), null, app_id, null, apppwd, null, null, new EBCallBack() {
                @Override
                public void success(final Response res) {
                    // The app id and password are copied onto the parsed app info before it is
                    // cached, so later steps can read them from the cached object.
                    final AppAccountInfo appInfo = EntityUtils.getObject(res, AppAccountInfo.class);
                    appInfo.setApp_id(app_id);
                    appInfo.setPwd(apppwd);
                    getSysDataCache().setAppInfo(appInfo);

                    // 查询用户的注册服务器
                    l_query_userRegUMServer(account, new EBCallBack() {
                        @Override
                        public void success(Response res) {
                            // The "um-server" value names the user manager that registration must
                            // be sent to.
                            String umServer = CallBackUtils.getPvValue(res, "um-server");
                            // Registers the generated account there, authenticating with the app
                            // online key from step one.
                            getEBServiceCache().getEBUserManager(umServer).eb_u_reg(appInfo.getApp_id(), appInfo.getApp_online_key(), account, null, pwd, username, null, 1, new EBCallBack() {
                                @Override
                                public void success(Response res) {
                                    // Calls the private overload directly, skipping a second app
                                    // logon because the app info was cached moments earlier.
                                    logonAccount(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue(), account, pwd, listener);
                                }

                                @Override
                                public void failure(Response res) {
                                    // Failures in the registration step only report a message to
                                    // the listener; no connection is closed here.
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

                        // The user-manager query failed, so the flow stops before any registration
                        // is attempted.
                        @Override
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

                @Override
                public void failure(Response res) {
                    // A server rejection of the app logon closes the cached logon-center
                    // connection; timeouts and send failures below leave it open.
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
    }

    /**
     * Key and type of the account login in progress; the callbacks in logonAccount read these
     * fields rather than locals, so a later call replaces them.
     */
    private String oauth_key = null;
    private int logonType;

    /**
     * <b>功能描述：</b>：登录<br>
     *
     * @param type
     * @param account
     * @param pwd
     */
    private void logonAccount(final int type, final String account, final String pwd,
                              final LogonAccountListener logonAccountListener) {
        // Precondition: the app info must already be set by an app logon, because its app id and
        // online key go into the account logon request.
        final AppAccountInfo appInfo = AppCenter.getInstance().getAppInfo();
        oauth_key = null;
        logonType = type;
        SharedPreferences setting = EbCache.getInstance().getContext().getSharedPreferences(ConfigConstants.CONFIG_NAME, Context.MODE_PRIVATE);
        // The previous online-session id (-1 when none) is sent to the user manager when going
        // online.
        final Long old_us_id = setting.getLong(ConfigConstants.US_ID, -1);
        // The oauth key is stored per account under OAUTH_KEY plus the account string; a blank one
        // is replaced by an MD5 of a random UUID.
        oauth_key = setting.getString(ConfigConstants.OAUTH_KEY + account, "");
        if (StringUtils.isBlank(oauth_key)) {
            oauth_key = MD5.GetMD5Code(UUID.randomUUID().toString());
        }
        // Account logon at the logon center, authenticated with the app id, the app online key and
        // the oauth key.
        getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_logon(logonType, account, appInfo.getApp_id(), oauth_key, pwd, null, appInfo.getApp_online_key(), new EBCallBack() {
            @Override
            public void success(Response res) {
                // The user is cached with type, key and password before going online, because the
                // online success callback reads the user back from the cache.
                final AccountInfo user = EntityUtils.getObject(res, AccountInfo.class);
                user.setLogon_type(logonType);
                user.setOauth_key(oauth_key);
                user.setPwd(pwd);
                // The response's address picks the user manager to go online with, using the
                // user's uid and online key.
                getSysDataCache().setUser(user);

                // 登录在线服务器
                getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_online(old_us_id, logonType, user.getUid(), user.getOnline_key(), EB_USER_LINE_STATE.EB_LINE_STATE_ONLINE.getValue(), new EBCallBack() {
                    @Override
                    public void success(Response res) {
                        // Completes the login: stores the new us_id, marks the user online,
                        // initialises the data cache for this uid and closes the logon-center
                        // connection.
                        AccountInfo user = getSysDataCache().getUser();
                        Long us_id = CallBackUtils.getPvValue(res, "us_id");
                        user.setUs_id(us_id);
                        user.setLine_state(EB_USER_LINE_STATE.EB_LINE_STATE_ONLINE);
                        EbCache.getInstance().getSysDataCache().init(user.getUid());
                        EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
                        if (logonAccountListener != null) {
                            logonAccountListener.onLogonSuccess(user);
                        }
                    }

                    @Override
                    public void failure(Response res) {
                        // Going online failed, but the user set earlier stays in the cache.
                        if (logonAccountListener != null) {
                            logonAccountListener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                        }
                    }

                    @Override
                    public void overTime() {
                        if (logonAccountListener != null) {
                            logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                        }
                    }

                    @Override
                    public void sendFailure() {
                        if (logonAccountListener != null) {
                            logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                        }
                    }

                });

            }

            @Override
            public void failure(Response res) {
                // Rejection of the account logon closes the logon-center connection, as the
                // app-logon failure path does.
                EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                }
            }

            @Override
            public void overTime() {
                // Timeouts and send failures only report to the listener and leave the connection
                // open.
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                }
            }

            @Override
            public void sendFailure() {
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                }
            }

        });

    }

    /**
     * <b>功能描述：</b>：登录<br>
     *
     * @param type
     * @param app_id
     * @param apppwd
     * @param account
     * @param pwd
     * @param logonAccountListener
     */
    public void logonAccount(final int type, final String app_id, final String apppwd, final String account,
                             final String pwd, final LogonAccountListener logonAccountListener) {
        // 应用登录后再登录账号
        getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_logon(EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue(), null, app_id, null, apppwd, null, null, new EBCallBack() {
            @Override
            public void success(final Response res) {
                // Runs after the app logon succeeds; caches the app info with its id and password
                // so the account step can read the app online key.
                final AppAccountInfo appInfo = EntityUtils.getObject(res, AppAccountInfo.class);
                appInfo.setApp_id(app_id);
                appInfo.setPwd(apppwd);
                getSysDataCache().setAppInfo(appInfo);

                // Chains into the private overload, which performs the account logon and the
                // online step.
                logonAccount(type, account, pwd, logonAccountListener);
            }

            @Override
            public void failure(Response res) {
                // When the app logon is rejected, the account step never runs and the listener
                // gets the mapped state message.
                EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                }
            }

            @Override
            public void overTime() {
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                }
            }

            @Override
            public void sendFailure() {
                if (logonAccountListener != null) {
                    logonAccountListener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                }

            }

        });
    }

    /**
     * <b>功能描述：</b>：请求退出所有的会话<br>
     */
    private void exitAllChats() {
        // Sends an exit request for each cached chat with a known chat-manager server; chats that
        // are null or have no server are skipped.
        AccountInfo user = UserCenter.getInstance().getUser();
        Vector<ChatInfo> chats = ChatCenter.getInstance().getChatCache().getAllChatInfos();
        for (ChatInfo chat : chats) {
            if (chat != null && chat.getCm_server() != null) {
                // Passes a null callback, so these requests are not awaited and their results are
                // ignored.
                getEBServiceCache().getEBChatManager(chat.getCm_server()).eb_cm_exit(user.getUid(), chat.getChatId(), chat.getChatkey(), 0, null);
            }
        }

    }

    /**
     * <b>功能描述：</b>：密码找回<br>
     *
     * @param app_id
     * @param apppwd
     * @param account
     * @param listener
     */
    public void findPwd(final String app_id, final String apppwd, final String account, final FindPWDListener listener) {
        // Password recovery needs an app session too, but only the app online key is taken from
        // the response and no app info is cached.
        getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_logon(EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue(), null, app_id, null, apppwd, null, null, new EBCallBack() {
            @Override
            public void success(Response res) {
                String app_online_key = CallBackUtils.getPvValue(res, "app_online_key");
                // Asks the logon center to start password recovery for the account under this app
                // session.
                getEBServiceCache().getEBLogonCenter(getLogonCenterAddr()).eb_l_findpwd(app_id, app_online_key, account, new EBCallBack() {
                    @Override
                    public void success(Response res) {
                        // The logon-center connection is closed on both success and rejection of
                        // the recovery request.
                        EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
                        if (listener != null) {
                            listener.onFindPWDSuccess();
                        }
                    }

                    @Override
                    public void failure(Response res) {
                        EbCache.getInstance().getEbServiceCache().closeEBLogonCenter(getLogonCenterAddr());
                        if (listener != null) {
                            listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                        }
                    }

                    @Override
                    public void overTime() {
                        // A timeout reports the overtime message without closing the connection.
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

            @Override
            public void failure(Response res) {
                // Rejection of the app logon ends recovery before any request for the account is
                // made.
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
     * <b>功能描述：</b>：用户退出<br>
     *
     * @param listener
     */
    public void logout(final LogoutListener listener) {
        // Without a current user there is nothing to sign out, so the listener gets a fixed
        // failure message and no request is sent.
        AccountInfo user = UserCenter.getInstance().getUser();
        if (user == null) {
            if (listener != null) {
                listener.onFailure("退出时出现异常！");
            }
            return;
        }

        // 请求退出当前所有的会话
        exitAllChats();
        // 设置用户下线
        getEBServiceCache().getEBUserManager(user.getAddress()).eb_u_offline(user.getUid(), user.getOnline_key(), new
                EBCallBack() {
                    // The chat exit requests were sent just before the offline request, without
                    // waiting for their replies.
                    @Override
                    public void success(Response res) {
                        // The data cache is saved in every outcome of the offline request, so
                        // local data is kept even when the server call fails.
                        EbCache.getInstance().getSysDataCache().save();
                        if (listener != null) {
                            listener.onLogout();
                        }
                    }

                    @Override
                    public void failure(Response res) {
                        // A server rejection still counts as a failed logout for the listener,
                        // even though local data has been saved.
                        EbCache.getInstance().getSysDataCache().save();
                        if (listener != null) {
                            listener.onFailure(EB_STATE_CODE.getMessage(res.getCode()));
                        }
                    }

                    @Override
                    public void overTime() {
                        // Timeouts also save the cache before reporting the overtime message.
                        EbCache.getInstance().getSysDataCache().save();
                        if (listener != null) {
                            listener.onFailure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
                        }
                    }

                    @Override
                    public void sendFailure() {
                        // Send failures save the cache too, so every one of the four callback
                        // paths ends with a save.
                        EbCache.getInstance().getSysDataCache().save();
                        if (listener != null) {
                            listener.onFailure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
                        }
                    }
                });
    }

}
