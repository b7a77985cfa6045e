/*
 * Wraps one Volley request queue to fetch map tile bitmaps, server JSON and strings, and symbol
 * images from a single configurable map server, and runs a background thread that downloads an
 * indoor building's data into a temp file. Tile requests are tagged with the tile prefix plus
 * their URL, and the two cancel methods match on that tag. downBuild builds an indoor map request
 * as JSON and hands it to DownThread. DownThread streams the reply to disk, reports progress to
 * the registered DownLoadListener list, has the map's file storage parse and save the data, then
 * re-centres the map. downThread and isDown hold the shared state that lets only one such download
 * start at a time.
 */
package com.dw.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dw.event.DownLoadListener;
import com.dw.event.MapLoadEventListener;
import com.dw.overlay.geo.Envelope;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;
import com.gis.protocol.freegis2.FormatType;
import com.gis.protocol.freegis2.GISProtocol;
import com.gis.protocol.freegis2.Header;
import com.gis.protocol.freegis2.IndoorMap;
import com.gis.protocol.freegis2.IndoorMapReq;
import com.gis.protocol.freegis2.Lang;
import com.gis.protocol.freegis2.ServiceName;
import com.gis.protocol.freegis2.VectorLayer;
import com.gis.protocol.freegis2.VectorLayerInfo;
import com.google.gson.stream.JsonReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 타일, 심볼, 실내도 다운로드 관리
 */
public class DownLoadManager   implements Response.Listener, Response.ErrorListener {
	//메인클래스 
	MWMap map = null;
	//서버정보 
	String server = "http://map.example:8040";
	//서버 정보 
	String mapServerJson = "";
	//심볼 
	String mapServerImage = "";
	HashMap requestTiles = new HashMap();
	//타일 요청 태그 접두어
	String tileTag = "tile=";
	/**생성 
	 * @param context
	 * @param map
	 */
	public	DownLoadManager(Context context,MWMap map){
		// Both endpoint prefixes are built from the default server here; setServerInfo rebuilds
		// them, so requests queued before that call keep the old address.
		this.mapServerJson = this.server+"/MapAppServer/DWService?req=";
		this.mapServerImage = this.server+"/MapAppServer/DWService?image=";
		// VolleyLog.DEBUG is static, so turning it off affects every Volley queue in the process.
		VolleyLog.DEBUG =false;
		queue = Volley.newRequestQueue(context);
		this.map = map;
	}
	
	/**서버정보 설정
	 * @param server
	 */
	public void setServerInfo(String server){
		this.server = server;
		this.mapServerJson = this.server+"/MapAppServer/DWService?req=";
		this.mapServerImage = this.server+"/MapAppServer/DWService?image=";
	}
	//RequestQueue 
	RequestQueue queue = null;  
	//Logo등 ImageLoader
	ImageLoader	imageLoader = null;
	
