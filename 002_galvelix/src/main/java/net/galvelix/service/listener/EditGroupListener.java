package net.galvelix.service.listener;

/**  编辑群组时触发
 */
public interface EditGroupListener extends BaseApiListener{
	
	/**
	 * Reports a successful group edit, passing back the group code.
	 */
	public void onEditGroupSuccess(Long dep_code);
}
