/*
 * Thread base class holding a started flag, a pause flag, an optional Handler and a response code
 * for subclasses. StartThread sets started before start(); StopThread resumes a paused thread,
 * then interrupts it and waits for it to end. PauseThread only sets isPause, and ResumeThread
 * clears it and calls notify on this object, waking a run loop that waits on it.
 */
package com.jalledex.beacon.util;

import android.os.Handler;
import android.os.Message;

public class ThreadBase extends Thread implements Handler.Callback {
	protected boolean started = false;
	protected boolean isPause = false;
	protected Handler mHandler = null;
	protected int nResponseCode = -1;

	public ThreadBase(String strTheadName){
		super(strTheadName);
	}

	public ThreadBase(String strTheadName, Handler handler) {
		this(strTheadName);
        mHandler = handler;
	}

	public ThreadBase(String strTheadName, Handler handler, int nResponseCode) {
		this(strTheadName, handler);
        this.nResponseCode = nResponseCode;
	}
	
	public void StartThread(){
		started = true;
		start();
	}
	
	/**
	 * Resuming first wakes a thread blocked in wait before the interrupt; join then blocks the
	 * caller until run returns.
	 */
	public void StopThread(){
		ResumeThread();
		
		if(started){
            started = false;

            try{
                if(isAlive()){
                    interrupt();
                    join();
                }
            }catch(Exception e){
                MyLogger.print(e);
            }
        }
	}
	
	protected void PauseThread(){
		if(!isPause){
            isPause = true;            
        } 
	}
	
	public synchronized void ResumeThread(){
		if(isPause){
            isPause = false;
			this.notify();
		}
	}
	
	protected void setHandler(Handler handler, int nResponseCode){
		this.mHandler = handler;
		this.nResponseCode = nResponseCode;
	}
	
	protected void setHandler(int nResponseCode){
        mHandler = new Handler(this);
        this.nResponseCode = nResponseCode;
	}
	
	protected void setHandler(){
        mHandler = new Handler(this);
	}
	
	/**
	 * Resets the code to -1, the same value used when no code is given.
	 */
	protected void removeHandler(){	
		if(mHandler != null){
			mHandler = null;
		}		
		nResponseCode = -1;				
	}

    @Override
    public boolean handleMessage(Message msg) {
        // overriding
        return false;
    }
}
