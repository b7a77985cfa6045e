/*
 * Callback given a message when an SNS task completes.
 */
package net.bratalio.sns.listener;

public interface OnSNSTaskCompletedListener {

	void onTaskCompleted(String message);
}
