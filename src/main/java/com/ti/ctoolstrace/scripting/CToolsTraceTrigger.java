/*
 * Binds a named trigger to a native interface index at construction and uses that index to import
 * trigger definitions from a file. If the lookup throws, the index is set to 0 and the error is
 * printed, so later imports run with index 0.
 */
package com.ti.ctoolstrace.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

public class CToolsTraceTrigger {

	/*
	Constructor - populate and class data members
	*/
	CToolsTraceTrigger(String sTriggerName) {
		try {
			m_cTriggerInterfaceIndex = getTriggerInterfaceJNI(sTriggerName);
		} catch (ScriptingException e) {
			m_cTriggerInterfaceIndex = 0;
			System.out.println(e.getMessage());
		}
	}
	
	/*
	Method to define import trigger
	*/
	public synchronized long importTrigger(String sTriggerFile) throws ScriptingException {
		
		// Returns the native call's long result unchanged, with no check on it here.
		return importTriggerJNI(m_cTriggerInterfaceIndex,sTriggerFile);
	}
	
	/*
	 * Native trigger interface calls.
	 */
	private synchronized native long   getTriggerInterfaceJNI(String sTriggerName) throws ScriptingException;
	private synchronized native long   importTriggerJNI(long cTriggerInterfaceIndex, String sTriggerFile) throws ScriptingException;
	/**
	 * Takes an eTriggerActionCommand value and a timestamp along with the interface index.
	 */
	private synchronized native void   actioinCommandJNI(long cTriggerInterfaceIndex, eTriggerActionCommand command, long timestamp) throws ScriptingException;
	
	/*
	 * Private members and definitions
	 */
	private long m_cTriggerInterfaceIndex;
	
	private enum eTriggerCommandType{
		eTraceAlways,
		eTraceStart,
		eTraceStop,
		eTraceInRange,
		eTraceExcludeInRange,
		eTraceVariable,
		eTraceEndAll
	}
	
	/**
	 * The command values accepted by actioinCommandJNI.
	 */
	private enum eTriggerActionCommand{
		eEnable,
		eDisable
	}
}
