/*
 * Connects an Adobe AIR native extension to the Weibo SDK. getFunctions maps names called from
 * ActionScript to handlers that read their arguments, start SDK requests and return at once.
 * Results come back later through WeiboExtension.dispatchStatusEventAsync, as a code and a level
 * such as "LOGIN"/"SUCCESS", or "ME" with the raw response JSON. Two static fields hold the shared
 * state: mWeibo is set by init and is needed by login, and accessToken is set by login or restored
 * by isLogined and is passed to every API object. Most queries take two steps: first fetch the
 * current uid, then OpListener issues the real request with it.
 */
package com.dalrolio.weibo.ext;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.inapp.pay.FunctionHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboContext extends FREContext
{
	@Override
	public void dispose() 
	{
		
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// A new map is built on each call, so every handler object is fresh, but all of them share
		// the static fields below.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("init", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call init");
				// The first argument is the app key; the redirect URL is fixed and passed with it
				// to the SDK singleton.
				String appkey = passedArgs[0].getAsString();
				String redirectUrl = "http://www.sina.com";
				mWeibo = Weibo.getInstance(appkey, redirectUrl); 
				
				return null;
			}
		});
		
		functionMap.put("isLogined", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call isLogined");
				// Falls back to the persisted token only when none is held in memory, so a token
				// saved by an earlier login survives an app restart.
				if(null == accessToken)
					accessToken = WeiboExtension.readAccessToken();
				
				FREObject booleanObj = null;
				// Any exception while checking the token or creating the result is logged, and the
				// function then returns null instead of a Boolean.
				try 
				{
					booleanObj = accessToken.isSessionValid() ? FREObject.newObject(true) : FREObject.newObject(false);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.d("debug", String.valueOf(e.getMessage()));
				}
				
	            return booleanObj;
			}
		});
		
		functionMap.put("login", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call login");
				// Only the in-memory token is checked here; if it is absent or expired, the
				// authorize dialog opens, which requires init to have set mWeibo.
				if(null != accessToken && accessToken.isSessionValid())
				{
					WeiboExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS");
				}	
				else
				{
					mWeibo.authorize(context.getActivity(), new AuthDialogListener());
				}
				
				return null;
			}
		});
		
		functionMap.put("logout", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call logout");
				
				// The API object takes the token before it is cleared below; the local state is
				// cleared and LOGOUT SUCCESS is sent without waiting, so OpListener may send a
				// second LOGOUT event when the request ends.
				AccountAPI logoutApi = new AccountAPI(accessToken);
				logoutApi.endSession(new OpListener("LOGOUT"));
				WeiboExtension.clearAccessToken();
				accessToken = null;
				
				WeiboExtension.dispatchStatusEventAsync("LOGOUT", "SUCCESS");
				
				return null;
			}
		});
		
		functionMap.put("getMyselfAsync", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getMyselfAsync");
				
				AccountAPI personAPI =   new AccountAPI(accessToken);
				personAPI.getUid(new OpListener("ID_ME"));
				
				return null;
			}
		});
		
		functionMap.put("getFriendsAsync", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getFriendsAsync");
				
				AccountAPI friendsAPI =   new AccountAPI(accessToken);
				// Count and cursor are held in the listener until the uid arrives, then passed to
				// the friends request.
				int nCount = passedArgs[0].getAsInt();
				int nCursor = passedArgs[1].getAsInt();
				
				friendsAPI.getUid(new OpListener("ID_FRIENDS", nCount, nCursor));
				
				return null;
			}
		});
		
		functionMap.put("sendRequests", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call sendRequests");
				
				String strMessage = passedArgs[0].getAsString();
				StatusesAPI requestAPI = new StatusesAPI(accessToken);
				// Posts the message as a status with empty values for the other two arguments; the
				// "ID_REQUEST" listener turns the reply into REQUEST SUCCESS.
				requestAPI.update(strMessage, "", "", new OpListener("ID_REQUEST"));
				
				return null;
			}
		});
		
		functionMap.put("getFriendsIdAsync", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getFriendsIdAsync");
				
				AccountAPI friendsIdAPI =   new AccountAPI(accessToken);
				int nCount = passedArgs[0].getAsInt();
				int nCursor = passedArgs[1].getAsInt();
				
				friendsIdAPI.getUid(new OpListener("ID_FRIENDSID", nCount, nCursor));
				
				return null;
			}
		});
		
		functionMap.put("getRelationship", new FunctionHelper() 
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception 
			{
				Log.d("debug","call getRelationship");
				
				AccountAPI relationAPI =   new AccountAPI(accessToken);
				// The target id arrives as a string; a non-numeric value throws
				// NumberFormatException out of invoke before any request starts.
				long nSrc_id = Long.valueOf(passedArgs[0].getAsString());
				
				relationAPI.getUid(new OpListener("ID_RELATION", nSrc_id));
				
				return null;
			}
		});
		
		return functionMap;
	}
	
	/**
	 * Turns each outcome of the authorize dialog into a LOGIN event: SUCCESS, CANCEL or ERROR.
	 */
	class AuthDialogListener implements WeiboAuthListener 
	{

		@Override
		public void onComplete(Bundle values) 
		{
			if(null==values) 
			{
				WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
		        return;
			}
			
			// The token and its lifetime come from the bundle; the lifetime is a string of seconds
			// that Oauth2AccessToken converts into an expiry time.
			String token = values.getString("access_token");
		    String expires_in = values.getString("expires_in");
		    
		    accessToken = new Oauth2AccessToken(token, expires_in);
		    // A returned token that is not valid is reported as a login error.
		    if (accessToken.isSessionValid()) 
		    {
		        String date = new Date(accessToken.getExpiresTime()).toString();
		        String format = "认证成功, expires_in: "+expires_in+", 有效期：" + date;
		        Log.d("debug", format);
		        
		        // Persisting the token is what lets isLogined restore it later through
		        // readAccessToken.
		        WeiboExtension.keepAccessToken(accessToken);
		        WeiboExtension.dispatchStatusEventAsync("LOGIN", "SUCCESS");
		    }
		    else
		        WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
		}

		@Override
		public void onError(WeiboDialogError e) 
		{
			Log.d("debug", "Auth error : " + e.getMessage());
			WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
		}

		@Override
		public void onCancel() 
		{
			Log.d("debug", "Auth cancel");
			WeiboExtension.dispatchStatusEventAsync("LOGIN", "CANCEL");
		}

		@Override
		public void onWeiboException(WeiboException e) 
		{
			Log.d("debug", "Auth exception : " + e.getMessage());
			WeiboExtension.dispatchStatusEventAsync("LOGIN", "ERROR");
		}

	}
	
	/**
	 * Carries an operation type plus the parameters for a possible second request. Types starting
	 * with "ID_" mark the uid lookup; its reply starts the follow-up request under the bare type.
	 */
	class OpListener implements RequestListener
	{
		private String OpType = null;
		/**
		 * These defaults of 10 and 0 apply only when the one-argument constructor is used.
		 */
		private int nCount = 10;
		private int nCursor = 0;
		/**
		 * Target user for the relationship query; the current user's uid is the other side.
		 */
		private long nUserId = 0;
		
		public OpListener(String strOpType)
		{
			OpType = strOpType;
		}
		
		public OpListener(String strOpType, int count, int cursor)
		{
			OpType = strOpType;
			nCursor = cursor;
			nCount = count;
		}
		
		public OpListener(String strOpType, long userid)
		{
			OpType = strOpType;
			nUserId = userid;
		}

		@Override
		public void onComplete(String msg) 
		{
			Log.d("debug", OpType+", "+msg);
			// "ID_" operations first resolve the current user's uid, then issue the actual request
			if(OpType.startsWith("ID_"))
			{
				try 
				{
					// optLong yields 0 when "uid" is missing; invalid JSON throws and falls into
					// the catch, which reports ERROR.
					long nUsrId = new JSONObject(msg).optLong("uid");
					
					// The suffixes are checked in sequence but do not overlap: "ID_FRIENDSID" ends
					// with "SID", so it skips the FRIENDS branch and reaches FRIENDSID.
					if(OpType.endsWith("ME"))
					{
						UsersAPI userAPI = new UsersAPI(accessToken);
						userAPI.show(nUsrId, new OpListener("ME"));
					}
					else if(OpType.endsWith("FRIENDS"))
					{
						FriendshipsAPI friendsAPI = new FriendshipsAPI(accessToken);
						friendsAPI.friends(nUsrId, nCount, nCursor, true, new OpListener("FRIENDS"));
					}
					else if(OpType.endsWith("REQUEST"))
					{
						// A status post needs no second step, so the reply to update is reported
						// as success directly.
						WeiboExtension.dispatchStatusEventAsync("REQUEST", "SUCCESS");
					}	
					else if(OpType.endsWith("FRIENDSID"))
					{
						FriendshipsAPI friendsIdAPI = new FriendshipsAPI(accessToken);
						friendsIdAPI.friendsIds(nUsrId, nCount, nCursor, new OpListener("FRIENDSID"));
					}	
					else if(OpType.endsWith("RELATION"))
					{
						FriendshipsAPI showAPI = new FriendshipsAPI(accessToken);
						showAPI.show(nUsrId, nUserId, new OpListener("RELATION"));
					}
				} 
				catch (Exception e) 
				{
					// The prefix is stripped so the client sees the same code as on success, for
					// example "ID_RELATION" becomes "RELATION", "ERROR".
					WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
				}
			}
			else if("ME".equals(OpType))
			{
				// Second-step replies are forwarded unchanged, with the response JSON as the event
				// level.
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else if("FRIENDS".equals(OpType))
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else if("FRIENDSID".equals(OpType))
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else if("RELATION".equals(OpType))
			{
				WeiboExtension.dispatchStatusEventAsync(OpType, msg);
			}
			else
			{
				// Types with no payload to forward, such as LOGOUT, are reported as plain SUCCESS.
				Log.d("debug", OpType+", SUCCESS");
				if(OpType.startsWith("ID_"))
					WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "SUCCESS");
				else
					WeiboExtension.dispatchStatusEventAsync(OpType, "SUCCESS");
			}
		}

		@Override
		public void onError(WeiboException e) 
		{
			if(null != e)
				Log.d("debug", OpType+", exception : "+e.getMessage());
			// Errors use the same prefix stripping as the catch above, so a failed uid lookup and
			// a failed follow-up request give the same event.
			if(OpType.startsWith("ID_"))
				WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
			else
				WeiboExtension.dispatchStatusEventAsync(OpType, "ERROR");
		} 

		@Override
		public void onIOException(IOException e) 
		{
			if(null != e)
				Log.d("debug", OpType+", exception : "+e.getMessage());
			if(OpType.startsWith("ID_"))
				WeiboExtension.dispatchStatusEventAsync(OpType.replace("ID_", ""), "ERROR");
			else
				WeiboExtension.dispatchStatusEventAsync(OpType, "ERROR");
		}
	}
	
	/**
	 * Static, so the token is shared by all instances of this context and by the nested listeners
	 * that read it when they create API objects.
	 */
	public static Oauth2AccessToken accessToken = null;
	public static Weibo mWeibo = null;
}
