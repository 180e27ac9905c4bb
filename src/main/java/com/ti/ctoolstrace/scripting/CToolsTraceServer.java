/*
 * Loads the native trace library and creates the native trace server, then hands out channel and
 * trigger objects for named receivers and triggers. initialize must succeed before any native
 * method here or in those classes can run.
 */
package com.ti.ctoolstrace.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

public class CToolsTraceServer {
	
	public synchronized boolean initialize() throws ScriptingException {
		try {
			
			String ccsv4ScriptingDir = System.getenv("CCS_V4_CTOOLSCRIPT_DIR");
			String loadLibrary;
			
			// The directory comes from the CCS_V4_CTOOLSCRIPT_DIR environment variable; if it is
			// unset, the path begins with "null" and loading fails.
			if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")){
				loadLibrary = ccsv4ScriptingDir + "\\emulation\\analysis\\bin\\CToolsTraceScripting.dll";
			}else{
				loadLibrary = ccsv4ScriptingDir + "/emulation/analysis/bin/libCToolsTraceScripting.so";
			}	
			System.out.println("load scripting library : " + loadLibrary + "\n");
			System.load(loadLibrary);
			createTraceServer();
		} catch(Exception | UnsatisfiedLinkError e){
			System.err.println("Unable to load XDS560 Trace library - ");
			return false;
		}
		
		return true;
	}	
	
	private synchronized native void createTraceServer() throws ScriptingException;
	
	public synchronized native void terminate() throws ScriptingException;
	
	public synchronized native String[] getAvaiableReceivers() throws ScriptingException;
	
	public synchronized CToolsTraceChannel createChannel(String sReceiverName) throws ScriptingException {
		
		return new CToolsTraceChannel(sReceiverName);
		
	}
	
	public synchronized CToolsTraceTrigger createTrigger(String sTriggerName) throws ScriptingException {
			
			return new CToolsTraceTrigger(sTriggerName);
			
	}

}
