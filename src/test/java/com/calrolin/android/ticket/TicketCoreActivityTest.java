/*
 * Runs the ticket screen under Robolectric against a local SupportServer whose port is written
 * into the app's TICKET_SERVER meta-data in up. Tests seed server state with srv.answer, open the
 * activity and act through helpers: a finds views in the activity, v in the newest dialog. Server
 * replies reach the views asynchronously, so each wait goes through until, which pumps the main
 * looper and polls.
 */
package com.calrolin.android.ticket;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.TicketItem;
import com.calrolin.support.SupportServer;
import com.dalrolio.ram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TicketCoreActivityTest {
	SupportServer srv;
	ActivityController<TicketCoreActivity> c;

	@Before
	public void up() throws Exception {
		srv = new SupportServer(0);
		// This has to precede building any activity, which uses this meta-data to find the server.
		shadowOf(getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dalrolio.ram").applicationInfo.metaData
				.putString("TICKET_SERVER", "http://127.0.0.1:" + srv.port() + "/");
		SupportCore.setUser("p1", "s7", "Hero", "p@x.io");
	}

	@After
	public void down() {
		srv.stop();
	}

	/**
	 * Up to 500 checks 20 ms apart, about 10 seconds in all; the final assert makes a timeout fail
	 * the test instead of passing through.
	 */
	void until(BooleanSupplier b) throws Exception {
		for (int i = 0; i < 500 && !b.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(b.getAsBoolean());
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void open(int n) throws Exception {
		HashMap<String, String> ext = new HashMap<>();
		ext.put("vip", "3");
		// The extend extra {vip=3} is checked on the server in writesTickets; the wait needs an
		// adapter with exactly n rows, so open(0) also waits for an empty load.
		c = Robolectric.buildActivity(TicketCoreActivity.class, new Intent().putExtra("extend", ext)).setup();
		until(() -> list() != null && list().getAdapter() != null && list().getCount() == n);
	}

	ListView list() {
		return a(R.id.mobilev2_337_ticket_listview);
	}

	<T extends View> T a(int id) {
		return c.get().findViewById(id);
	}

	<T extends View> T v(int id) {
		// Because v reads the newest dialog, text, type and click act on whichever dialog opened
		// last.
		return getLatestDialog().findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	void type(int id, String s) {
		((TextView) v(id)).setText(s);
	}

	void click(int id) {
		v(id).performClick();
	}

	void button(int which) {
		getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	void tap(int i) throws Exception {
		// The wait ends when the detail dialog, recognised by its notes list, is the newest
		// dialog.
		list().performItemClick(null, i, i);
		until(() -> v(R.id.mobilev2_337_ticket_info_listview) != null);
	}

	void form() throws Exception {
		a(R.id.mobilev2_337_ticket_create).performClick();
		assertEquals(5, getLatestAlertDialog().getListView().getCount());
		shadowOf(getLatestAlertDialog()).clickOnItem(0);
		until(() -> v(R.id.mobilev2_337_ticket_commit) != null);
		assertEquals("Payment", text(R.id.mobilev2_337_ticket_add_type_select_title));
	}

	boolean has(int id, Map<String, String> m) {
		return srv.tickets.get(id).entrySet().containsAll(m.entrySet());
	}

	@Test
	public void opensListsRefreshes() throws Exception {
		open(0);
		// The title joins a fixed prefix with the second and third setUser values.
		assertEquals("RAM|s7|Hero", ((TextView) a(R.id.mobile_337_ticket_header_title)).getText().toString());
		assertEquals(VISIBLE, list().getEmptyView().getVisibility());
		// Created after the list loaded empty, so the list picks it up through the refresh click.
		srv.answer("create", "uid=p1&subject=Lost&description=d");
		a(R.id.mobilev2_337_ticket_core_refresh).performClick();
		until(() -> list().getCount() == 1);
		assertEquals(GONE, list().getEmptyView().getVisibility());
		assertEquals("Lost", ((TicketItem) list().getItemAtPosition(0)).getSubject());
	}

	@Test
	public void serverDownAlertCloses() throws Exception {
		// With the server stopped, the first load fails; no extend extra is passed here.
		srv.stop();
		c = Robolectric.buildActivity(TicketCoreActivity.class).setup();
		until(() -> " please try again".equals(shadowOf(getLatestAlertDialog()).getMessage()));
		button(BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void writesTickets() throws Exception {
		open(0);
		form();
		Dialog f = getLatestDialog();
		LinearLayout opts = v(R.id.mobilev2_337_ticket_option_content);
		// Three option fields, filled below as f0 to f2 and expected on the server as sig_user,
		// transaction and amount.
		assertEquals(3, opts.getChildCount());
		// Subject is checked before description; each empty one gets an error, and nothing is sent
		// until both are filled.
		click(R.id.mobilev2_337_ticket_commit);
		assertNotNull(((EditText) v(R.id.mobilev2_337_ticket_subject)).getError());
		type(R.id.mobilev2_337_ticket_subject, "Gems");
		click(R.id.mobilev2_337_ticket_commit);
		assertNotNull(((EditText) v(R.id.mobilev2_337_ticket_description)).getError());
		assertTrue(srv.tickets.isEmpty());
		type(R.id.mobilev2_337_ticket_description, "none");
		for (int i = 0; i < 3; i++) {
			((TextView) opts.getChildAt(i)).setText("f" + i);
		}
		click(R.id.mobilev2_337_ticket_commit);
		until(() -> list().getCount() == 1);
		assertFalse(f.isShowing());
		// With no email typed, the setUser email is sent; extend travels encoded, vip:3 as
		// vip%3A3.
		assertTrue(has(1, Map.of("type", "payment", "subject", "Gems", "description", "none", "email", "p@x.io", "sig_user", "f0",
				"transaction", "f1", "amount", "f2", "extend", "vip%3A3")));
		form();
		// Picking row 1 of the popup switches to Account, whose option area holds one field.
		click(R.id.mobilev2_337_ticket_type_select);
		((ListView) shadowOf(getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertEquals("Account", text(R.id.mobilev2_337_ticket_add_type_select_title));
		opts = v(R.id.mobilev2_337_ticket_option_content);
		assertEquals(1, opts.getChildCount());
		((TextView) opts.getChildAt(0)).setText("acc");
		type(R.id.mobilev2_337_ticket_subject, "Lost");
		type(R.id.mobilev2_337_ticket_description, "d");
		// A typed email replaces the default and is sent as both email and regEmail; no payment
		// field such as sig_user goes along.
		type(R.id.mobilev2_337_ticket_email, "q@x.io");
		click(R.id.mobilev2_337_ticket_commit);
		until(() -> list().getCount() == 2);
		assertTrue(has(2, Map.of("type", "account", "regName", "acc", "regEmail", "q@x.io", "email", "q@x.io")));
		assertFalse(srv.tickets.get(2).containsKey("sig_user"));
	}

	@Test
	public void readsAndComments() throws Exception {
		// Form-encoded: + is a space and %0A a newline, so the header text starts with the first
		// line.
		srv.answer("create", "uid=p1&type=gamebug&subject=Bug&description=door+shut%0Astill+shut");
		srv.answer("reply", "id=1&text=Fixed");
		open(1);
		// With ticket 1's cached notes emptied, the one note awaited below has to be loaded again.
		TicketManager.getNotes().get(1).clear();
		tap(0);
		assertEquals("Type: Game bug", text(R.id.mobile_337_ticket_header_type));
		assertEquals("Status: Answered", text(R.id.mobile_337_ticket_header_status));
		TextView d = v(R.id.mobile_337_ticket_header_description);
		assertTrue(d.getText().toString().startsWith("Description: door shut"));
		// The view is measured at an exact 200 px width before each click; the first click
		// collapses the description to one line, the second expands it.
		d.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
		d.performClick();
		assertTrue(d.isSingleLine());
		d.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
		d.performClick();
		assertFalse(d.isSingleLine());
		ListView notes = v(R.id.mobilev2_337_ticket_info_listview);
		until(() -> notes.getCount() == 1);
		assertEquals(VISIBLE, v(R.id.mobilev2_337_ticket_rate_buttons).getVisibility());
		type(R.id.mobilev2_337_ticket_info_comment_input, "Thanks");
		click(R.id.mobilev2_337_ticket_info_comman_commit);
		until(() -> notes.getCount() == 2);
		// The comment is the second note of ticket 1, after the support reply, with user stored as
		// true.
		Map<String, String> n = srv.notes.get(1).get(1);
		assertEquals("Thanks true", n.get("body") + " " + n.get("user"));
	}

	String vis(int id) {
		return v(id).getVisibility() == VISIBLE ? "V" : "-";
	}

	@Test
	public void rateButtonsFollowStatus() throws Exception {
		// Creates tickets 1 to 4; then 2 is answered, 3 is answered and commented on, and 4 is
		// closed with rating 2.
		for (int i = 1; i < 5; i++) {
			srv.answer("create", "uid=p1&subject=s&description=d");
		}
		srv.answer("reply", "id=2&text=a");
		srv.answer("reply", "id=3&text=a");
		srv.answer("comment", "uid=p1&id=3&text=b");
		srv.answer("close", "uid=p1&id=4&rating=2");
		open(4);
		String got = "";
		for (int i = 0; i < 4; i++) {
			tap(i);
			// Appends V or - for rate buttons, rate notice and comment area, then a space for each
			// ticket.
			got += vis(R.id.mobilev2_337_ticket_rate_buttons) + vis(R.id.mobilev2_337_ticket_rate_notice) + vis(R.id.mobilev2_337_comment_content) + " ";
		}
		// Newest first: closed (5), commented by the player (2), answered (3), open (1).
		assertEquals("--- --V VVV --V ", got);
	}

	@Test
	public void ratesAndCloses() throws Exception {
		// Both tickets start answered, and tap(0) opens ticket 2, the newest.
		for (int i = 1; i < 3; i++) {
			srv.answer("create", "uid=p1&subject=s&description=d");
			srv.answer("reply", "id=" + i + "&text=a");
		}
		open(2);
		tap(0);
		TextView st = v(R.id.mobile_337_ticket_header_status);
		// Looked up while the detail dialog is still newest, before confirm dialogs open on top of
		// it.
		View rate = v(R.id.mobilev2_337_ticket_rate_buttons), com = v(R.id.mobilev2_337_comment_content), bad = v(R.id.mobile_337_ticket_rate_notgood);
		click(R.id.mobile_337_ticket_rate_awesome);
		assertEquals("Rate our help and close this ticket?", shadowOf(getLatestAlertDialog()).getMessage());
		button(BUTTON_NEGATIVE);
		assertEquals("3", srv.tickets.get(2).get("status"));
		bad.performClick();
		button(BUTTON_POSITIVE);
		until(() -> st.getText().toString().equals("Status: Closed"));
		// The not good choice closes ticket 2 with status 5 and rating 3, after cancelling had
		// left it at status 3.
		assertEquals("53", srv.tickets.get(2).get("status") + srv.tickets.get(2).get("rating"));
		assertEquals(GONE, rate.getVisibility());
		assertEquals(GONE, com.getVisibility());
		tap(1);
		// Ticket 1 is closed on the server just before the player rates it, so the rating ends in
		// a toast saying it is already closed.
		srv.answer("close", "uid=p1&id=1&rating=1");
		click(R.id.mobile_337_ticket_rate_justok);
		button(BUTTON_POSITIVE);
		until(() -> "ticket 1 is closed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backLeavesAndReleases() throws Exception {
		srv.answer("create", "uid=p1&subject=s&description=d");
		open(1);
		// Destroying the activity must empty TicketManager's static ticket and note caches.
		a(R.id.mobilev2_337_back).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertTrue(TicketManager.getTickets().isEmpty() && TicketManager.getNotes().isEmpty());
	}
}
