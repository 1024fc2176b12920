/*
 * Runs the Facebook login from its own activity, reusing an active or cached session that is
 * already open and otherwise opening one with the login UI. Results return to the runtime as LOGIN
 * events from onCreate, the session callback or onActivityResult, and the opened session is stored
 * in FacebookContext.session. The static flag isActivityClosed marks whether the activity has
 * already been finished, so the callback and onActivityResult avoid finishing it twice.
 */
package com.dalrolio.facebook.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

public class TranslucentActivity extends Activity 
{
	/**
	 * Static, so it outlives each instance; onCreate clears it only when it starts an interactive
	 * login.
	 */
	protected static boolean isActivityClosed = true;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Relies on FacebookContext.Instance, set when the runtime fetched the functions that
		// launch this activity.
		this.setContentView(FacebookContext.Instance.getResourceId("layout.activity_layer"));
		Session session = Session.getActiveSession();
		if (session == null) 
		{
			Log.d("debug","call openActiveSessionFromCache by TranslucentActivity");
			session = Session.openActiveSessionFromCache(this);
		}
		// An already open session reports success and closes at once, without showing the login
		// screen. Any other session, closed or not yet opened, is opened again below.
		if (session != null && session.isOpened()) 
		{
        	if (session.isOpened())
        	{
        		Log.d("debug","session isOpened, call dispatchStatusEventAsync");
        		FacebookContext.session = session;
        		isActivityClosed = true;
    			FacebookExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS"); 
    			this.finish();
        	}
        }
        
        else
        {
        	Log.d("debug","call openActiveSession");
        	isActivityClosed = false;
        	// true allows the login UI; the outcome reaches the callback below and, for the UI's
        	// result, onActivityResult.
        	Session.openActiveSession(this, true, callback);
        }
	}
	private Session.StatusCallback callback = new Session.StatusCallback() 
	{
        @Override
        public void call(Session session, SessionState state,Exception exception) 
        {
        	// An error sends LOGIN with the message, finishes the activity if it is still open,
        	// then sends a plain LOGIN ERROR as well.
        	if( exception != null )
        	{        		
        		String strMsg = exception.getMessage();
        		Log.d("debug",String.valueOf(exception.getMessage()));
        		FacebookExtension.dispatchStatusEventAsync("LOGIN", "ERROR:"+strMsg);
        		if (!isActivityClosed)
				{
					TranslucentActivity.this.finish();
					isActivityClosed = true;
				}
        		FacebookExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
        	}
        	else if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
        	{
        		Log.d("debug","SessionState.OPENED");
        		FacebookContext.session = session;
        		if (!isActivityClosed)
				{
					TranslucentActivity.this.finish();
					isActivityClosed = true;
				}
    			FacebookExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS");    			
        	}
        }
    };
    
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 登陆验证返回时走这个函数
		Log.d("debug","FaceBook.Session.onActivityResult");
		Session session = Session.getActiveSession();
    	if (session != null) 
		{
    		FacebookContext.session = session;
	        // The session must see the result so the SDK can finish opening it. The activity
	        // closes whatever the outcome. A login that the session callback has already reported
	        // is not reported again.
	        session.onActivityResult(this, requestCode, resultCode, data);
	        if (!isActivityClosed && session.isOpened())
	        {	
	        	Log.d("debug","session.isOpened");
	        	FacebookExtension.dispatchStatusEventAsync("LOGIN","SUCCESS");
	        }
	        else if (!isActivityClosed)
	        {
				FacebookExtension.dispatchStatusEventAsync("LOGIN", "ERROR");	        	
	        }
		}
    	else
    	{
			FacebookExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
    	}
    	finish();
    	isActivityClosed = true;
	}
}
