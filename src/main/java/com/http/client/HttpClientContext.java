/*
 * Exposes HTTP POST calls to an ActionScript host through named native functions and runs each
 * post on a background AsyncTask. postArray sends form-encoded key/value pairs and postData sends
 * raw bytes with an AMF content type; both hand their arguments to HttpAsyncTask, which builds the
 * body, posts through one shared DefaultHttpClient and reports the outcome as a numbered Message.
 * The static Handler turns that number into a status event name that is dispatched through
 * HttpClientExtension. A successful response body is kept in a static buffer, so the caller waits
 * for the Success event and then calls getResult to fetch it. Timeouts, debug logging, the client
 * and the reusable HttpPost are static fields shared by every context and task.
 */
package com.http.client;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.dalrolio.inapp.pay.FunctionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientContext extends FREContext {
	
	public static final String TAG		= "ramhttp";
	/**
	 * Points at the context whose getFunctions ran most recently.
	 */
	public static HttpClientContext Instance	= null;
	
	public static boolean inDebugMode			= false;
	
	public static HttpClient theHttpClient		= null;
	public static HttpPost theHttpPost			= null;
	public static String strTargetUrl			= null;
	
	/**
	 * Values are in milliseconds: nTimeout is the wait for a pooled connection, nConnectionTimeout
	 * the wait to connect, nSoTimeout the wait for data. They are read only when the client is
	 * first built in initHttpClient.
	 */
	public static int nTimeout					= 1000 * 10;
	public static int nConnectionTimeout		= 1000 * 10;
	public static int nSoTimeout				= 1000 * 60;
	
	/**
	 * Body of the latest 200 response. Failed posts do not clear it, so after an error getResult
	 * still returns the previous successful body.
	 */
	private static byte[] amfData				= null;
	
	public HttpClientContext() {
		super();
	}
	
	@Override
	public void dispose() {
	
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		Instance	= this;
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Ignores its arguments and only switches verbose logging on; nothing shown switches it
		// off.
		functionMap.put("setDebug", new FunctionHelper() {
			public FREObject invoke(FREContext ctx, FREObject[] args) throws Exception {
				
				Log.d(TAG, "call setDebug ");
				inDebugMode	= true;
				return null;
			}
		});
		

		// Expects the URL, an array of keys and an array of values paired by index. A bad argument
		// is only logged and no request is started, so the caller gets no status event for it.
		functionMap.put("postArray", new FunctionHelper() {
			public FREObject invoke(FREContext ctx, FREObject[] args) throws Exception {
				
				Log.d(TAG, "call postArray");

				String strUrl		= args[0].getAsString();
				FREArray freKey		= (FREArray)args[1];
				FREArray freData	= (FREArray)args[2];
				
				if(strUrl == null || strUrl.length() <= 0 || freKey == null || freData == null) {
					if(inDebugMode)
						Log.d(TAG, "params error");
				} else {
					if(inDebugMode)
						Log.d(TAG, "start HttpAsyncTask");
					// Returns at once; the result arrives later as a status event.
					HttpAsyncTask postTask	= new HttpAsyncTask(strUrl, freKey, freData);
					postTask.execute();				
				}
				
				return null;
			}
		});

		functionMap.put("postData", new FunctionHelper() {
			public FREObject invoke(FREContext ctx, FREObject[] args) throws Exception {
				
				Log.d(TAG, "call postData");

				String strUrl			= args[0].getAsString();
				// The whole byte array becomes the request body.
				FREByteArray flashData	= (FREByteArray)args[1];
				
				if(strUrl == null || strUrl.length() <= 0 || flashData == null) {
					if(inDebugMode)
						Log.d(TAG, "params error");
				} else {
					if(inDebugMode)
						Log.d(TAG, "start HttpAsyncTask");
					HttpAsyncTask postTask	= new HttpAsyncTask(strUrl, flashData);
					postTask.execute();				
				}
				
				return null;
			}
		});

		functionMap.put("setTimeout", new FunctionHelper() {
			public FREObject invoke(FREContext ctx, FREObject[] args) throws Exception {
				Log.d(TAG, "call setTimeout ");

				// A new value reaches the client only if it has not been built yet, because
				// initHttpClient runs only while theHttpClient is null.
				nTimeout	 		= args[0].getAsInt();
				nConnectionTimeout	= args[1].getAsInt();
				nSoTimeout			= args[2].getAsInt();
				
				return null;
			}
		});	

		// Returns null until some post has succeeded.
		functionMap.put("getResult", new FunctionHelper() {
			public FREObject invoke(FREContext ctx, FREObject[] args) throws Exception {
				
				Log.d(TAG, "call getResult ");
				FREByteArray rtnData	= null;
				// test amfData
				if(amfData == null) {
					Log.d(TAG, "amf data is null");
				} else {
					rtnData		= FREByteArray.newByteArray();
					// The length is set first so the byte buffer is large enough to take every
					// byte of amfData.
					rtnData.setProperty("length", FREObject.newObject(amfData.length));
					// getBytes is only usable between acquire and release, so the copy stays
					// inside that pair.
					rtnData.acquire();
					ByteBuffer buffer = rtnData.getBytes();
					buffer.put(amfData);
					buffer.position(0);
					rtnData.release();
					
					if(inDebugMode)
						Log.d(TAG, "write FREByteArray finish");
				}
				
				return rtnData;
			}
		});		
		
		return functionMap;
	}
	
	/**
	 * Exactly one of theParams or theData is filled by the constructor that runs; doInBackground
	 * picks the body from which one is set.
	 */
	public class HttpAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private String theUrl					= null;
		private byte[] theData					= null;
		private List<NameValuePair> theParams	= null;
		
		public HttpAsyncTask(String strUrl, FREArray freKey, FREArray freData) {
			
			try
			{
			    theParams = new ArrayList<NameValuePair>();
			    theUrl	= strUrl;
			    // The loop count comes from the key array, so the value array needs at least as
			    // many elements. If reading one fails, the exception is only logged, theParams
			    // keeps the pairs added so far and the task still posts them.
			    long nCount	= freKey.getLength();
			    
			    if(inDebugMode)
			    	Log.d(TAG, "--- NameValuePair ---");
			    
			    for(long i = 0; i < nCount; i++) {
			    	NameValuePair nameValuePairs = new BasicNameValuePair(freKey.getObjectAt(i).getAsString(), freData.getObjectAt(i).getAsString());
			    	theParams.add(nameValuePairs);
			    	if(inDebugMode)
			    		Log.d(TAG, nameValuePairs.getName() + "," + nameValuePairs.getValue());
			    }
			    
			    if(inDebugMode)
			    	Log.d(TAG, "---------------------");
			}
			catch(FREInvalidObjectException e) {
				String strError = e.getMessage();
				Log.d(TAG, "FREInvalidObjectException: " +  strError);
			}
			catch(FREWrongThreadException e) {
				String strError = e.getMessage();
				Log.d(TAG, "FREWrongThreadException: " + strError);
			}
			catch(IllegalStateException e) {
				String strError = e.getMessage();
				Log.d(TAG, "IllegalStateException: " + strError);
			}
			catch(IllegalArgumentException e) {
				String strError = e.getMessage();
				Log.d(TAG, "IllegalArgumentException: " + strError);
			}
			catch(FRETypeMismatchException e) {
				String strError = e.getMessage();
				Log.d(TAG, "FRETypeMismatchException: " + strError);
			}
			catch(Exception e) {
				String strError = e.getMessage();
				Log.d(TAG, "Exception: " +  strError);
			}

		}
		
		public HttpAsyncTask(String strUrl, FREByteArray freByteArray) {
			
			theUrl	= strUrl;
			
			try {
				// Bytes are copied out here, on the calling thread, because the runtime object
				// cannot be read from doInBackground.
				freByteArray.acquire();
				ByteBuffer buffer 	= freByteArray.getBytes();
				// If acquire or the copy throws, theData stays null and theParams is also null, so
				// doInBackground sends the post with no body.
				int nLength			= buffer.limit();
				theData	= new byte[nLength];
				buffer.get(theData, 0, nLength);
				freByteArray.release();
			}
			catch(IllegalStateException e) {
				String strError = e.getMessage();
				Log.d(TAG, "IllegalStateException: " + strError);
			}		
			catch(FREInvalidObjectException e) {
				String strError = e.getMessage();
				Log.d(TAG, "FREInvalidObjectException: " + strError);
			}		
			catch(FREWrongThreadException e) {
				String strError = e.getMessage();
				Log.d(TAG, "FREWrongThreadException: " + strError);
			}		
			catch(Exception e) {
				String strError = e.getMessage();
				Log.d(TAG, "Exception: " + strError);
			}
		}

	    @Override
	    protected void onPreExecute() {
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	try
	    	{
		    	String strError			= null;
		    	if (inDebugMode)
		    		Log.d(TAG, "start doInBackground");
		        
		        HttpPost post	= getPostHandle(theUrl);
		        if (inDebugMode)
		        	Log.d(TAG, "call getPostHandle finish");
		        
		        // The constructor that ran decides the body: raw bytes sent as AMF, or
		        // form-encoded pairs. If neither branch matches, the post goes without a body.
		        if((theParams == null) && (theData != null)) {
	
		        	ByteArrayEntity bitData = new ByteArrayEntity( theData );
					if (inDebugMode)
						Log.d(TAG, "new ByteArrayEntity finish");
					
					post.setHeader("Content-Type", "application/x-amf");
					post.setEntity(bitData);
	
		        } else if((theParams != null) && (theData == null)) {
		        	
		        	HttpEntity keyValueEntity = new UrlEncodedFormEntity( theParams );
					if (inDebugMode)
						Log.d(TAG, "new UrlEncodedFormEntity finish");
					
					post.setHeader("Content-Type", "application/x-www-form-urlencoded");
					post.setEntity(keyValueEntity);
		        } else {
		        	post.setEntity(null);
		        }
				
		        if (inDebugMode)
		        	Log.d(TAG, "call setEntity finish");
		        // Runs on the background thread and blocks until the response headers arrive or a
		        // timeout fires.
		        HttpResponse httpResponse	= theHttpClient.execute(post);
				if (inDebugMode)
					Log.d(TAG, "call execute finish");
	
				StatusLine theStatusLine	= httpResponse.getStatusLine();
				int nStatusCode				= theStatusLine.getStatusCode();
				
				if(nStatusCode == HttpStatus.SC_OK) {
					
					if (inDebugMode)
						Log.d(TAG, "StatusCode is 200");
	
					// 回應成功
					HttpEntity	resData			= httpResponse.getEntity();
					InputStream theInputStream	= resData.getContent();
					long nContentLength			= resData.getContentLength();
					ByteArrayOutputStream dataBuffer	= new ByteArrayOutputStream();
					
					// Reads in 256-byte chunks until read returns -1. A 600-byte body is read as
					// 256, 256 and 88 bytes, then -1 ends the loop with nLength at 600.
					byte[] data	= new byte[256];
					int nCount	= 0;
					int nLength	= 0;
					do
					{
						nCount	= theInputStream.read(data, 0, 256);
						if(nCount > 0) {
							dataBuffer.write(data, 0, nCount);
							nLength	+= nCount;
						}
					} while(nCount > 0);
					
					// Replaced only on a 200 response, before the Success message is sent, so
					// getResult sees the new body once that event arrives.
					amfData	= dataBuffer.toByteArray();
					
					if (inDebugMode)
						Log.d(TAG, "read data finish at " + nLength);
					
		        	// A length of -1 means the server sent no length, so only a positive value
		        	// that differs from the bytes read is logged.
		        	if(nContentLength > 0 && nContentLength != nLength)
		        	{
		        		Log.d(TAG, "!!!ContentLength is " + nContentLength);
		        	}
					
					Message msg	= Message.obtain(mainHandler, 3, "OK");
					mainHandler.sendMessage(msg);
			       
				} else {	
					
					if (inDebugMode)
						Log.d(TAG, "StatusCode is " + nStatusCode);
					
			        // Reads the body to its end, which frees the connection for the next post.
			        EntityUtils.consume(httpResponse.getEntity());
			        // For a 404 the message reads "Status:404," followed by the server's reason
			        // phrase.
			        strError		= "Status:" + nStatusCode + "," + theStatusLine.getReasonPhrase();
			        Message msg		= Message.obtain(mainHandler, 2, strError );
					mainHandler.sendMessage(msg);
				}
			}
			catch(UnsupportedEncodingException e) {
        		String strError	= "UnsupportedEncodingException,"  + e.getMessage();
        		Log.d(TAG, strError);
				Message msg	= Message.obtain(mainHandler, 1, strError );
				mainHandler.sendMessage(msg);
			}
			catch(ClientProtocolException e) {
        		String strError	= "ClientProtocolException,"  + e.getMessage();
        		Log.d(TAG, strError);
				Message msg	= Message.obtain(mainHandler, 1, strError );
				mainHandler.sendMessage(msg);
			}
			catch(SocketTimeoutException | ConnectTimeoutException e) {
        		String strError	= "SocketTimeoutException,"  + e.getMessage();
        		Log.d(TAG, strError);
				Message msg	= Message.obtain(mainHandler, 0, strError );
				mainHandler.sendMessage(msg);
			}
			catch(IOException e) {
        		String strError	= "IOException,"  + e.getMessage();
        		Log.d(TAG, strError);
				Message msg	= Message.obtain(mainHandler, 1, strError );
				mainHandler.sendMessage(msg);
			}
			catch(Exception e) {
        		String strError	= "Exception,"  + e.getMessage();
        		Log.d(TAG, strError);
				Message msg	= Message.obtain(mainHandler, 1, strError );
				mainHandler.sendMessage(msg);
			}

			if (inDebugMode)
				Log.d(TAG, "HttpAsyncTask finish");
			
	        return null;
	        
	    }        

	    @Override
	    protected void onPostExecute(Void result) {
	    }
		
	}

	/**
	 * Receives the task's Message and dispatches a status event whose code is the event name and
	 * whose level is the message text. Every sender passes a String as obj, and an unknown what
	 * value is reported as "Error".
	 */
	static Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			int nEventCode		= msg.what;
			String strType		= "Error";
			String strMsg		= msg.obj.toString();
			
			switch(nEventCode)
			{
		    // timeout
			case 0:
				strType	= "Timeout";
				break;
				
			// error
			case 1:
				strType	= "Error";
				break;
					
			// status
			case 2:
				strType	= "StatusCode";
				break;
			
			// success
			case 3:
				strType	= "Success";
				break;
			} // switch
			
			HttpClientExtension.dispatchStatusEventAsync(strType, strMsg);
		}
	};
	
	/**
	 * Builds the shared client on first use and reuses one HttpPost while the URL stays the same.
	 * When theHttpPost is null the check stops before strTargetUrl.equals, so the still-null
	 * strTargetUrl is never read.
	 */
	public static HttpPost getPostHandle(String url) {
	    
		if(theHttpClient == null) {
			initHttpClient();
	    }
	    
	    if(theHttpPost == null || !strTargetUrl.equals(url)) {
	    	strTargetUrl = url;
	    		
	    	theHttpPost = new HttpPost(strTargetUrl);
	    	theHttpPost.setHeader("Content-Type", "application/x-amf");
	    	Log.d(TAG, "new HttpPost by " + url);
	    }
		    
	    return theHttpPost;
	}
	
	/**
	 * Any timeout of 1000 ms or less is replaced by a default. For example, setTimeout(500, 20000,
	 * 0) ends up as 10000, 20000 and 60000.
	 */
	public static void initHttpClient() {
		
		// set default
		if(nTimeout <= 1000)
			nTimeout	= 10000;
		
		if(nConnectionTimeout <= 1000)
			nConnectionTimeout	= 10000;
		
		if(nSoTimeout <= 1000)
			nSoTimeout	= 60000;
		
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		ConnManagerParams.setTimeout(params, nTimeout);
		HttpConnectionParams.setConnectionTimeout(params, nConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params, nSoTimeout);
		theHttpClient = new DefaultHttpClient( params );
		
		Log.d(TAG, "call initHttpClient");
	}
}
