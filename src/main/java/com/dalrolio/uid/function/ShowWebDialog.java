/*
 * Opens an alert dialog whose only content is a WebView loading the URL in the first argument,
 * returning null without waiting for the page.
 */
package com.dalrolio.uid.function;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowWebDialog implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			String url = args[0].getAsString();
			WebView web = new WebView(context.getActivity());
			// A plain WebViewClient keeps followed links inside this view instead of passing them
			// to an external browser.
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(url);
			AlertDialog dlg = new AlertDialog.Builder(context.getActivity()).setView(web).create();
			dlg.show();
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
