package com.calrolin.android.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calrolin.android.model.Msg;
import com.calrolin.android.model.TicketItem;
import com.calrolin.android.model.TicketNotes;
import com.calrolin.android.utils.Logger;
import com.calrolin.android.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The player's tickets and their notes, from the support server whose address is the manifest's
 * meta-data TICKET_SERVER. Each call sends a form over HTTP on its own thread, reads JSON back and
 * calls back on the main thread.
 */
public class TicketManager {

	private static final String[] TYPES = { SupportCore.payment, SupportCore.account, SupportCore.gamebug, SupportCore.suggestion, SupportCore.other };
	/** The player's email as the server has it; the form shows it. */
	public static String email;
	private static String server;
	private static ArrayList<TicketItem> loaded = new ArrayList<TicketItem>();
	private static ArrayList<TicketItem> tickets = new ArrayList<TicketItem>();
	private static HashMap<Integer, ArrayList<TicketNotes>> notes = new HashMap<Integer, ArrayList<TicketNotes>>();

	public interface NotesCallback {
		void onNotesLoaded(ArrayList<TicketNotes> list);
	}

	/** Reads the server's address and makes the player known to the server. */
	public static void initialize(Activity activity, final SupportCore.RequestCallback callback) {
		try {
			server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TICKET_SERVER");
		} catch (Exception e) {
			Logger.error("no TICKET_SERVER meta-data: " + e);
		}
		new Call("init", form(null, "email", SupportCore.email)) {
			@Override
			void answered(JSONObject json) {
				email = json.optString("email");
				callback.onSuccess();
			}

			@Override
			void failed(Msg msg) {
				callback.onFailure(msg);
			}
		}.start();
	}

	/** Drops the tickets loaded last. */
	public static void prepareRefresh() {
		loaded = new ArrayList<TicketItem>();
	}

	/** Loads the player's tickets with their notes. */
	public static void loadTickets(Context context, final SupportCore.RequestCallback callback) {
		new Call("tickets?" + form(null), null) {
			@Override
			void answered(JSONObject json) throws JSONException {
				ArrayList<TicketItem> list = new ArrayList<TicketItem>();
				JSONArray array = json.getJSONArray("tickets");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					String type = o.optString("type");
					for (String name : TYPES) {
						if (SupportCore.getTicketTypeName(name).equals(type)) {
							type = name;
						}
					}
					list.add(new TicketItem(o.getInt("id"), o.optString("subject"), o.optString("description"), type, o.optInt("status"), o.optString("time")));
					notes.put(o.getInt("id"), toNotes(o.getJSONArray("notes")));
				}
				loaded = list;
				callback.onSuccess();
			}

			@Override
			void failed(Msg msg) {
				callback.onFailure(msg);
			}
		}.start();
	}

	/** Makes the tickets loaded last the list shown, newest first. */
	public static void prepareTickets() {
		tickets = new ArrayList<TicketItem>(loaded);
		Collections.sort(tickets, new Comparator<TicketItem>() {
			@Override
			public int compare(TicketItem a, TicketItem b) {
				return b.getId() - a.getId();
			}
		});
	}

	public static ArrayList<TicketItem> getTickets() {
		return tickets;
	}

	/** Sends a new ticket with the player's game server and role; the callback gets its id. */
	public static void createTicket(HashMap<String, String> params, final SupportCore.CreateCallback callback) {
		new Call("create", form(params, "server", SupportCore.getServer_name(), "role", SupportCore.getRole_name())) {
			@Override
			void answered(JSONObject json) throws JSONException {
				callback.onCreated(json.getInt("id"));
			}

			@Override
			void failed(Msg msg) {
				callback.onFailure(msg);
			}
		}.start();
	}

	/** The name the player reads for a status (ticket_status_N), or the number if it has none. */
	public static String getStatus(int status, Context context) {
		return ResourceHelper.getStringId(context, "ticket_status_" + status) == 0 ? "" + status : ResourceHelper.getString(context, "ticket_status_" + status);
	}

	/** Notes by ticket id. */
	public static HashMap<Integer, ArrayList<TicketNotes>> getNotes() {
		return notes;
	}

	/** Loads a ticket's notes; on failure only the log tells. */
	public static void loadNotes(TicketItem item, final NotesCallback callback) {
		new Call("notes?" + form(null, "id", "" + item.getId()), null) {
			@Override
			void answered(JSONObject json) throws JSONException {
				callback.onNotesLoaded(toNotes(json.getJSONArray("notes")));
			}
		}.start();
	}

	public static void addComment(String id, String text, SupportCore.RequestCallback callback) {
		request("comment", form(null, "id", id, "text", text), callback);
	}

	/** A ticket may be rated when the support side wrote its last note. */
	public static boolean canRate(ArrayList<TicketNotes> notes) {
		return notes != null && !notes.isEmpty() && !notes.get(notes.size() - 1).isUser();
	}

	/** Closes a ticket with a rating: 1 awesome, 2 just ok, 3 not good. */
	public static void closeTicket(int id, int rating, SupportCore.RequestCallback callback) {
		request("close", form(null, "id", "" + id, "rating", "" + rating), callback);
	}

	public static void release() {
		email = null;
		loaded = new ArrayList<TicketItem>();
		tickets = new ArrayList<TicketItem>();
		notes = new HashMap<Integer, ArrayList<TicketNotes>>();
	}

	private static void request(String path, String form, final SupportCore.RequestCallback callback) {
		new Call(path, form) {
			@Override
			void answered(JSONObject json) {
				callback.onSuccess();
			}

			@Override
			void failed(Msg msg) {
				callback.onFailure(msg);
			}
		}.start();
	}

	private static ArrayList<TicketNotes> toNotes(JSONArray array) throws JSONException {
		ArrayList<TicketNotes> list = new ArrayList<TicketNotes>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			TicketNotes note = new TicketNotes();
			note.setBody(o.optString("body"));
			note.setUser(o.optBoolean("user"));
			note.setTime(o.optString("time"));
			list.add(note);
		}
		return list;
	}

	/** The player's id, then the pairs and the params, as a form. */
	private static String form(Map<String, String> params, String... pairs) {
		StringBuilder form = new StringBuilder("uid=").append(encode(SupportCore.uid));
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
		}
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				form.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return form.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One call to the server: a GET when form is null, else a POST of the form. */
	private abstract static class Call extends Thread {

		private String path;
		private String form;

		Call(String path, String form) {
			this.path = path;
			this.form = form;
		}

		abstract void answered(JSONObject json) throws JSONException;

		void failed(Msg msg) {
		}

		@Override
		public void run() {
			JSONObject json = null;
			String error;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if (form != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
				json = new JSONObject(body.toString("UTF-8"));
				error = json.optString("error", null);
			} catch (Exception e) {
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			final JSONObject answer = json;
			final String failure = error;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (failure == null) {
							answered(answer);
							return;
						}
						Logger.error(path + ": " + failure);
						failed(new Msg(failure));
					} catch (JSONException e) {
						Logger.error(path + ": " + e);
						failed(new Msg(e.getMessage()));
					}
				}
			});
		}
	}
}
