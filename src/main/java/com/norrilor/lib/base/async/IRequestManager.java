/*
 * Contract for submitting tasks to default, heavy and download queues, plus a release call.
 */
package com.norrilor.lib.base.async;

public interface IRequestManager {
	public void addDefaultRequestTast(Runnable requestTask);
	public void addHeavyRequestTast(Runnable requestTask);
	public void addDownLoadRequestTast(Runnable requestTask);
	
	public void release();
}
