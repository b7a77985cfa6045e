package com.talvetix.utils.listener;

/**
 * 비동기 작업 결과를 받기 위한 래핑 리스너
 * <p>
 * OnTaskCompleted 함수를 사용자가 직접 구현해주면 된다.
 * </p>
 * 
 * @see OnTaskListener
 * 
 */

public abstract class OnTaskCompletedListener implements OnTaskListener {
	/**
	 * Success and failure both go to onTaskCompleted, so the override gets only the string and
	 * cannot tell which one happened.
	 */
	@Override
	public void onTaskSucceeded(String results) {
		onTaskCompleted(results);
	}

	@Override
	public void onTaskFailed(String error) {
		onTaskCompleted(error);
	}

	/**
	 * Does nothing by default. Subclasses override it to receive either result.
	 */
	public void onTaskCompleted(String results) {
	}
}
