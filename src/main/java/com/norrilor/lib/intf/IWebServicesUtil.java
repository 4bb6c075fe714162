/*
 * The nested stub is a lazily created singleton owning one SimpleRequestManager; addRequestTast
 * reads each task's type and sends heavy and download tasks to their own manager methods, every
 * other type to the default one.
 */
package com.norrilor.lib.intf;

import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.async.IRequestManager;
import com.norrilor.lib.base.async.SimpleRequestManager;

/**
 * Hands each request to the pool its type asks for.
 */
public interface IWebServicesUtil {
	public void addRequestTast(EMRunnable requestTask);

	public class stub implements IWebServicesUtil {
		private static stub mInstance;
		private IRequestManager mRequestManager = new SimpleRequestManager();

		private stub() {
		}

		/**
		 * Synchronized so two first callers cannot build two instances, each with its own manager.
		 */
		public static synchronized IWebServicesUtil getInstance() {
			if (mInstance == null) {
				mInstance = new stub();
			}
			return mInstance;
		}

		@Override
		public void addRequestTast(EMRunnable requestTask) {
			switch (requestTask.type) {
			case EMRunnable.TYPE_HEAVY:
				mRequestManager.addHeavyRequestTast(requestTask);
				break;
			case EMRunnable.TYPE_DOWNLOAD:
				mRequestManager.addDownLoadRequestTast(requestTask);
				break;
			default:
				mRequestManager.addDefaultRequestTast(requestTask);
				break;
			}
		}
	}
}
