package com.ti.ccstudio.scripting.environment;

/*
* Stand-in for the ScriptingException of TI Code Composer Studio's
* Debug Server Scripting (DSS), which no registry serves.
* Only what this library and its native code use.
*/
public class ScriptingException extends Exception {

	public ScriptingException(String sMessage) {
		super(sMessage);
	}
}
