/*
 * Handles update links. A URL that does not end in ".apk" is opened in a viewer activity. An .apk
 * URL is downloaded on a worker thread into a new randomly named file under raUpdate in external
 * storage, with a horizontal progress dialog. The worker reports the size, each chunk and
 * completion to a main-thread Handler through messages, and the Handler launches the package
 * installer when the received bytes reach the expected size. All state is static, so a new call
 * overwrites the state of any download in progress. On a download error, the URL is opened in a
 * viewer unless the user cancelled.
 */
package com.dalrolio.uid.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class UpdateGame implements FREFunction {
	/**
	 * Message codes sent from the worker to the Handler: the size announcement, a written chunk,
	 * and the end of the download.
	 */
	private static final int INIT_FILE_SIZE = 0;
    private static final int UPDATE_PROCESS = 1;
    private static final int UPDATE_FINISH = 2;
	private static String strUrl = null;
	private static String strTitle = "Download update package...";
	private static String strCancel = "Cancel";
	
	private static DownloadDialog mProgressDialog = null;
	private static Handler mProgressHandler = null;
	/**
	 * Default bar maximum of 30 KB, used until the worker sends the real content length.
	 */
	private static int nFileSize = 1024 * 30;
	/**
	 * Running total of bytes reported by the worker. The Handler compares it with nFileSize to
	 * decide whether to install.
	 */
	private static int mProgress = 0;
	private static File mFilePath = null;
	private static Activity theActivity = null;
	/**
	 * Volatile because the cancel button or back key writes it on the main thread while the
	 * download thread reads it in its loop.
	 */
	private static volatile boolean cancelUpdate = false;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			strUrl = args[0].getAsString();
			// Example: a URL ending in "/game.apk" is downloaded, while one ending in "/page" or
			// ".apk?v=1" is only opened in a viewer.
			if(strUrl.endsWith(".apk") == false){
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.getActivity().startActivity(intent);
				return null;
			}
			cancelUpdate = false;
			theActivity = context.getActivity();
			// args[1] and args[2] are read only on the download path. A null or empty value falls
			// back to the default text.
			strTitle = args[1].getAsString();
			if(strTitle == null || strTitle.length() <= 0) 
				strTitle = "Download update package...";
			strCancel = args[2].getAsString();
			if(strCancel == null || strCancel.length() <= 0) 
				strCancel = "Cancel";

			Log.d("debug", "start download");
			mProgressDialog = new DownloadDialog(theActivity);
			mProgressDialog.setTitle(strTitle);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(nFileSize);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, strCancel, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					// Clearing the Handler stops the worker loop and makes the worker skip
					// UPDATE_FINISH, so no install starts.
					cancelUpdate = true;
                	mProgressDialog.dismiss();
    				mProgressHandler = null;
				} 
			});
			mProgressDialog.show();
			
			// The no-argument Handler binds to the looper of the thread running call, and
			// handleMessage runs there. That is where the dialog is updated.
			mProgressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
	                // Messages already queued before a cancel are dropped here once the field is
	                // null.
	                if(mProgressHandler != null) {
	                	if(msg.what == INIT_FILE_SIZE){
	                		mProgress = 0;
	                		// Example: a content length of 2000000 sets the bar maximum to
	                		// 2000000. A length of -1 makes nFileSize -1, so any byte total later
	                		// counts as complete.
	                		nFileSize = msg.arg1;
	                		mProgressDialog.setMax(nFileSize);
		                }
	                	else if(msg.what == UPDATE_PROCESS) {
		                    mProgress += msg.arg1;
		                    mProgressDialog.incrementProgressBy(msg.arg1);
		                }
		                else if(msg.what == UPDATE_FINISH){
		                	mProgressDialog.dismiss();
		                	// Example: 2000000 bytes received out of 2000000 expected launches the
		                	// installer. 1500000 bytes received when the stream ended early marks
		                	// the file for deletion instead.
		                	boolean bComplete = (mProgress >= nFileSize);
		                    if(bComplete){
		                    	Log.d("debug", "startActivity for install");
		                    	Intent intent = new Intent("android.intent.action.VIEW");
		                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                    	intent.setDataAndType(Uri.fromFile(mFilePath), "application/vnd.android.package-archive");  
		        				theActivity.startActivity(intent);
		                    }
		                    else{
		        				// deleteOnExit removes the file only when the process's virtual
		        				// machine exits, not at this point.
		        				mFilePath.deleteOnExit();
		                    }
		                }	                	
	                }
				}
			};
		
			// The task reads the static fields set above, so they must all be assigned before the
			// thread starts.
			Thread mthr = new Thread(null, mTask, "DownloadServiceProcess");
			mthr.start();
		}
		catch( Exception e )
		{
			Log.e("debug", e.getMessage(), e);
		}
		return null;
	}

	Runnable mTask = new Runnable(){
		public void run(){
	        try {
	        	// An existing raUpdate entry is deleted first. File.delete removes a directory
	        	// only when it is empty, so files from earlier downloads can remain.
	        	File rootFile = new File(Environment.getExternalStorageDirectory(),  "/raUpdate");
	        	if(rootFile.exists()) 
	        		rootFile.delete();
	        	rootFile.mkdir();
	        	
	        	UUID uuid = UUID.randomUUID();
	        	// The random UUID name gives each download its own file.
	        	mFilePath = new File(rootFile, uuid + ".apk");
	        	mFilePath.createNewFile();
	        	
	        	URL myurl = new URL(strUrl);
	            // setFollowRedirects is static and applies to every HttpURLConnection in the
	            // process.
	            HttpURLConnection.setFollowRedirects(true);
	            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
	            Log.d("debug", "after openConnection");
	            // A connect that takes longer than 30 seconds throws SocketTimeoutException. The
	            // handler below then opens the URL in a viewer.
	            conn.setConnectTimeout(30000);
	            conn.connect();

	            InputStream is = conn.getInputStream();
	            int length = conn.getContentLength();
	            Log.d("debug", "getContentLength:" + length);
	            Message msg;
	            // A length of -1 means the server sent none, as with chunked transfer.
	            if (is != null && length != 0) {
	                // A zero length skips both the size message and the file writing, but the
	                // finish message is still sent below.
	                msg = Message.obtain(mProgressHandler, INIT_FILE_SIZE, null);
	                msg.arg1 = length;
	                mProgressHandler.sendMessage(msg);

	                byte[] buf = new byte[1024];
	                int read = 0;
	                FileOutputStream os = new FileOutputStream(mFilePath);
	                // The loop stops at end of stream, when the user cancels, or once the Handler
	                // field has been cleared.
	                while ((read = is.read(buf)) != -1 && !cancelUpdate && mProgressHandler != null) {
	                    os.write(buf, 0, read);
	                    // Each chunk message carries the count just written, from 1 to 1024 bytes,
	                    // which the Handler adds to the bar and to mProgress.
	                    msg = Message.obtain(mProgressHandler, UPDATE_PROCESS, null);
	                    msg.arg1 = read;
		                mProgressHandler.sendMessage(msg);
	                }
	                os.close();
	            }           
	            // Skipped after a cancel, so no install prompt appears.
	            if(mProgressHandler != null){
	                msg = Message.obtain(mProgressHandler, UPDATE_FINISH, null);
	                mProgressHandler.sendMessage(msg);
		        }
	            conn.disconnect();
	            if (is != null) 
	            	is.close();
	        } 
	        catch (SocketTimeoutException e) {
				// Marks the partial file for deletion. Unless the user cancelled, the URL is then
				// passed to a viewer activity as the fallback.
				mFilePath.deleteOnExit();
				Log.e("debug", e.getMessage(), e);

            	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
            	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	if (!cancelUpdate)
					theActivity.startActivity(intent);
			}
	        catch (Exception e) {
				mFilePath.deleteOnExit();
				Log.e("debug", e.getMessage(), e);

            	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
            	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	if (!cancelUpdate)
					theActivity.startActivity(intent);
			} 
	    }	
	};
	
	/**
	 * Treats the back key like the cancel button: after the normal back handling, it sets
	 * cancelUpdate and clears the Handler.
	 */
	private class DownloadDialog extends ProgressDialog{
	        public DownloadDialog(Context context){
	                super(context);
	        }
	
	        @Override
	        public void onBackPressed() {
	            super.onBackPressed();
	            cancelUpdate = true;
				mProgressHandler = null;
	        }
	}
}
