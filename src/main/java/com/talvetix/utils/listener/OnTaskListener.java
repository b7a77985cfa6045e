package com.talvetix.utils.listener;

/**
 * 비동기 작업 결과를 받기 위한 리스너
 * 
 * @see OnTaskCompletedListener
 * 
 */
public interface OnTaskListener {
	/**
	 * 비동기 함수가 성공적으로 끝났을 경우 호출됨.
	 */
	public void onTaskSucceeded(String results);

	/**
	 * 비동기 함수가 실패로 끝났을 경우 호출됨.
	 */
	public void onTaskFailed(String error);

}
