package com.dalrolio.ram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The AIR host example: does the AIR runtime's part for one extension, on the app under Robolectric.
 * It loads the extension class named by -Dext, calls initialize() and createContext(""), then calls,
 * in order, the functions of -Dcalls, a JSON array of calls [name, arg, ...]: strings, ints, numbers,
 * booleans, arrays, and {"bytes":"text"} for a ByteArray. It prints each return value and each status
 * event. Not a test: run it by name (README); the tests use it as their host too.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost implements FREContext.StatusListener {

	/** Status events as "code level", in the order they came. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** Activities that calls started and the host launched. */
	public final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();
	public Activity activity;
	public FREContext context;
	public Map<String, FREFunction> functions;
	/** How long a call may take, in ms, before the host goes on; -Dwait sets it. */
	public long wait = Long.getLong("wait", 2000);

	@Test
	public void run() throws Exception {
		String extension = System.getProperty("ext");
		if (extension == null) {
			System.out.println("usage: -Dext=<FREExtension class> -Dcalls='[[\"name\", arg, ...], ...]'");
			return;
		}
		load(extension);
		JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
		for (int i = 0; i < calls.length(); i++) {
			JSONArray call = calls.getJSONArray(i);
			Object[] args = new Object[call.length() - 1];
			for (int a = 0; a < args.length; a++) {
				args[a] = call.get(a + 1);
			}
			System.out.println("return " + call.getString(0) + ": " + call(call.getString(0), args));
		}
	}

	public AirHost load(String extensionClass) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.attach(activity, this);
		// The services the app binds: their stand-ins
		Intent billing = new Intent(InAppBillingService.BIND).setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), Robolectric.setupService(InAppBillingService.class).onBind(billing));
		FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		functions = context.getFunctions();
		return this;
	}

	@Override
	public void onStatusEvent(FREContext from, String code, String level) {
		System.out.println("event " + code + " " + level);
		events.add(code + " " + level);
	}

	/** Calls a function by name, then lets the app run until it is quiet or the wait is over. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = toObject(args[i]);
		}
		FREObject result = functions.get(name).call(context, objects);
		settle();
		return result;
	}

	/** Runs the main looper and launches started activities until nothing happens for 300 ms (wait at most). */
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + wait;
		long quietSince = System.currentTimeMillis();
		int seen = events.size();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				launch(started);
			}
			if (started != null || events.size() != seen || !shadowOf(Looper.getMainLooper()).isIdle()
					|| ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
				seen = events.size();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** Launches an activity of the app as Android would; other intents are only printed. */
	@SuppressWarnings("unchecked")
	public void launch(Intent intent) throws Exception {
		System.out.println("started " + intent);
		if (intent.getComponent() != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (Activity.class.isAssignableFrom(type)) {
				ActivityController<Activity> started = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
				// One that finishes at once hands its result to the open activity that started an intent for a result
				for (ActivityController<? extends Activity> caller : launched) {
					ShadowActivity.IntentSenderRequest request = shadowOf(caller.get()).getLastIntentSenderRequest();
					if (started.get().isFinishing() && request != null && !caller.get().isFinishing()) {
						shadowOf(caller.get()).callOnActivityResult(request.requestCode, shadowOf(started.get()).getResultCode(), shadowOf(started.get()).getResultIntent());
					}
				}
				launched.add(started);
			}
		}
	}

	/** Waits, within the call's wait, for an event whose text starts with the given code. */
	public String await(String code) throws Exception {
		long end = System.currentTimeMillis() + wait;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (events) {
				for (String event : events) {
					if (event.startsWith(code + " ")) {
						return event;
					}
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	public static FREObject toObject(Object arg) throws Exception {
		if (arg instanceof Integer) {
			return FREObject.newObject((Integer) arg);
		} else if (arg instanceof Number) {
			return FREObject.newObject(((Number) arg).doubleValue());
		} else if (arg instanceof Boolean) {
			return FREObject.newObject((Boolean) arg);
		} else if (arg instanceof String) {
			return FREObject.newObject((String) arg);
		} else if (arg instanceof byte[] || arg instanceof JSONObject) {
			byte[] bytes = arg instanceof byte[] ? (byte[]) arg
					: ((JSONObject) arg).getString("bytes").getBytes(StandardCharsets.UTF_8);
			FREByteArray array = FREByteArray.newByteArray();
			array.setProperty("length", FREObject.newObject(bytes.length));
			array.acquire();
			array.getBytes().put(bytes);
			array.release();
			return array;
		} else if (arg instanceof JSONArray || arg instanceof Object[]) {
			Object[] items = arg instanceof Object[] ? (Object[]) arg : new Object[((JSONArray) arg).length()];
			FREObject[] elements = new FREObject[items.length];
			for (int i = 0; i < items.length; i++) {
				elements[i] = toObject(arg instanceof JSONArray ? ((JSONArray) arg).get(i) : items[i]);
			}
			return FREArray.newArray(elements);
		}
		return null;
	}
}
