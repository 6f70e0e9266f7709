/*
 * Three load sources with no stored values, so only their ordinals tell them apart and reordering
 * the constants changes those ordinals.
 */
package net.galvelix.service.constants;

public enum EB_LOAD_TYPE {

	/*只加载本地列表*/
	EB_LOAD_TYPE_LOCAL,
	/*服务器加载列表*/
	EB_LOAD_TYPE_SERVICE,
	/*即本地加载同时服务器也加载	*/
	EB_LOAD_TYPE_ALL;
}
