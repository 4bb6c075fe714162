// Stand-in for the Alipay payment SDK; the real SDK (a billing service) is not part of this build.
// It takes no money and answers every payment as unpaid, on the main thread, after the call returns.
package com.alipay.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public interface IPayUtil {
	void payOrderFromSignInfo(String signInfo, Activity activity);

	void setOnPayStatusListener(OnPayStatusChangeListener listener);

	void payOrderFailedBefore();

	public static class stub implements IPayUtil {
		public static final String TRADE_STATUS_UNPAID = "unpaid";
		private static stub sInstance;
		private static boolean sAnswerPaid = false;
		private OnPayStatusChangeListener mListener;
		private String mFailedSignInfo;

		public static synchronized IPayUtil getInstance() {
			if (sInstance == null) {
				sInstance = new stub();
			}
			return sInstance;
		}

		/**
		 * For tests only: nothing in the app or the stubs calls this, so the app always gets
		 * unpaid answers.
		 */
		public static void setAnswerPaidForTest(boolean paid) {
			sAnswerPaid = paid;
		}

		@Override
		public void payOrderFromSignInfo(final String signInfo, Activity activity) {
			// Posted, so a listener set right after this call still gets the answer.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					answer(signInfo);
				}
			});
		}

		@Override
		public void setOnPayStatusListener(OnPayStatusChangeListener listener) {
			mListener = listener;
		}

		/** Retries the last failed payment, if there is one. */
		@Override
		public void payOrderFailedBefore() {
			if (mFailedSignInfo != null) {
				payOrderFromSignInfo(mFailedSignInfo, null);
			}
		}

		private void answer(String signInfo) {
			if (sAnswerPaid) {
				mFailedSignInfo = null;
				if (mListener != null) {
					mListener.OnPayResultSuccess();
				}
			} else {
				mFailedSignInfo = signInfo;
				if (mListener != null) {
					mListener.OnPayResultFailed(TRADE_STATUS_UNPAID,
							"Not paid: payment is not available in this build");
				}
			}
		}
	}
}
