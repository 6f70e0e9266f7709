/*
 * Manager permission bits: each level is one bit, NONE is zero and DEP_ADMIN is the OR of several
 * of the others.
 */
package net.galvelix.service.constants;

public enum EB_MANAGER_LEVEL {

	EB_LEVEL_NONE(0x00000000), /*无任何权限	*/
	EB_LEVEL_DEP_EDIT(0x00000001), /*可编辑部门资料	                */
	EB_LEVEL_DEP_DELETE(0x00000002), /*可删除部门信息	*/
	EB_LEVEL_EMP_EDIT(0x00000004), /*可编辑成员资料	*/
	EB_LEVEL_EMP_DELETE(0x00000008), /*可删除成员资料	*/
	EB_LEVEL_DEP_RES_EDIT(0x00000010), /*可编辑资源（包括内容和推送信息编辑）	*/
	EB_LEVEL_DEP_RES_DELETE(0x00000020), /*可删除资源（包括内容和推送信息编辑）	*/
	/**
	 * Evaluates to 0x3D: edit department, edit and delete members, and edit and delete resources,
	 * but not DEP_DELETE (0x02). The earlier constants are already set when this one is
	 * constructed, so their getValue calls return their bits.
	 */
	EB_LEVEL_DEP_ADMIN((EB_LEVEL_DEP_EDIT.getValue() | EB_LEVEL_EMP_EDIT.getValue() | EB_LEVEL_EMP_DELETE.getValue()
			| EB_LEVEL_DEP_RES_EDIT.getValue() | EB_LEVEL_DEP_RES_DELETE.getValue())), /*具有该子部门管理员权限*/
	;
	
	
	
	
	private final int value;
	
    private EB_MANAGER_LEVEL(int value)
    {
        this.value=value;
    }
    public int getValue()
    {
        return value;
    }
}
