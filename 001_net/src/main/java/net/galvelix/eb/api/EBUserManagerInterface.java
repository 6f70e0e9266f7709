/*
 * Declares the calls a user-side manager offers on top of EBBaseManagerInterface: registration,
 * profile and head updates, going online and offline, data loading, call setup and teardown,
 * verification codes, and the eb_ug, eb_ab, eb_ent, eb_dep, eb_emp and eb_fnav groups of edit,
 * delete and load calls. Every method returns void and takes an EBCallBack as its last parameter,
 * so a caller can get an outcome only through that callback. Most parameters are boxed Long,
 * Integer or String, so they can be null, while the int and boolean ones must always be given.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;

/**
 * 用户管理接口。
 */
public interface EBUserManagerInterface extends EBBaseManagerInterface {

    /**
     * 用户注册。
     *
     * @param callBack 回调接口。
     */
    void eb_u_reg(Long uid, String unique, String password, Integer type, final Integer sex, String nickname,
                  String sign, final Integer status, Integer age, String province, String city, String area,
                  EBCallBack callBack);

    /**
     * 更新用户基本信息。如果指定的信息未更新，则无需提供该值.
     */
    void eb_u_sinfo(Long uid, String headUrl, String nickname, String sign, String address, String phone,
                    Integer sex, Long version, EBCallBack callBack);

    /**
     * Takes the same uid and version as eb_u_sinfo, plus a msgId, and passes headUrl on its own
     * without the other profile fields.
     */
    void eb_u_shead(Long uid, String headUrl, Long msgId, Long version, EBCallBack callBack);

    /**
     * 上线操作。
     */
    void eb_u_online(Long session_id, final int status, Long uid, String udid, int os_platform, EBCallBack callBack);

    /**
     * 下线操作。
     */
    void eb_u_offline(Long uid, String device_token, EBCallBack callBack);

    /**
     * 用户数据同步操作。
     */
    void eb_u_load(Long uid, String device_token, int chatVer, int depTreeVer, int depEmpVer, Long deptId,
                   String contactorUid, int groupVer, int eventType, int loadType, String extra, EBCallBack callBack);

    /**
     * 主叫邀请被叫加入会话
     *
     * @param callId   通话id
     * @param fromUid  主叫用户编号
     * @param toUid    被叫编号
     * @param chatId   聊天编号
     * @param appId    应用编号
     * @param callType 通话类型
     * @param callBack 回调
     */
    void eb_c_call(Long callId, Long fromUid, Long toUid, Long chatId, Long appId, int callType, EBCallBack callBack);

    /**
     * 主叫邀请被叫加入会话
     *
     * @param callId   通话id
     * @param chatId   聊天编号
     * @param appId    应用编号
     * @param callBack 回调
     */
    void eb_c_enter(Long uid, Long callId, Long chatId, String appId, EBCallBack callBack);

    /**
     * 用户收到通知回复的ack
     *
     * @param callId   通话id
     * @param rval     1:通话建立成功（进入通话房间）， 0:通话建立失败（进入通话房间失败）
     * @param callBack 回调
     */
    void eb_c_ack(Long uid, Long callId, Integer rval, EBCallBack callBack);

    /**
     * 用户挂断
     *
     * @param callId   通话id
     * @param hangupFlag 1:用户自己通话正常自动挂断，2:用户点我不接，3:用户点我不响了，4:对方拒绝通话
     * @param callBack 回调
     */
    void eb_c_hangup(Long callId, int hangupFlag, Long uid, EBCallBack callBack);

    /**
     * 申请图片验证码
     *
     * @param phone    手机号码
     * @param callBack 回调
     */
    void eb_v_request(String phone, Long type, Integer seed, EBCallBack callBack);

    /**
     * @param phone    手机号码
     * @param callBack 回调
     */
    void eb_v_ack(String phone, Long type, Integer seed, EBCallBack callBack);

    /**
     * @param phone   手机号码
     */
    void eb_v_end(String phone, Long type, EBCallBack callBack);

