/*
 * Shows an alert dialog built from string arguments: args[0] is the title, args[1] and args[2] are
 * the positive and negative button labels, args[3] is a reply code, and an optional args[4] is the
 * body text. Clicking a button dispatches a status event whose tag is the reply code and whose
 * level is POSITIVE or NEGATIVE. This lets the caller match each reply to its dialog. Errors print
 * a stack trace, and the call returns null.
 */
package com.dalrolio.uid.function;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.uid.NativeExtension;

public class ShowAlertDialogFun implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{		
			String strMsg = args[0].getAsString() ;
			String btnOK = args[1].getAsString() ;
			String btnCancel = args[2].getAsString() ;
			final String strDialogCode = args[3].getAsString();
		
			AlertDialog dlg = new AlertDialog.Builder(context.getActivity()).create();
			dlg.setIcon(context.getResourceId("drawable.icon"));
			dlg.setTitle(strMsg);
			// The body is read only when exactly five arguments are given, so six or more
			// arguments leave it out.
			if(args.length == 5){
				strMsg = args[4].getAsString();
				if(strMsg != null && strMsg.length() > 0)
					dlg.setMessage(strMsg);	
			}
	
			// A null or empty label leaves that button out. If both labels are empty, the dialog
			// sends no button events.
			if (null != btnOK && btnOK.length()>0) { 
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, btnOK, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeExtension.dispatchStatusEventAsync(strDialogCode,"POSITIVE");
					}
				});
			} 
			
			if (null != btnCancel && btnCancel.length()>0) { 
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, btnCancel, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeExtension.dispatchStatusEventAsync(strDialogCode,"NEGATIVE");
					}
				});
			} 
			
			dlg.show();
		}
		catch(IllegalStateException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
