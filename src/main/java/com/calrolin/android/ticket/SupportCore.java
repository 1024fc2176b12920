package com.calrolin.android.ticket;

import com.calrolin.android.model.Msg;

import java.util.Locale;

/**
 * What the support screen knows of the game: the ticket types and the player, whom the game gives
 * with setUser before it opens the screen.
 */
public class SupportCore {

	/** The ticket types, as the player reads them. */
	public static final String payment = "Payment";
	public static final String account = "Account";
	public static final String gamebug = "Game bug";
	public static final String suggestion = "Suggestion";
	public static final String other = "Other";

	static String uid;
	static String email;
	private static String server_name;
	private static String role_name;

	/** The player's id, game server, role and email. */
	public static void setUser(String uid, String server, String role, String email) {
		SupportCore.uid = uid;
		SupportCore.server_name = server;
		SupportCore.role_name = role;
		SupportCore.email = email;
	}

	/** The name the server keeps for a type: payment, account, gamebug, suggestion or other. */
	public static String getTicketTypeName(String key) {
		return key.toLowerCase(Locale.US).replace(" ", "");
	}

	public static String getServer_name() {
		return server_name;
	}

	public static String getRole_name() {
		return role_name;
	}

	public interface RequestCallback {
		void onSuccess();

		void onFailure(Msg msg);
	}

	public interface CreateCallback {
		void onCreated(int id);

		void onFailure(Msg msg);
	}
}
