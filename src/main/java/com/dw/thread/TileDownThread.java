/*
 * Pooled worker that downloads one map tile image over HTTP, decodes it to a bitmap, stores it on
 * the tile and asks the map to draw it. A caller sets the tile with setTile, then start or
 * notifyThread wakes the run loop, which holds lockObject for the whole download. When a pass
 * ends, normally or by exception, disconnect resets the stop flag, hands the worker back to
 * ThreadPoolManager and waits on lockObject for the next tile. Another thread can cancel with
 * setStopMode, which closes the streams so the next check() throws.
 */
package com.dw.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dw.data.Tile;
import com.dw.layer.TileLayer;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TileDownThread extends ThreadObject implements Runnable {



	private static final boolean DEBUG = false;
	private Thread runner;
	private boolean isRun;
	public final static int NETWORK = 1;
	public final static int FILE = 2;
	public final static int DBMS = 3;
	public int mode = NETWORK;
	public Tile tile;
	private String trId = "";

	/**
	 * RGB_565 stores 2 bytes per pixel, so a 256x256 tile decodes to 131072 bytes.
	 */
	TileDownThread(int id) {
		this.id = id;
		lockObject=new Object();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		 options.inSampleSize=1;
		options.inPurgeable = true;
		
	}

	InputStream in = null;
	OutputStream out = null;
	boolean runMode = false;

	private void init() {
	}

	HttpURLConnection http = null;
	InputStream httpInput = null;

	
	/**
	 * Written by canceling threads and read by check() on the worker thread, hence volatile.
	 */
	volatile Boolean stopMode=false;
	private final Object stopLock = new Object();
	long stopStartT=0;
	
	
	public boolean setStopMode(Boolean sMode) {
		synchronized (stopLock) {
			stopMode = true;
		}
		// Closing the raw stream first makes a read blocked inside copy fail, so the worker drops
		// into its catch.
		if(input!=null)
		{
			 try {
				input.close();
				input=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(http!=null)
		{
			DwLogger.i("thread id="+id+", colseConnection");
			try {
				http.disconnect();
				http=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(in!=null)
		{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return stopMode;
	}

	MWMap map;
	public TileLayer tileLayer;
	public boolean isOverlayTile=false;
	public void setTile(Tile tile,MWMap map,TileLayer tl,boolean isOverlayTile) {
		this.tile=tile;
		this.map=map;
		this.tileLayer=tl;
		this.isOverlayTile=isOverlayTile;
	}
	
	/**
	 * Called between download steps, so a cancel or a missing tile takes effect at the next step.
	 */
	public void check() throws Exception
	{
		if(stopMode||tile==null)
		{
			throw new IllegalStateException("check IllegalStateException id="+id);
		}
	}
	
	public void copy(InputStream input, OutputStream out) throws Exception {
		byte[] buffer = new byte[IO_BUFFER_SIZE];
        int read;
        // Each 1024-byte chunk is checked before it is written, so a cancel stops the copy within
        // one chunk.
        while ((read = input.read(buffer)) != -1) {	
        	check();
            out.write(buffer, 0, read);
        }
	}
	
	

	public void setMode(int stype) {
		mode = stype;
	}

	long startTime;
	InputStream input=null;
	private Object lockObject;
	BitmapFactory.Options options =new BitmapFactory.Options();
	public int id=0;
	public void run() {
		while(isRun)
		{	
			synchronized (lockObject) {
				long i=System.currentTimeMillis();
				startTime=System.currentTimeMillis();
				
				
				
				
				try {
					if(tile!=null) {
				    if(mode==NETWORK){	
						
				    	// The overlay URL is used only for overlay tiles while the overlay is
				    	// visible; otherwise the base URL is used.
				    	String url=isOverlayTile&&tileLayer.isOverlayVisible()? tileLayer.getSubURL():tileLayer.getURL();
				    	// Example: level 5, x 12345, y 678 gives "4/12/345/0/4_12345_678.png".
				    	String filePath=tile.getLevel()-1+"/"+(tile.getxIdx()/1000)+"/"+tile.getxIdx()%1000+"/"+(tile.getyIdx()/1000)+"/"+(tile.getLevel()-1)+"_"+tile.getxIdx()+"_"+tile.getyIdx()+".png";
				    	URL loadUrl = new URL(url+filePath);
				    	
				    	check();
				    	ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				    	check();
				    	long t=System.currentTimeMillis();
						input=loadUrl.openStream();
						check();
						in = new BufferedInputStream(input, IO_BUFFER_SIZE);
						check();
			    	    out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			    	    check();
			    	    copy(in, out);
			    	    check();
			    	    out.flush();
			    	    check();
			    	    dataStream.flush();
			    	    check();
			    	    byte[] data=dataStream.toByteArray();	
			    	    check();
			    	    // Responses over 320000 bytes set stopMode, so the following check()
			    	    // throws and the pass ends in disconnect.
			    	    if(data.length>320000)
			    	    {// oversized response is treated as invalid tile data
			    	    	stopMode=true;
			    	    	check();
			    	    	DwLogger.i("data="+data[0]+","+data[1]+","+data[2]+","+data[3]);
			    	    }
			    		Bitmap src = BitmapFactory.decodeByteArray(data,0,data.length);
			    		if(!isOverlayTile)
			    		{
			    			tile.setImg(src);
			    		}
			    		else
			    		{
			    			tile.setOverLayImg(src);
			    		}
			    		
			    		
			    		if (map != null) {				    			
			    			map.drawTile(tile,isOverlayTile);
			    		}
				    }
					} else
					DwLogger.i("run() this.tile is null");
					
					// Runs while holding lockObject, which the wait inside disconnect requires.
					disconnect();
					Thread.yield();
				} catch (Exception e){
					// Any failure, including a thrown check(), takes the same release-and-wait
					// path.
					disconnect();
				}
			}
			
		}
		DwLogger.i("thread end");
	}
	
	
	public void closeConnect() {
		long t=System.currentTimeMillis();
		try {
			if(http!=null)
			{
				http.disconnect();
			}
			if(in!=null)
			{
				in.close();
			}
			if(out!=null){
				out.close();
			}
		} catch (Exception e) {
			// The first failing close skips the closes after it.
			DwLogger.i("closeConnect e="+e.toString()+"closeConnect time = "+(System.currentTimeMillis()-t));
		}
	}

	public void disconnect() {
			try {
				closeConnect();
			} catch (Exception e1) {
				// the cleanup below runs in every case
			}finally {
				try {
					synchronized (stopLock) {
						// Reset so a cancel meant for the previous tile does not abort the next
						// one.
						stopMode = false;
					}
					ThreadPoolManager.getInstance().release(this);
					waitThread();
				} catch (Exception e) {
				}
			}
	}

	public static final int IO_BUFFER_SIZE = 1024;
	
	public class PatchInputStream extends FilterInputStream {

		public PatchInputStream(InputStream in) {
			super(in);
		}

		public long skip(long n) throws IOException {
			long m = 0L;
			// Loops until n bytes are skipped or the wrapped stream skips 0, returning the total
			// skipped.
			while (m < n) {
				long _m = in.skip(n - m);
				if (_m == 0L) {
					break;
				}
				m += _m;
			}
			return m;
		}
	}

	public void start() {
		// The first call creates and starts the thread; later calls only wake it.
		if (runner == null) {
			runner = new Thread(this, "Server Receiver");
			isRun = true;
			runner.start();
		} else {
			notifyThread();
		}
	}

	public void stop() {
		if (runner != null) {
			isRun = false;
			// The interrupt ends a pending wait; run then sees isRun false and exits.
			runner.interrupt();
			try {
				// Waits at most 1000 ms for the thread to end.
				runner.join(1000);
			} catch (Exception e) {
				// ignore
			}
			runner = null;
		}
	}

	public void create() throws NotCreateException {
		waitThread();
	}

	public void waitThread() {
		try {
			// Must be called while holding lockObject; otherwise wait throws
			// IllegalMonitorStateException, which is swallowed here.
			lockObject.wait();
		} catch (Exception e) {
		}
	}

	public void notifyThread() {
		synchronized (lockObject) {
				lockObject.notify();
		}
		// Starts the thread if none exists yet.
		if (runner == null) {
			start();
		}
	}

	/**
	 * <pre>
	 * ThreadPool destroy().
	 * </pre>
	 * 
	 * @see com.dw.thread.ThreadObject#destroy()
	 */
	public void destroy() {
		disconnect();
		stop();
	}

}//end class
