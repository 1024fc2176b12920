/*
 * Tests the app's Application class on its own. Each test resets its static isAppRun flag through
 * reflection, so that onCreate runs its setup again. Parse's private plugin state is read and
 * reset through reflection on ParsePlugins. logged() searches Robolectric's log records under the
 * "debug" tag.
 */
package com.obdetia.ane.localnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitRamApplicationTest {

	@Test
	public void startsParseAndTakesUncaughtExceptions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof InitRamApplication);
		// Starts afresh: another test in this JVM may have started the app and Parse already.
		notRun();
		// reset clears the Parse plugins, so onCreate does not meet a set-up done earlier.
		call(null, "reset");
		List<Throwable> passedOn = new ArrayList<>();
		// Installed before onCreate, so the app's handler takes it as the one to pass exceptions
		// on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		app.onCreate();
		Object parse = call(null, "get");
		// The app id and client key come from the manifest meta-data.
		assertEquals("ramParseAppId", call(parse, "applicationId"));
		assertEquals("ramParseClientKey", call(parse, "clientKey"));
		assertNotNull(ParseUser.getCurrentUser());
		assertEquals(InitRamApplication.RAMExceptionHandler, Thread.getDefaultUncaughtExceptionHandler());
		RuntimeException boom = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		// The handler logs the message, then hands the same exception to the earlier handler.
		assertTrue(logged("Handler Uncaught Exception:boom"));
		assertEquals(List.of(boom), passedOn);
	}

	@Test
	public void goesOnWithoutMetaData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field isAppRun = notRun();
		// Without meta-data, Parse setup fails. onCreate logs it and leaves isAppRun false without
		// throwing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		app.onCreate();
		assertTrue(logged("Error initialize Parse sdk."));
		assertEquals(false, isAppRun.get(null));
	}

	static Field notRun() throws Exception {
		Field isAppRun = InitRamApplication.class.getDeclaredField("isAppRun");
		isAppRun.setAccessible(true);
		isAppRun.set(null, false);
		return isAppRun;
	}

	static Object call(Object target, String name) throws Exception {
		// Called on static methods with a null target, and on the plugin object returned by get.
		Method method = Class.forName("com.parse.ParsePlugins").getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	static boolean logged(String message) {
		return ShadowLog.getLogsForTag("debug").stream().anyMatch(log -> log.msg.equals(message));
	}
}
