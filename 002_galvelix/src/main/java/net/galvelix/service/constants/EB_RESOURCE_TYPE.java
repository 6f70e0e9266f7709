/*
 * Resource kinds with no explicit codes, so any number comes from ordinal(), starting at 0.
 */
package net.galvelix.service.constants;

/**
 * 资源类型值
 

 */
public enum EB_RESOURCE_TYPE {

	EB_RESOURCE_UNKNOWN,
	EB_RESOURCE_NOTE	,
	EB_RESOURCE_MSG		,
	EB_RESOURCE_HEAD	,
	EB_RESOURCE_DIR		,
	EB_RESOURCE_FILE	,
	EB_RESOURCE_EMOTION//群自定义表情
}
