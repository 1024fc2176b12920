// Stand-in for the Facebook Android SDK 3's HttpMethod: how a Graph API request is sent.
package com.facebook;

public enum HttpMethod {
	GET
}
