/*
 * Callback given a message when an SNS task fails.
 */
package net.bratalio.sns.listener;

public interface OnSNSTaskFailedListener {

	void onTaskFailed(String message);
}
