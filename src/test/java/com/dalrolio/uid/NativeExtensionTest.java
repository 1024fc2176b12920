/*
 * Tests each function of the device-utility extension through AirHost. Most tests set Robolectric
 * shadow state, load the extension with host(), then check the function's result or the shadow
 * state it changed. s() calls a function and reads its result as a string. Functions that finish
 * on the main looper or in the background rely on AirHost.call settling. The two update tests set
 * wait to 0 and poll on their own instead.
 */
package com.dalrolio.uid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.wifi.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalrolio.ram.AirHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NativeExtensionTest {
	/**
	 * The test application, whose shadow holds sent broadcasts, started activities and package
	 * data.
	 */
	Application app = RuntimeEnvironment.getApplication();

	AirHost host() throws Exception {
		return new AirHost().load("com.dalrolio.uid.NativeExtension");
	}

	/**
	 * Needs a non-null result, since getAsString is called on it.
	 */
	String s(AirHost h, String f, Object... a) throws Exception {
		return h.call(f, a).getAsString();
	}

	@Test
	public void uuid() throws Exception {
		AirHost h = host();
		String a = s(h, "generateUUID");
		// UUID.fromString throws unless the first result parses as a UUID, and two calls must
		// differ.
		assertNotEquals(UUID.fromString(a).toString(), s(h, "generateUUID"));
	}

	@Test
	public void values() throws Exception {
		AirHost h = host();
		h.call("setValue", "score", "12");
		h.call("setValue", "name", "ann");
		assertEquals("12", s(h, "getValue", "score"));
		// A new host still reads what the old one stored, so the values outlive the context.
		h = host();
		assertEquals("ann", s(h, "getValue", "name"));
		// A missing key gives an empty string, not null.
		assertEquals("", s(h, "getValue", "none"));
	}

	@Test
	public void device() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35791");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// getWifiId still reads the MAC from the connection info while Wi-Fi is off.
		wm.setWifiEnabled(false);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf(wm).setConnectionInfo(info);
		AirHost h = host();
		assertEquals("35791", s(h, "getTelephonyId"));
		assertFalse(h.call("isWifiEnabled").getAsBool());
		assertEquals("02:1a:2b:3c:4d:5e", s(h, "getWifiId"));
	}

	@Test
	public void signAndMetaData() throws Exception {
		Signature sig = new Signature("3082abcd");
		// Replaces the app's signatures with this one, so getSignCode must return its hashCode.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {sig};
		AirHost h = host();
		assertEquals(sig.hashCode(), h.call("getSignCode").getAsInt());
		// PARSE_ID comes from the app's manifest meta-data, the same id that
		// InitRamApplicationTest expects Parse to get.
		assertEquals("ramParseAppId", s(h, "getMetaData", "PARSE_ID"));
	}

	@Test
	public void shortcut() throws Exception {
		AirHost h = host();
		h.call("createShortCut");
		// The shortcut is installed by a broadcast, the first one sent in this test.
		Intent i = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", i.getAction());
		assertEquals("RAM", i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.dalrolio.ram:drawable/icon", ((Intent.ShortcutIconResource) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		// The shortcut launches the host activity's class.
		assertEquals(new ComponentName(h.activity, Activity.class), ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
	}

	@Test
	public void writeLog() throws Exception {
		host().call("writeLog", "hello");
		// The message is logged under the tag "debug".
		assertTrue(ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.equals("hello")));
	}

	@Test
	public void clock() throws Exception {
		AirHost h = host();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		// After only the 50 ms advance, the check emits nothing.
		h.call("checkAppTime");
		assertTrue(h.events.isEmpty());
		Thread.sleep(500);
		// After 500 ms of real sleep, the check emits BOOTCHECK FAIL.
		h.call("checkAppTime");
		assertEquals("[BOOTCHECK FAIL]", h.events.toString());
		// getBootTimeMillis returns elapsedRealtime exactly, as a double.
		assertEquals(SystemClock.elapsedRealtime(), h.call("getBootTimeMillis").getAsDouble(), 0);
		long t = System.currentTimeMillis();
		double now = h.call("getSysTimeMillis").getAsDouble();
		// The system time must lie between two readings taken around the call.
		assertTrue(now >= t && now <= System.currentTimeMillis());
	}

	@Test
	public void alertDialog() throws Exception {
		AirHost h = host();
		h.call("showAlertDialog", "Quit?", "Yes", "No", "dlg1");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(d).getTitle());
		// The dialog icon is the app's drawable.icon resource, resolved through the context.
		assertEquals(h.context.getResourceId("drawable.icon"), shadowOf(((ImageView) d.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle lets the click's handler post its event before the next call.
		h.settle();
		// A fifth argument sets the dialog message.
		h.call("showAlertDialog", "Quit?", "Yes", "No", "dlg1", "Sure?");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		h.settle();
		assertEquals("[dlg1 POSITIVE, dlg1 NEGATIVE]", h.events.toString());
	}

	@Test
	public void webDialog() throws Exception {
		host().call("showWebDialog", "http://127.0.0.1:8/page.html");
		// The page loads in a WebView set as the alert dialog's view. Only the loaded URL is
		// checked, so nothing needs to listen on that address.
		WebView w = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("http://127.0.0.1:8/page.html", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void killOtherApp() throws Exception {
		// Two cached processes, one of them a system app. Only the other one's package should
		// reach killBackgroundProcesses.
		List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
		for (String p : new String[] {"com.user.game", "com.sys.phone"}) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = p;
			pi.applicationInfo = new ApplicationInfo();
			// FLAG_SYSTEM marks only the package whose name contains "sys".
			pi.applicationInfo.flags = p.contains("sys") ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(app.getPackageManager()).installPackage(pi);
			ActivityManager.RunningAppProcessInfo r = new ActivityManager.RunningAppProcessInfo(p, 1, null);
			r.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			procs.add(r);
		}
		AirHost h = host();
		ActivityManager am = (ActivityManager) h.activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The processes are set after host(), on the activity manager of the host activity.
		shadowOf(am).setProcesses(procs);
		h.call("killOtherApp");
		assertEquals("com.user.game", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void updateGameOpensPage() throws Exception {
		AirHost h = host();
		// With wait 0, settle runs no pass, so the started intent stays queued instead of being
		// taken by AirHost.launch.
		h.wait = 0;
		// An .html URL is handed to an ACTION_VIEW intent for that URL.
		h.call("updateGame", "http://127.0.0.1:8/new.html", "Update", "Cancel");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:8/new.html", i.getDataString());
	}

	@Test
	public void updateGameInstallsApkSentWithoutLength() throws Exception {
		byte[] apk = "PK apk".getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A length of 0 makes HttpServer send the body chunked, without a Content-Length
			// header.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		AirHost h = host();
		h.wait = 0;
		h.call("updateGame", "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk", "Update", "Cancel");
		Intent i = null;
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper itself since settle
		// does nothing.
		for (int n = 0; n < 250 && i == null; n++) {
			ShadowLooper.idleMainLooper();
			i = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		server.stop(0);
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The intent's data path is the downloaded file, which must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(i.getData().getPath())));
	}

	@Test
	public void checkCRC() throws Exception {
		CRC32 crc = new CRC32();
		// The path is relative to the working directory. The extension is given the same file as
		// the asset path data/sample.bin.
		crc.update(Files.readAllBytes(Paths.get("src/test/assets/data/sample.bin")));
		AirHost h = host();
		// The CRC comes back as a number and is compared exactly with CRC32 over the file.
		assertEquals(crc.getValue(), h.call("checkCRC", "data/sample.bin").getAsDouble(), 0);
		// A missing asset yields null rather than an error.
		assertNull(h.call("checkCRC", "data/none.bin"));
	}

	@Test
	public void exitGame() throws Exception {
		AirHost h = host();
		h.call("exitGame");
		assertTrue(h.activity.isFinishing());
		// Both the activity finishing and the process kill are checked.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
