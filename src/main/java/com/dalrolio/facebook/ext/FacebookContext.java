/*
 * Maps named native functions to Facebook SDK calls: setting the app ID, checking, opening or
 * closing a login, fetching the user and their friends, and showing a request dialog. All
 * functions share one static session, which each refreshes from the SDK's active session before
 * use. Results go back to the runtime as status events sent through FacebookExtension, tagged
 * LOGIN, LOGOUT, ME, FRIENDS, GETFRIENDS, REQUEST or ERROR, while most functions return null.
 * Interactive login is handed to TranslucentActivity, which stores the opened session here.
 */
package com.dalrolio.facebook.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookContext extends FREContext
{
	public static final String TAG = "FacebookExtension";
	/**
	 * Set each time the runtime fetches the function map; TranslucentActivity reads it to look up
	 * its layout resource.
	 */
	public static FacebookContext Instance = null;
	/**
	 * Shared by all functions and written by TranslucentActivity after login; logout sets it back
	 * to null.
	 */
	public static Session session = null;
	
	/**
	 * Sends the friends response body as a FRIENDS event, or an empty string when the response
	 * carries no JSON.
	 */
	private Request.Callback friendsRequest = new Request.Callback() 
    {
        public void onCompleted(Response response) 
        {
        	String strResult = getJsonFromResponse(response);
        	Log.d("debug","friendsAsync:"+strResult);
        	FacebookExtension.dispatchStatusEventAsync("FRIENDS",strResult);
        }
    };    
	/**
	 * Same as the friends callback but for the "me" request, tagged ME.
	 */
	private Request.Callback myselfRequest = new Request.Callback() 
    {
        public void onCompleted(Response response) 
        {
        	String strResult = getJsonFromResponse(response);
        	Log.d("debug","myselfAsync:"+strResult);
        	FacebookExtension.dispatchStatusEventAsync("ME",strResult);
        }
    };   
	
	public FacebookContext()
	{
	}	

	@Override
	public void dispose()
	{
		Log.d("debug","stopSession");
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		FacebookContext.Instance = this;
		Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();
		functionMap.put("initAppId",new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call initAppId");
				// args[0] is the app ID; it is set on the SDK before the install is published with
				// it.
				String strAppID = args[0].getAsString();
				Utility.setApplicationId(strAppID);
				Settings.publishInstallAsync(context.getActivity(), strAppID);
				return null;
			}
		});
		functionMap.put("isLogined",new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call isLogined");
				// A closed cached session is replaced by the SDK's active one, so a session opened
				// through the SDK since then is picked up.
				if( session == null || session.isClosed() )
				{
					session = Session.getActiveSession();
				}
				FREObject re = null;
				// Returns a Boolean wrapper; if creating it fails, null is returned rather than
				// false.
				try
				{
					if( session == null || session.isClosed() )
					{
						re = FREObject.newObject(false);						
					}
					else
					{
						re = FREObject.newObject(true);
					}
				}catch(Exception e){e.printStackTrace();Log.d("debug",String.valueOf(e.getMessage()));}
				return re;
			}			
		});
		functionMap.put("login",new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call login");
				Activity theActivity = context.getActivity();
				
				// Unlike isLogined, a closed cached session is not swapped for the active one
				// here; it simply leads to a new login.
				if( session == null )
				{
					Log.d("debug","call getActiveSession");
					session = Session.getActiveSession();
				}
				// The login result arrives later, as LOGIN SUCCESS or ERROR sent by the activity;
				// an already open session reports success at once.
				if (session == null || session.isClosed())
				{
					Log.d("debug","call TranslucentActivity");
					Intent intent = new Intent();
					intent.setClass(theActivity,TranslucentActivity.class);
					theActivity.startActivity(intent);
				}
				else
				{
					Log.d("debug","LOGIN SUCCESS");
					FacebookExtension.dispatchStatusEventAsync("LOGIN","SUCCESS");
				}
				return null;
			}			
		});
		functionMap.put("logout",new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call logout");
				if( session == null )
				{
					session = Session.getActiveSession();
				}				
				// Only an opened session has its token cleared; in every case the shared reference
				// is dropped and LOGOUT SUCCESS is sent.
				if( session != null && session.isOpened())
				{
					session.closeAndClearTokenInformation();					
				}
				session = null;
				FacebookExtension.dispatchStatusEventAsync("LOGOUT","SUCCESS");
				return null;
			}			
		});		
		
		functionMap.put("getMyselfAsync",new FunctionHelper()
		{
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call getMyselfAsync");				
				if( session == null )
				{
					session = Session.getActiveSession();
				}				
				if( session != null && session.isOpened())
				{	
					// Graph request for the current user; the reply comes through myselfRequest as
					// an ME event, not as the return value.
					Request request = new Request(session, "me", null, HttpMethod.GET,null);
					request.setCallback(myselfRequest);
					request.executeAsync();
				}
				else
				{
					Log.d("debug","session is null.");
					FacebookExtension.dispatchStatusEventAsync("ERROR","(session == null)");
				}
				return null;
			}
		});
		functionMap.put("getFriendsAsync",new FunctionHelper()
		{
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call getFriendsAsync");
				
				if( session == null )
				{
					session = Session.getActiveSession();
				}
				if( session != null && session.isOpened())
				{	
					Bundle params = null;
					// Paging: args[0] is the offset and args[1] the limit. GETFRIENDS START is
					// sent only for offset 0; for example offset 50, limit 50 asks for the second
					// page of 50 and sends no START.
					if(args.length >= 2){
						//分页加载
						params = new Bundle();
						int offset = args[0].getAsInt();
						params.putInt("offset", offset);
						int limit = args[1].getAsInt();
						params.putInt("limit", limit);
						if(offset == 0 ){
							FacebookExtension.dispatchStatusEventAsync("GETFRIENDS","START");
						}
					}
					// Extra parameters: args[2] holds keys and args[3] values, paired by index, so
					// their orders must match. params is not null here, because the paging branch
					// has also run.
					if(args.length >= 4){
						//值为数组，key的顺序必须与value的顺序一致
						FREArray kAry = (FREArray)args[2];
						FREArray vAry = (FREArray)args[3];
						try 
						{
							// Pairs are read up to the key array's length; a failure on any pair
							// is logged, and the request still goes out with the pairs added
							// before it.
							long lens = kAry.getLength();
							for(long i = 0; i < lens; i++)
							{
								String key = kAry.getObjectAt(i).getAsString();
								String value = vAry.getObjectAt(i).getAsString();
								params.putString(key, value);
							}
						} catch (Exception e) 
						{
							Log.d("debug","getFriends with ERROR - "+e.getMessage());
						}
					}
					// With fewer than two arguments params stays null, so no query parameters are
					// added.
					Request request = new Request(session, "me/friends", params, HttpMethod.GET,null);
					request.setCallback(friendsRequest);
					request.executeAsync();
				}
				else
				{
					Log.d("debug","session is null.");
					FacebookExtension.dispatchStatusEventAsync("ERROR","(session == null)");
				}
				return null;
			}
		});
		functionMap.put("sendRequests",new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","call sendRequests");
				if( session == null )
				{
					session = Session.getActiveSession();
				}
				if( session != null && session.isOpened())
				{
					// args[0] is the message; title args[1] and recipient args[2] are used only
					// when at least three arguments are given and each is non-empty.
					String strMessage = args[0].getAsString();
					WebDialog.RequestsDialogBuilder dlg = new WebDialog.RequestsDialogBuilder(context.getActivity(), session);
					dlg.setMessage(strMessage);
					if( args.length >= 3 )
					{
						String strTitle = args[1].getAsString();
						if( strTitle.length() > 0 )
							dlg.setTitle(strTitle);
						String strDest = args[2].getAsString();
						if( strDest.length() > 0 )
						{
							dlg.setTo(strDest);
							Log.d("debug","send to "+strDest+", with "+strMessage);
						}
					}
					dlg.setOnCompleteListener(new WebDialog.OnCompleteListener() 
					{
	                    @Override
	                    public void onComplete(Bundle values,FacebookException error) 
	                    {
	                        // A cancel exception or a result without a request ID both report
	                        // cancelled; any other error is reported as a network error.
	                        if (error != null)
	                        {
	                            if (error instanceof FacebookOperationCanceledException)
	                            {
	                            	FacebookExtension.dispatchStatusEventAsync("REQUEST","Request cancelled");
	                            }
	                            else
	                            {
	                            	FacebookExtension.dispatchStatusEventAsync("REQUEST","Network Error");
	                            }
	                        }
	                        else
	                        {
	                            final String requestId = values.getString("request");
	                            if (requestId != null)
	                            {
	                            	FacebookExtension.dispatchStatusEventAsync("REQUEST","SUCCESS");
	                            }
	                            else
	                            {
	                            	FacebookExtension.dispatchStatusEventAsync("REQUEST","Request cancelled");
	                            }
	                        }                        
	                    }

					});
					Log.d("debug","start build request dialog");
					WebDialog ui = dlg.build();
					ui.show();
					Log.d("debug","show request dialog");
				}				
				else
				{
					Log.d("debug","session is null.");
					FacebookExtension.dispatchStatusEventAsync("ERROR","(session == null)");
				}
				return null;
			}			
		});

		return functionMap;
	}
	
	/**
	 * Returns an empty string, never null, when the response, its graph object or its JSON is
	 * missing, so callbacks always dispatch a string.
	 */
	private static String getJsonFromResponse(Response response)
	{
		String strResult = "";
		if( response != null )
		{
	    	GraphObject obj = response.getGraphObject();
	    	if( obj != null )
	    	{
	    		JSONObject json = obj.getInnerJSONObject();
	    		if( json != null )
	    			strResult = json.toString();
	    	}
		}
		return strResult;
	}
}
