/*
 * Failure callback that the other API listeners here extend; receives the error message.
 */
package net.galvelix.service.listener;

/** 
 * 所有Api都会掉用onFailure方法
 * 针对Api的返回再分别扩展为各自的成功调用方法。
 */
public interface BaseApiListener {
	
	public void onFailure(String errorMsg);
}