    /**
     * This call and every declaration after it except eb_ver_check and eb_u_mack take uid and
     * device_token first, before the arguments specific to that call.
     */
    void eb_ug_edit(Long uid, String device_token, Long gid, String name, EBCallBack callBack);

    /**
     * Identifies the group by gid alone; unlike eb_ug_edit, no name is passed.
     */
    void eb_ug_del(Long uid, String device_token, Long gid, EBCallBack callBack);

    /**
     * Takes no gid, and its only filter besides uid and device_token is the primitive user_status.
     */
    void eb_ug_load(Long uid, String device_token, int user_status, EBCallBack callBack);

    /**
     * Callers must keep this long positional order exactly, because many neighbouring parameters
     * are Strings and swapping two of them would still compile.
     */
    void eb_ab_edit(Long uid, String device_token, Long ab_id, Long bs_id, Long insert_uid, String short_name, String phone, Long group_id, String full_name, String firstchar, String starts_name, String starts_char, String letters_match, String province, String city, String remark, EBCallBack callBack);

    /**
     * id and cur_uid are both Long and sit right after uid, so their order at the call site is
     * what tells them apart.
     */
    void eb_ab_del(Long uid, String device_token, Long id, Long cur_uid, int status, EBCallBack callBack);

    /**
     * Passes a min_uid and max_uid pair next to a primitive status, which cannot be null.
     */
    void eb_ab_load(Long uid, String device_token, Long min_uid, Long max_uid, int status, EBCallBack callBack);

    /**
     * entId is the only Long here, and the seven Strings after it are told apart only by their
     * position.
     */
    void eb_ent_edit(Long uid, String device_token, Long entId, String number, String abbreviation, String fullNumber, String addr, String fax, String desc, String remark, EBCallBack callBack);

    /**
     * sort is a primitive int and so always has a value, while depId, entId, puId and the String
     * fields can be null.
     */
    void eb_dep_edit(Long uid, String device_token, Long depId, Long entId, String name, Long puId, String fullNumber, String code, String manager, String tel, String addr, String remark, int sort, EBCallBack callBack);

    /**
     * Identifies the record to delete by depId alone.
     */
    void eb_dep_del(Long uid, String device_token, Long depId, EBCallBack callBack);

    /**
     * Mixes boxed Integers that may be null, namely jobPosition, managerLevel, gender and delFlag,
     * with a primitive sort that must always be given; createTime is passed as a String.
     */
    void eb_emp_edit(Long uid, String device_token, Long empId, Long depId, Long puId, String jobName, String code, Integer jobPosition, Integer managerLevel, String title, Integer gender, String tel, String duty, String address, String email, String remark, String createTime, int sort, Integer delFlag, EBCallBack callBack);

    /**
     * delAccount is a primitive boolean, so every caller must set it explicitly.
     */
    void eb_emp_del(Long uid, String device_token, Long empId, boolean delAccount, EBCallBack callBack);

    /**
     * Seven adjacent int parameters follow the four Long codes, so argument order is the only
     * thing that tells them apart.
     */
    void eb_ent_load(Long uid, String device_token, String  phone, Long company_code, Long department_code, Long full_department_code, Long emp_code, int status, int has_myself, int entprise_status, int department_status, int employee_status, int has_expired, int load_type, EBCallBack callBack);

    /**
     * Takes a single pid besides uid and device_token.
     */
    void eb_fnav_load(Long uid, String device_token, Long pid, EBCallBack callBack);

    /**
     * 联系人列表。
     */
    void eb_u_query(Long uid, String device_token, String phone, EBCallBack callBack);

    /**
     * jpush的消息确认。
     */
    void eb_u_mack(Long uid, String udid, long msgId, int type, EBCallBack callBack);

    /**
     * 检查自己的版本号
     *
     * @param uid 请求用户的id
     */
    void eb_ver_check(Long uid, String cmd, int version, EBCallBack callBack);

}
