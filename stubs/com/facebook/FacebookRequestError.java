// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK can't be had here.
package com.facebook;

/** The stand-in's Graph server refused a request. */
public class FacebookRequestError {
	FacebookRequestError() {
	}
}
