package net.galvelix.service.constants;

/**
 * Manager rights as bitmask ints. The later constants combine an area bit with an action bit, e.g.
 * EB_LEVEL_DEP_EDIT 0x22 = EB_LEVEL_DEP_MGR 0x20 | EB_LEVEL_EDIT 0x02, so a right can be tested by
 * AND-ing getValue() against a mask.
 */
public enum EB_MANAGER_LEVEL {
	EB_LEVEL_NONE(0x00000000),       /**< 非管理员	*/
	EB_LEVEL_MGR(0x00000001),       /**< 可编辑、可删除	*/
	EB_LEVEL_EDIT(0x00000002),       /**< 可编辑	*/
	EB_LEVEL_DELETE(0x00000004),     /**< 可删除	*/
	EB_LEVEL_ENT_MGR(0x00000010),	   /**< 系统信息管理员	*/
	EB_LEVEL_DEP_MGR(0x00000020),	   /**< 群组管理员	*/
	EB_LEVEL_EMP_MGR(0x00000040),	   /**< 成员管理员	*/
	EB_LEVEL_RES_MGR(0x00000100),	   /**< 资源管理员	*/
	EB_LEVEL_ENT_EDIT(0x00000012),   /**< 系统信息可编辑	*/
	EB_LEVEL_DEP_EDIT(0x00000022),   /**< 群组可编辑	*/
	EB_LEVEL_DEP_DELETE(0x00000024), /**< 群组可删除	*/
	EB_LEVEL_EMP_EDIT(0x00000042),   /**< 成员可编辑	*/
	EB_LEVEL_EMP_DELETE(0x00000044), /**< 成员可删除	*/
	EB_LEVEL_RES_EDIT(0x00000102);	   /**< 资源可编辑	*/
	

	private final int value;
	private EB_MANAGER_LEVEL(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
