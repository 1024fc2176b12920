package com.calrolin.android.model;

/**
 * A message handed to a failure callback: what went wrong, as the player may read it.
 */
public class Msg {

	private String msg;

	public Msg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
