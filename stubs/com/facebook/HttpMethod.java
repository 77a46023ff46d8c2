// Stand-in for the Facebook SDK 3.x enum of that name (see README): the SDK can't be had here.
package com.facebook;

public enum HttpMethod {
	GET
}
