/*
 * Entry point that returns a new UMengContext whatever context type is asked for; initialize and
 * dispose do nothing.
 */
package com.umeng.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension Class - called by AS3
 */
public class UMengExtension implements FREExtension
{
	public void initialize() { }
	
	public FREContext createContext(String contextType) {
		return new UMengContext();
	}
	
	public void dispose() { }
}
