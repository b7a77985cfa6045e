/*
 * Callback reporting a download task's status by id, such as SUCCESS or TIME_OUT.
 */
package com.dw.event;

public interface DownLoadListener {
	public final static int SUCCESS = 0;
	public final static int TIME_OUT = -1;
	public boolean status(int taskId, int status);
}
