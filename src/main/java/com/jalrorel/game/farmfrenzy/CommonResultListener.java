package com.jalrorel.game.farmfrenzy;

/**
 * OnResultListener wrapper, which provides number of information post-processing actions
 */
public class CommonResultListener implements OnResultListener, Runnable {

	// result actions
	public static final int RESULT_ACTION_NONE			= 0;	// <-- do nothing
	public static final int RESULT_ACTION_RATE_ME		= 1;
	public static final int RESULT_ACTION_AUTH_NOTIFY	= 2;


	private int resultAction 			= RESULT_ACTION_NONE;
	private boolean separateThread 		= false;
	private boolean bOnResultCalled 	= false;
	private Object oResult 				= null;


	/**
	 * Default constructor; RESULT_ACTION_NONE is processed by default
	 */
	public CommonResultListener() {
		// RESULT_ACTION_NONE means onResult only stores the result and never calls run.
		resultAction = RESULT_ACTION_NONE;
	}

	/**
	 * Constructor
	 *
	 * @param result_action any RESULT_ACTION_* value
	 * @param separate_thread flag which represents is separate thread will be used for processing
	 */
	public CommonResultListener(int result_action, boolean separate_thread) {
		resultAction = result_action;
		separateThread = separate_thread;
	}

	/* (non-JavaDoc)
	 * @see com.jalrorel.game.farmfrenzy.OnResultListener#onResult(java.lang.Object)
	 */
	public void onResult(Object result) {
		if(MidletAppConfig.DEBUG) Utils.debug_print("ResultListener.onResult: " + result, false);

		oResult = result;

		// The flag is set only after the action runs, so when run is called on the same thread,
		// waiters see hasResult only after the action has finished.
		if(resultAction != RESULT_ACTION_NONE) {
			if(separateThread) {
				// With a separate thread, the action may still be running after hasResult turns
				// true.
				new Thread(this).start();
				Thread.yield();
			} else {
				run();
			}
		}

		bOnResultCalled = true;
	}

	/**
	 * Function for checking if result is received
	 *
	 * @return <b>TRUE</b> if result was received - it does not matter if the result is OK or not
	 * Use {@link #getResult()} to get real result object
	 */
	public boolean hasResult() {
		return bOnResultCalled;
	}

	/**
	 * Gets result object (or <b>NULL</b> if result was not received yet)
	 * Use {@link #hasResult()} to check if result was received
	 *
	 * @return result object received in {@link #onResult(Object)} method
	 */
	public Object getResult() {
		return oResult;
	}

	/**
	 * Waits for the result to be received
	 *
	 * @param timeout timeout in milliseconds or -1 if you wait until result received
	 * @return value of {@link #getResult()} after result received
	 */
	public Object waitResult(final long timeout) {
		// With -1, no start time is needed and the wait has no limit.
		long t = timeout == -1 ? -1 : System.currentTimeMillis();
		// The result is polled every 10 ms, so a wait can last up to about 10 ms beyond the
		// timeout. The abs keeps the loop bounded if the clock goes backwards.
		while(!hasResult() && (timeout == -1 || Math.abs(System.currentTimeMillis() - t) < timeout)) {
			Utils.sleep(10);
		}

		// On timeout this returns whatever is stored, which is null if no result has arrived yet.
		return getResult();
	}

	/**
	 * The same as waitResult(-1)
	 *
	 * @return The same as {@link #waitResult(long)}
	 */
	public Object waitResult() {
		return waitResult(-1);
	}


	/* (non-JavaDoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// perform appropriate action
		switch(resultAction) {
		case RESULT_ACTION_RATE_ME:
			if(MidletAppConfig.DEBUG) Utils.debug_print("RESULT_ACTION_RATE_ME: " + oResult, false);
			break;

		case RESULT_ACTION_AUTH_NOTIFY:
			if(MidletAppConfig.DEBUG) Utils.debug_print("RESULT_ACTION_AUTH_NOTIFY: " + oResult, false);
			break;
		}
	}
}
