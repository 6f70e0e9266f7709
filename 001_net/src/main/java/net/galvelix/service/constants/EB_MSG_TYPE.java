package net.galvelix.service.constants;

/**
 * 返回的消息类型
 *
 */
public enum EB_MSG_TYPE {
	
	/*未知类型	*/
	EB_MSG_UNKNOWN(0x00000000),
	/*IM 即时聊天消息			*/
	EB_MSG_RICH(0x00000001),
	/*电子文件消息	*/
	EB_MSG_FILE(0x00000002),
	
	//群消息类型
	/*删除同事圈组消息	*/
	/*内容：GroupInfo.xml	*/
	EB_MSG_DELETE_GROUP(0x00000101),
	/*退出群消息 OK	*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_EXIT_GROUP(0x00000102),
	/*更新同事圈组成员信息	*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_UPDATE_GROUP(0x00000103),
	/*移除同事圈组成员信息	*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_REMOVE_GROUP(0x00000104),
	/*群聊通话（不能通话）	*/
	/*内容：GroupInfo.xml	*/
	EB_MSG_CALL_2_GROUP(0x00000105),
	/*添加成员到同事圈组		*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_ADD_2_GROUP(0x00000106),
	/*申请添加成员到同事圈组		*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_REQ_ADD_2_GROUP(0x00000107),
	/*拒绝申请添加成员到同事圈组	     	*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_REJECT_ADD_2_GROUP(0x00000108),
	/*邀请添加成员到同事圈组		*/
	/*内容：GroupMemberInfo.xml	*/
	EB_MSG_INVITE_ADD_2_GROUP(0x00000109),
	
		
	/**
	 * 用户在线状态
	 */
	EB_MSG_USER_LINE_STATE(0x00000111),
	/**
	 * Sent when the same account logs on elsewhere.
	 */
	EB_MSG_ONLINE_ANOTHER(0x00000112),
	EB_MSG_USER_ONLINE_INCALL(0x00000113),
	
	/**
	 * The high nibble groups types: 0x10x group, 0x11x user state, 0x12x user and broadcast, 0x13x
	 * enterprise resources, 0x14x contacts.
	 */
	EB_MSG_USER_HEAD_CHANGE(0x00000121),
	EB_MSG_BROADCAST_MESSAGE(0x00000122),
	
	//企业资源
	/*删除企业资源		*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_DELETE_RESOURCE(0x00000131),
	/*企业表情资料信息	*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_EMOTION_INFO(0x00000132),
	/*企业订阅模块功能信息	*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_SUBSCRIBE_FUNC_INFO(0x00000133),	
	
	//群跟成员信息
	/*企业群定义列表版本信息	*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_ENTGROUP_VER_INFO(0x00000134),
	/*用户自定义群列表版本信息	*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_MYGROUP_VER_INFO(0x00000135),
	/*群成员在线状态	*/
	/*内容：void&nbsp;&nbsp;OnRecvGroupMemberLineState	*/
	EB_MSG_GROUP_MEMBER_LINESTATE(0x00000136),
	/*区域字典信息	*/
	/*内容：void&nbsp;&nbsp;	*/
	EB_MSG_AREA_DICT_INFO(0x00000137),
	/*通知群在线人数	*/
	/*内容：GroupMemberInfoCount::GetGroupLinesCount(30*1000)可以返回群在线人数缓存	*/
	EB_MSG_GROUP_LINESTATE_COUNT(0x00000138),
	//联系人
	/**
	 * 请求添加联系人
	 */
	EB_MSG_REQ_ADD_CONTACT(0x00000141),
	
	/**
	 * Reply values to a contact request: accepted, rejected, or the contact deleted.
	 */
	EB_MSG_ACCEPT_ADD_CONTACT(0x00000142),

	EB_MSG_REJECT_ADD_CONTACT(0x00000143),
	
	EB_MSG_DELETE_CONTACT(0x00000144),
	;
	
	
	/**
	 * Values are wire codes and must match the server exactly; reordering constants is harmless,
	 * but changing a number breaks decoding.
	 */
	private final int value;
	
	    private EB_MSG_TYPE(int value)
	    {
	        this.value=value;
	    }
	    public int getValue()
	    {
	        return value;
	    }
}
