package net.galvelix.service.listener;

/**  编辑群组内成员信息时触发
 */
public interface EditMemberListener extends BaseApiListener{
	
	/**
	 * Reports a member edit, passing back the member code and the member's user id.
	 */
	public void onEditMemberSuccess(Long emp_code, Long emp_uid);
}
