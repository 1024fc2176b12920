/*
 * Maps the names an ActionScript caller uses to the native function objects that handle them, so a
 * call by name is routed to the matching class. UMengExtension creates this context for every
 * context type. Dispose holds no state and does nothing.
 */
package com.umeng.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.umeng.extension.functions.eventWithAccumulation;
import com.umeng.extension.functions.eventWithLabel;
import com.umeng.extension.functions.eventWithLabelAndAccumulation;
import com.umeng.extension.functions.eventWithNothing;
import com.umeng.extension.functions.setCrashReportEnabled;
import com.umeng.extension.functions.setLogEnabled;
import com.umeng.extension.functions.startWithAppKey;

import java.util.HashMap;
import java.util.Map;

/**
 * ANE context exposing the UMeng functions
 */
public class UMengContext extends FREContext {
	/**
	 * The exposed name is longer than its handler class name, startWithAppKey, so callers must
	 * pass this full string exactly.
	 */
	public static final String STARTWITHAPPKEY_FUNCTION = "startWithAppKeyAndReportPolicyAndChannelId";

	public static final String SETLOGENABLED_FUNCTION = "setLogEnabled";
	public static final String SETCRASHREPORTENABLED_FUNCTION = "setCrashReportEnabled";

	/**
	 * The plain "event" name is routed to the eventWithNothing class, so the exposed name and the
	 * class name differ here.
	 */
	public static final String EVENT_FUNCTION = "event";
	public static final String EVENTWITHLABEL_FUNCTION = "eventWithLabel";
	public static final String EVENTWITHACCUMULATION_FUNCTION = "eventWithAccumulation";
	public static final String EVENTWITHLABELANDACCUMULATION_FUNCTION = "eventWithLabelAndAccumulation";

	/**
	 * Register the functions available to the Actionscript context
	 *
	 * @return - map of function names to their implementations
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a new map with new function instances, so no function object is shared
		// between returned maps.
		Map<String, FREFunction> funcMap = new HashMap<String, FREFunction>();

		funcMap.put(STARTWITHAPPKEY_FUNCTION, new startWithAppKey());
		funcMap.put(SETLOGENABLED_FUNCTION, new setLogEnabled());
		funcMap.put(SETCRASHREPORTENABLED_FUNCTION, new setCrashReportEnabled());
		funcMap.put(EVENT_FUNCTION, new eventWithNothing());
		funcMap.put(EVENTWITHLABEL_FUNCTION, new eventWithLabel());
		funcMap.put(EVENTWITHACCUMULATION_FUNCTION, new eventWithAccumulation());
		funcMap.put(EVENTWITHLABELANDACCUMULATION_FUNCTION, new eventWithLabelAndAccumulation());

		return funcMap;
	}

	/**
	 * Dispose function
	 */
	@Override
	public void dispose() {
	}
}
