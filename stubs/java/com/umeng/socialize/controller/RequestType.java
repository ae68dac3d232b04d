// Stand-in for the Umeng share SDK, for this project: the service kind the app asks for.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
