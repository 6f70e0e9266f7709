package net.galvelix.service.listener;

/**  编辑群组内成员信息时触发
 */
public interface EditMemberListener extends BaseApiListener{
	
	/**
	 * Reports a member edit, passing back a tag and a result value.
	 */
	public void onEditMemberSuccess(Long tag, Long res);
}
