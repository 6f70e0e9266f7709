package net.galvelix.service.entity;

/**
 * 相关的实体常量定义
 *
 */
public class EntityConstants {
	
	/**
	 * 用户消息类型
	 */
	public static final int TYPE_USERCHAT = 0;
	/**
	 * 讨论组消息类型
	 */
    public static final int TYPE_GROUPCHAT = 1;
     
}