	/**
	 * 	
	 * image를 다운로드 한다. 
	 */
	public void getTileImage(final Tile tile){		
	
		// The tile layer turns column, row and level into the URL, and the same string becomes the
		// tag, so cancelTileDownLoad only matches when getTiles yields URLs in this exact form.
		String url = this.map.getTileLayer().getTileUrlPath(tile.getxIdx(), tile.getyIdx(), tile.getLevel(), true);
		DwLogger.i("url="+url);
		// Width and height limits of 0 leave the bitmap unscaled, and RGB_565 drops alpha at two
		// bytes per pixel. Failures go to onErrorResponse here, which only prints the trace, so a
		// failed tile keeps no image.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap img) {
				//받은 이미지를 타일에 설정
				tile.setImg(img);
				// Drawing errors are caught here so they do not escape into Volley's response
				// delivery.
				try{
					map.drawTile(tile,false);
				}catch(Exception e){
					e.printStackTrace();
				}


			}
		}, 0, 0, Bitmap.Config.RGB_565, this) ;		
		imageRequest.setTag(tileTag+url);
		queue.add(imageRequest);
	}
	/**
	 * 서버로부터 json받기 
	 * @param value
	 * @param listener
	 * @param errorListener
	 */
	public void getURL(String value,Response.Listener listener,Response.ErrorListener errorListener){  
		  // The value is appended without URL encoding, unlike getString, so callers pass it
		  // already encoded; the null body makes this a plain GET whose reply Volley parses into a
		  // JSONObject.
		  JsonObjectRequest jsObjRequest = new JsonObjectRequest
			(Request.Method.GET, mapServerJson+value, null, listener,errorListener);  
		    DwLogger.i("getURL="+mapServerJson+value);
		    // Tagging with the raw value lets callers cancel it through queue.cancelAll(value).
		    jsObjRequest.setTag(value);
		    queue.add(jsObjRequest); 
	}
	
	/**
	 * 서버로부터 문자열 받기 
	 * @param value
	 * @param listener
	 * @param errorListener
	 */
	public void getString(String value,Response.Listener listener,Response.ErrorListener errorListener){  
			// The one-argument URLEncoder.encode uses the platform default charset, whereas
			// DownThread encodes explicitly as UTF-8.
			StringRequest jsObjRequest = new StringRequest
			(Request.Method.GET, mapServerJson+java.net.URLEncoder.encode(value), listener,errorListener);  
			// Caching lets a repeated identical query be answered from Volley's disk cache when
			// the response headers allow it.
			jsObjRequest.setShouldCache(true);
			jsObjRequest.setTag(value);
		    queue.add(jsObjRequest); 
	}
	
	
	/**로고등 Bitmap 다운로드
	 * @param value
	 * @param listener
	 * @param errorListener
	 */
	public void getSymbol(String value,Response.Listener listener,Response.ErrorListener errorListener){  
		// The value is appended to the image= prefix unencoded; the unscaled RGB_565 bitmap goes
		// to the caller's listener, not this class.
		ImageRequest jsObjRequest = new ImageRequest
		(mapServerImage+value, listener, 0,0, Bitmap.Config.RGB_565,errorListener);
		jsObjRequest.setTag(value);
		queue.add(jsObjRequest); 

	}
	@Override
	public void onErrorResponse(VolleyError e) {
		e.printStackTrace();
	} 
	  /**
	  * 이미지 캔슬 
	  * @param rect
	  * @param level
	  */
	 public void cancelTileDownLoad(final Envelope rect,int level){
		 // Returns silently without an area or tile layer, so calling it before the layer exists
		 // does nothing.
		 if(rect == null || this.map.getTileLayer() == null)
			 return;
		final Vector<String> tiles =  this.map.getTileLayer().getTiles(rect,level);
		if(tiles == null)
			return;
		this.queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> r) {
				// String.valueOf turns a null tag into "null". The anchored regex strips the
				// prefix only at the start, so tag "tile=U" is compared as U against the area's
				// tile list, and other tags are compared unchanged.
				return tiles.contains(String.valueOf(r.getTag()).replaceFirst("^" + tileTag, ""));
			}
		});
	 }
	/**
	 * 모든 Tile 캔슬 
	 */
	public void cancelTileAll(){ 
		RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
	        @Override
	        public boolean apply(Request<?> r) {
	            // The cast relies on String tags; requests built in this class are all tagged with
	            // strings before being queued.
	            return ((String)r.getTag()).startsWith(tileTag);
	        }
	    }; 
	    this.queue.cancelAll(filter);
	}
	@Override
	public void onResponse(Object response) { 
		 try{	
			 if(response instanceof String){
			 }
		 }catch(Exception e){
			 
		 }  
	}
	
	/**
	 * Runs one indoor-map download; the outer loop runs at most once because the try ends in break
	 * or return on each path and finally clears isPlay.
	 */
	private class DownThread extends Thread{		
		/**
		 * downBuild reads this flag to refuse a second download while one is active, and the read
		 * loop checks it before writing each chunk.
		 */
		private boolean isPlay = true;
		/**종료요청
		 */
		public void stopThread(){
			// Inverts isPlay; while the thread is running this ends the read loop at the next
			// chunk.
			this.isPlay = !isPlay;		
		}		
		String value = "";
		IndoorMap indoorMap = null;
		MapLoadEventListener listener = null;
		public DownThread(String value,IndoorMap indoorMap){
			this.value = value;
			this.indoorMap = indoorMap;
		}
		/**
		 * This listener's dataDownloadComplete is called from finally, after success and after
		 * errors alike.
		 */
		public DownThread(String value,IndoorMap indoorMap, MapLoadEventListener listener){
			this.value = value;
			this.indoorMap = indoorMap;
			this.listener = listener;
		}
		@Override
		public void run() {
			URL url;
			int chunkSize = 2048;
			URLConnection urlConnection;
			File file;
			FileOutputStream fileOutput = null;
			// Declared content length, or -1 when the server sends none.
			int tatalSize=0;
			int flag=0;
			int loadedCount=0;
			int chunkCount=0;
			int tmpLength=0;			
			InputStream inputStream = null;
			BufferedOutputStream outputStream = null; 
			FileReader  fr=null;
			JsonReader rbs = null;
			BufferedReader br = null;
			GISProtocol protocol;
			 
			super.run();
			while(isPlay){
				DwLogger.i("DownThread start");
				// Panning stays stopped for the whole download and is re-enabled in finally.
				map.setPanStop(true);
				try {			
					// Start signal: status(-1,1) when map info and styles are already held,
					// status(-1,-1) when either is missing.
					if(this.indoorMap.getMapInfo() != null &&
							this.indoorMap.getStyles()!= null){
						//리스너
						for (DownLoadListener listener : listeners) {
							listener.status(-1,1);
						}
					} else{
						for (DownLoadListener listener : listeners) {
							listener.status(-1,-1);
						}
					}
					DwLogger.i("call="+mapServerJson+value);
					// The request JSON is UTF-8 URL-encoded into the req= query; the read timeout
					// is 20 s and the connect timeout 5 s.
					url = new URL(mapServerJson+java.net.URLEncoder.encode(value, "UTF-8"));
				    urlConnection = url.openConnection();
				    urlConnection.setReadTimeout(20000);
				    urlConnection.setConnectTimeout(5000);
				    tatalSize = urlConnection.getContentLength();				    		
					inputStream = urlConnection.getInputStream();  
					// The VECTOR directory is created if needed, and downTemp.bin is recreated
					// empty so no earlier download's bytes remain.
					file = new File(map.getFileStorage().VECTOR);
					if(!file.exists())
						file.mkdirs();				
					file = new File(map.getFileStorage().VECTOR+"/downTemp.bin");
					if(!file.exists())
						file.createNewFile();
					else{
						file.delete();
						file.createNewFile();
					}
					fileOutput = new FileOutputStream(file);
					outputStream = new BufferedOutputStream(fileOutput);
					byte[] buff = new byte[chunkSize];
					int readsize;
					
					while ((readsize = inputStream.read(buff)) > 0){
						tmpLength+=readsize;
						if(isPlay){
							outputStream.write(buff, 0, readsize);
							// flag stays 0 only for a first chunk under 1024 bytes, reported as
							// status(0,0) with no progress call; each later chunk sets it to 1.
							if(	readsize >= 1024 || chunkCount  != 0)
							flag=1;
							else{
								flag = 0;
								for (DownLoadListener listener : listeners) {
									listener.status(flag,flag);
								}
								
							}	
							// Progress is skipped only on the chunk that reaches the declared
							// length. With length 5000 and reads of 2048, 2048 and 904:
							// status(5000,2048), status(5000,4096), then status(5000,5000) after
							// parsing.
							if(flag != 0 && tatalSize!=tmpLength){
								for (DownLoadListener listener : listeners) {
									listener.status(tatalSize,tmpLength);
								}
							}		
							chunkCount++;
						} else{
							break;
						}
					}		
					// Streams are flushed and closed before the file is reopened for parsing;
					// finally closes them again for exits by exception.
					outputStream.flush();
					//close
					isPlay = false;
					if(outputStream!=null)
		                try { outputStream.close(); } 
		                catch (Exception e) { }
		            if(fileOutput!=null)
		                try { fileOutput.close(); } 
		                catch (Exception e) { }
		            if(inputStream!=null)
		                try { inputStream.close(); } 
		                catch (Exception e) { }
					//받은 파일을 파싱해서 저장
					fr = new FileReader(file);
					// The saved JSON is streamed into GISProtocol through a Gson JsonReader rather
					// than read as one string, then saveBuild stores it for this indoor map.
					br = new BufferedReader(fr);
					rbs = new JsonReader(br);
					protocol = new GISProtocol();
					protocol.setResponseJson(rbs);  
					map.getFileStorage().saveBuild(protocol, this.indoorMap); 
					
					// A layer read failure is only logged, so the map still updates from what was
					// saved.
					try {
						//레이어 읽기
						map.getFileStorage().readLayers(this.indoorMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// In map mode 3 the indoor map is re-initialized and re-centred on the current
					// bounds, level and floor; other modes require a response body.
					if(map.mapMode == 3){
						map.initIndoorMap();
						if(map.getNowMBR()!= null){
							map.setMapCenter(map.getNowMBR().centre().getX(), map.getNowMBR().centre().getY(), map.getNowLevel(), map.getFloor());
							map.postInvalidate();
						}							
					} else{
						// An empty body marks the map as not confirmed and ends the thread;
						// finally still runs, so panning resumes and the completion listener
						// fires.
						if(protocol.getBody() == null){
							map.setNotConfirm();
							isDown = false;
							return;
						}else{
							map.previousAuth = true;
							map.setIndoorMap(this.indoorMap.getId(),null); 
							if(map.getNowMBR()!= null){
								map.setMapCenter(map.getNowMBR().centre().getX(), map.getNowMBR().centre().getY(), map.getNowLevel(), map.getFloor());
								map.postInvalidate();
							}	
						}
						
					} 
					
					// Completion is reported only when the byte count equals the declared length,
					// so with length -1 listeners never receive it.
					if(tatalSize==tmpLength){
						for (DownLoadListener listener : listeners) {
							listener.status(tatalSize,tmpLength);
						}
					}
					isDown = false;
					DwLogger.i("DownThread end");
				
					
					break;
				} catch (SocketTimeoutException e) {
					// Failures are reported as status(totalSize, code): -2 timeout, -3 other
					// socket error, -4 anything else.
					for (DownLoadListener listener : listeners) {
						listener.status(tatalSize,-2);
					}
					isDown = false;
					break;
		        } catch (SocketException e) {
		        	for (DownLoadListener listener : listeners) {
						listener.status(tatalSize,-3);
					}
		        	isDown = false;
		        	break;
		        } catch (Exception e) {
		        	for (DownLoadListener listener : listeners) {
						listener.status(tatalSize,-4);
					}
					e.printStackTrace();
					isDown = false;
					break;
				}  finally{	
					// Clearing isPlay lets the next downBuild start a new thread.
					isPlay = false;
					map.setPanStop(false); 
					if(outputStream!=null)
		                try { outputStream.close(); } 
		                catch (Exception e) { }
		            if(fileOutput!=null)
		                try { fileOutput.close(); } 
		                catch (Exception e) { }
		            if(inputStream!=null)
		                try { inputStream.close(); } 
		                catch (Exception e) { }
		            if(fr!=null)
		                try { fr.close(); } 
		                catch (Exception e) { }
		            if(this.listener != null)
		            	listener.dataDownloadComplete();
				}
			}
			
		}
	}
	/**
	 * Set true by downBuild after starting the thread and back to false by the thread when its
	 * attempt ends.
	 */
	public boolean isDown = false; 
	DownThread downThread = null;
	/**건물다운로드
	 */
	public void downBuild(IndoorMap indoorMap) {
		
		// A call made while a download is active is dropped, not queued; the other overload does
		// the same.
		if( this.downThread != null && this.downThread.isPlay){
			return;
		}
		// The header carries the app's package name as key and requests JSON from the indoor map
		// service.
		GISProtocol protocol = new GISProtocol();
		Header header = new Header();
		protocol.setHeader(header); 	
		header.setKey(MWMap.currentPackageName); 
		header.setFormat(FormatType.JSON); 
		header.setServiceName(ServiceName.INDOOR_MAP);
		IndoorMapReq body = new IndoorMapReq();
		body.setIndoorMapId(indoorMap.getId());
		
		// Each update value tells the server what the client already holds; an empty string is
		// sent for any part not yet stored.
		if(indoorMap.getMapInfo() != null){
			body.setMapInfoUpdate(indoorMap.getMapInfo().getUpdate()); 
		} else{
			body.setMapInfoUpdate(""); 
		}
		if(indoorMap.getStyles() != null){
			body.setStyleUpdate(indoorMap.getStyles().getUpdate()); 
		} else{
			body.setStyleUpdate(""); 
		}
		if(indoorMap.getTileMapInfo() != null){
			body.setTileMapInfoUpdate(indoorMap.getTileMapInfo().getUpdate());  
		} else{ 	
			body.setTileMapInfoUpdate(""); 
		}
		// The response language falls back to Korean when none was requested.
		if(indoorMap.getReqLang() != null){
			body.setResLang(indoorMap.getReqLang());  
		} else{ 	
			body.setResLang(Lang.KOR); 
		}
		// Each stored vector layer is listed with its name and update value so the server can
		// compare per layer.
		if(indoorMap.getLayer() != null){
			List<VectorLayer> layers = indoorMap.getLayer();
			List<VectorLayerInfo> vectors = body.getVectorLayer();
			for (VectorLayer vectorLayer : layers) {
				VectorLayerInfo vector = new VectorLayerInfo();
				vector.setName(vectorLayer.getName());
				vector.setUpdate(vectorLayer.getUpdate());
				vectors.add(vector);
			}
		}
		
		
		body.setNetworkUpdate("get");
		body.setFloor(-50);
		protocol.setBody(body);  
		// The whole request is serialized to JSON here and becomes the req= value DownThread
		// encodes.
		this.downThread = new DownThread(protocol.getJson(),indoorMap);		
		this.downThread.start();
		this.isDown = true;
		return;
		 
	}
	/**건물다운로드
	 */
	public void downBuild(IndoorMap indoorMap,MapLoadEventListener listener) {
		
		// Builds the same request as the one-argument overload; the extra listener hears
		// dataDownloadComplete when the thread finishes.
		if( this.downThread != null && this.downThread.isPlay){
			return;
		}
		GISProtocol protocol = new GISProtocol();
		Header header = new Header();
		protocol.setHeader(header); 	
		header.setKey(MWMap.currentPackageName); 
		header.setFormat(FormatType.JSON); 
		header.setServiceName(ServiceName.INDOOR_MAP);
		IndoorMapReq body = new IndoorMapReq();
		body.setIndoorMapId(indoorMap.getId());
		
		if(indoorMap.getMapInfo() != null){
			body.setMapInfoUpdate(indoorMap.getMapInfo().getUpdate()); 
		} else{
			body.setMapInfoUpdate(""); 
		}
		if(indoorMap.getStyles() != null){
			body.setStyleUpdate(indoorMap.getStyles().getUpdate()); 
		} else{
			body.setStyleUpdate(""); 
		}
		if(indoorMap.getTileMapInfo() != null){
			body.setTileMapInfoUpdate(indoorMap.getTileMapInfo().getUpdate());  
		} else{ 	
			body.setTileMapInfoUpdate(""); 
		}
		if(indoorMap.getReqLang() != null){
			body.setResLang(indoorMap.getReqLang());  
		} else{ 	
			body.setResLang(Lang.KOR); 
		}
		if(indoorMap.getLayer() != null){
			List<VectorLayer> layers = indoorMap.getLayer();
			List<VectorLayerInfo> vectors = body.getVectorLayer();
			for (VectorLayer vectorLayer : layers) {
				VectorLayerInfo vector = new VectorLayerInfo();
				vector.setName(vectorLayer.getName());
				vector.setUpdate(vectorLayer.getUpdate());
				vectors.add(vector);
			}
		}
		
		body.setNetworkUpdate("get");
		body.setFloor(-50);
		protocol.setBody(body);  
		this.downThread = new DownThread(protocol.getJson(),indoorMap, listener);		
		this.downThread.start();
		this.isDown = true;
		return; 
	}
	/**
	 * 다운로드 상태 리스너
	 */
	volatile Vector<DownLoadListener> listeners = new Vector<DownLoadListener>();
	/**
	 * Copy-on-write: the list is replaced rather than changed in place, so the download thread's
	 * loops keep iterating their own snapshot while listeners change; a listener already present
	 * is ignored.
	 */
	public synchronized void addDownLoadListener(DownLoadListener listener){
		if(listeners.indexOf(listener) >=0)
			return;
		Vector<DownLoadListener> copy = new Vector<DownLoadListener>(listeners);
		copy.addElement(listener);
		listeners = copy;
	}
	
	/**
	 * Removing an absent listener still swaps in an identical copy.
	 */
	public synchronized void removeDownLoadListener(DownLoadListener listener){
		Vector<DownLoadListener> copy = new Vector<DownLoadListener>(listeners);
		copy.removeElement(listener);
		listeners = copy;
	}
	
	//테스트...
	public void test(){
		for (DownLoadListener listener : listeners) {
			 
		}

	}
	/**
	 * 현재 다운로드 중인지 체크 
	 * @param id
	 * @return
	 */
	public boolean isTileDownLoad(String id){
		return false; 
	}
	
	
	
}
