package net.galvelix.service.constants;

/**
 * 联系人类型值
 

 EB_ACCOUNT_TYPE_VISITOR = 0, 访客
 EB_ACCOUNT_TYPE_IN_ENT=1, 本企业
 EB_ACCOUNT_TYPE_OUT_ENT=2, 外部企业
 EB_ACCOUNT_TYPE_USER=3,  通讯录用户

 *
 */
public enum EB_ACCOUNT_TYPE {

	/**
	 * 访客
	 */
	EB_ACCOUNT_TYPE_VISITOR,
	/**
	 * 本企业
	 */
	EB_ACCOUNT_TYPE_IN_ENT,
	/**
	 * 外部企业
	 */
	EB_ACCOUNT_TYPE_OUT_ENT,
	/**
	 * 通讯录用户
	 */
	EB_ACCOUNT_TYPE_USER
}
