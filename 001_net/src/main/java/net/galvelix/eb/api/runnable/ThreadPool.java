/*
 * Lazily builds two shared fixed-size pools, one with 50 threads and one with 500, handed out by
 * synchronized getters. closeThreadPool shuts both pools down and also closes the DownLoadQueue
 * and PicSendQueue singletons.
 */
package net.galvelix.eb.api.runnable;

import com.lidroid.xutils.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理。
 */
public class ThreadPool {

	/**
	 * Lazily created; the getters are synchronized, so concurrent first calls share one pool.
	 */
	private static ExecutorService downLoadFilePool;
	
	/**
	 * Created on the first getAckthreadPool call, and reset to null by closeThreadPool so that the
	 * next getter call builds a new pool.
	 */
	private static ExecutorService ackthreadPool;
    
    public static synchronized ExecutorService getDownLoadFilePool() {
    	if(downLoadFilePool == null) {
    		downLoadFilePool = Executors.newFixedThreadPool(50);
    	}
        return downLoadFilePool;
    }
    
    public static synchronized ExecutorService getAckthreadPool() {
    	if(ackthreadPool == null) {
    		ackthreadPool = Executors.newFixedThreadPool(500);
    	}
        return ackthreadPool;
    }
    
    /**
     * isShutdown is already true once shutdown() returns, so each wait loop exits without waiting
     * for tasks to end. Queued tasks still run, and nulling the fields lets the getters build
     * fresh pools.
     */
    public static void closeThreadPool() {
    	if(downLoadFilePool != null) {
    		downLoadFilePool.shutdown();
    		while(!downLoadFilePool.isShutdown()) {
    			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
    		}
    		downLoadFilePool = null;
    	}
    	if(ackthreadPool != null) {
    		ackthreadPool.shutdown();
    		while(!ackthreadPool.isShutdown()) {
    			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		LogUtils.d("数据补偿线程池关闭！");
    		ackthreadPool= null;
    	}
    	// getInstance creates a queue if none exists yet, and on one that was already closed it
    	// starts a new worker that close() then stops again.
    	DownLoadQueue.getInstance().close();
        PicSendQueue.getInstance().close();
    }
}
