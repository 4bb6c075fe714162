/*
 * Implements the request manager with three executors built once in the constructor. A single
 * thread runs default tasks one at a time in submit order, a fixed pool runs heavy tasks, and an
 * unbounded cached pool runs downloads.
 */
package com.norrilor.lib.base.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleRequestManager implements IRequestManager{
	private static final int TASK_POOL_HEAVY_SIZE = 3;
	
	private ExecutorService mExecutorServiceLight;
	private ExecutorService mExecutorServiceHeavy;
	private ExecutorService mExecutorServiceDownLoad;
	
	public SimpleRequestManager(){
		initData();
	}
	
	private void initData(){
		int cpuNums = Runtime.getRuntime().availableProcessors();
		mExecutorServiceLight = Executors.newSingleThreadExecutor();
		// Three threads per processor, so a 4-core device gets a pool of 12.
		mExecutorServiceHeavy = Executors.newFixedThreadPool(TASK_POOL_HEAVY_SIZE*cpuNums);
		mExecutorServiceDownLoad = Executors.newCachedThreadPool();
	}
	
	@Override
	public void addDefaultRequestTast(Runnable requestTask) {
		mExecutorServiceLight.submit(requestTask);
	}

	@Override
	public void addHeavyRequestTast(Runnable requestTask) {
		mExecutorServiceHeavy.submit(requestTask);
	}
	
	@Override
	public void addDownLoadRequestTast(Runnable requestTask){
		mExecutorServiceDownLoad.submit(requestTask);
	}

	@Override
	public void release() {
		
	}

}
