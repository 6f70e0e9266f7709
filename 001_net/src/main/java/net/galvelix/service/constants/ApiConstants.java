/*
 * Integer codes exchanged with the server API: enterprise load flags, query states and results,
 * session accept or refuse values, call-center session types and acknowledgement kinds. Several
 * groups reuse the same numbers, so a value only has meaning within its group.
 */
package net.galvelix.service.constants;

/**
 * 接口常量类
 *
 */
public class ApiConstants {
	
	/*企业加载状态值（通过AddCEntEntboost接口加载企业二、三级部门、员工列表信息）*/
	public static final int EB_ENT_LOAD_LOAD_EMP=1; 
	/*企业加载状态值（不需要加载企业二、三级部门、员工列表信息）*/
	public static final int EB_ENT_LOAD_NOTLOAD_EMP=0; 
	
	/*查询状态值定义（即查询企业成员资料信息错误返回值，未找到对应相应的成员信息（如未存在的电话号码））*/
	public static final int EB_L_QUERY_ST_NONEED_F_INFO= 0;
	public static final int EB_L_QUERY_ST_NEED_F_INFO  = 1;
	
	/*查询状态转換（即查询企业成员资料信息时，出现该错误表示该成员可以立刻注册为企业成员，并且注册指定的用户帐号资料）*/
	public static final int EB_L_QUERY_RT_NOMAL    = 4;	/*提示正常*/
	/**
	 * The result codes are not in order: NOMAL is 4 while REGISTER and LOGON are 1 and 2, so
	 * compare against the constants, not ranges.
	 */
	public static final int EB_L_QUERY_RT_REGISTER = 1;	/*提示注册*/
	public static final int EB_L_QUERY_RT_LOGON    = 2;	/*提示登陆*/
	
	/*会话请求操作值：接受	*/
	public static final int EB_C_ACK_ACCEPT	=	1;
	/*会话请求操作值：拒绝	*/
	public static final int EB_C_ACK_REFUSE	=	2;
	
	/*呼叫中心会话类型：未知	*/
	public static final int EB_CAT_UNKNOWN	=	0;
	/*呼叫中心会话类型：接入	*/
	public static final int EB_CAT_ACCEPT		=	1;
	/*呼叫中心会话类型：拒绝	*/
	public static final int EB_CAT_REJECT		=	2;
	/*呼叫中心会话类型：离线接入	*/
	public static final int EB_CAT_OFF_ACCEPT	=	3;
	/*呼叫中心会话类型：超时	*/
	public static final int EB_CAT_TIMEOUT=	4;
	
	/*确定未读聊天信息，删除群分组成员的未读聊天信息	*/
	public static final int U_MARK_ACK_TYPE_OK			=	1;
	/*确定未读聊天信息，但还保留在群分组成员端的未读聊天信息	*/
	public static final int U_MARK_ACK_TYPE_FAILURE		=	2;
	
	/*定义呼叫中心会话状态类型；*/
	/*成功：确定呼叫中心会话	*/
	public static final int CM_MARK_ACK_TYPE_OK			=	0;
	/*失败：拒绝当前会话，即消息不再发送过来了	*/
	public static final int CM_MARK_ACK_TYPE_FAILURE	=	1;
	/*重置：拒绝当前会话，继续发送消息过来	*/
	public static final int CM_MARK_ACK_TYPE_CANCEL		=	2;
	/*接收消息：确定接收该文件	*/
	public static final int CM_MARK_ACK_TYPE_RECEIVEFILE=	3;
	
	
	/**
	 * Paired acknowledgement values: 1 marks a message as fully received, 2 confirms an offline
	 * file.
	 */
	public static final int DS_ACK_ACK_TYPE_FINISH = 1;//消息已接收完毕
	public static final int DS_ACK_ACK_TYPE_ACK = 2;//已确认离线文件
	
	
	public static final int CHAT_IMG_WIDTH  = 300;
	
}
