/*
 * Turns the raw status number read by a channel into yes/no answers and a readable message.
 * updateStatus stores the number, and each check maps it to eChannelState by position in the enum.
 * description indexes a message array that has the same 22 entries in the same order, so the two
 * lists must stay aligned when a state is added. Numbers out of range become eUndefinedState in
 * the checks and a fixed fallback message in description.
 */
package com.ti.ctoolstrace.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/*
* This class will query the current CTools channel state.
* Methods will have a descriptive name and will return true/false
* accordingly
*/
public class CToolsTraceChannelStatus {
	
	CToolsTraceChannelStatus() {
		m_status = 0;
	}
	
	public synchronized boolean isEnabled() throws ScriptingException {
		
		eChannelState state = eChannelStateConvert(m_status);
		
		// Any state other than these four counts as enabled, including eReady and every stopped
		// state; out-of-range values map to eUndefinedState and so give false.
		if (state == eChannelState.eNone 
				|| state == eChannelState.eUnInitialized
				|| state == eChannelState.eChannelError
				|| state == eChannelState.eUndefinedState){
			return false;
		}else{
			return true;
		}		
	}
	
	public synchronized boolean isRecordingStopped() throws ScriptingException {
		
		eChannelState state = eChannelStateConvert(m_status);
		
		// Example: status 11 is eStoppedUserRequest, so this returns true; status 6, eRecording,
		// returns false. eStoppedPCContextChanged and eStoppedTraceJobModified are not in this
		// set.
		if (state == eChannelState.eStoppedFull 
				|| state == eChannelState.eStoppedTraceTrigger
				|| state == eChannelState.eStoppedTrigger
				|| state == eChannelState.eStoppedError
				|| state == eChannelState.eStoppedUserRequest){
			return true;
		}else{
			return false;
		}		
	}
	
	public synchronized boolean isRecording() throws ScriptingException {
		
		eChannelState state = eChannelStateConvert(m_status);
		
		if (state == eChannelState.eRecording){
			return true;
		}else{
			return false;
		}	
		
	}
	
	public synchronized boolean isDataAvailable() throws ScriptingException {
	
		eChannelState state = eChannelStateConvert(m_status);
		
		// Checks the same five states as isRecordingStopped, so both methods give the same answer
		// for every status.
		if (state == eChannelState.eStoppedFull 
				|| state == eChannelState.eStoppedTraceTrigger
				|| state == eChannelState.eStoppedTrigger
				|| state == eChannelState.eStoppedError
				|| state == eChannelState.eStoppedUserRequest){
			return true;
		}else{
			return false;
		}	
		
	}
	
	public synchronized boolean isChannelError() throws ScriptingException{
		
		eChannelState state = eChannelStateConvert(m_status);
	
		if (state == eChannelState.eChannelError){
			return true;
		}else{
			return false;
		}	
	
	}
	
	public synchronized String description() throws ScriptingException{
		
		String[] statusDescription = new String[] { "Receiver in unexpected state (eNone)",
				 "Receiver not initialized (eUnInitialized)",
				 "Receiver in unexpected state (eShowConfig)",
				 "Receiver in unexpected state (eInitializing)",
				 "Receiver in unexpected state (ePortSetup)",
				 "Receiver in unexpected state (eDeskewing)",
		         "Receiver recording trace data (eRecording)",
		         "Retrieving trace data (eReading)",
		         "Receiver stopped due to buffer full, Resume disabled (eStoppedFull)",
		         "Receiver stopped due to trigger (eStoppedTrigger)",
				 "Receiver stopped due to receiver error (eStoppedError)",
		         "Receiver stopped due to user request (eStoppedUserRequest)",
		         "Receiver in unexpected state (eReset)",
				 "Receiver in unexpected state (eRemoved)",
				 "Receiver in unexpected state (eUserCancelled)",
		         "Receiver detected a channel error (eChannelError)", 
		         "Receiver ready to collect (eReady)",
		         "Receiver stopped due to End All Trace (eStoppedTraceTrigger)",
		         "PC changed while not recording, Resume disabled (eStoppedPCContextChanged)",
		         "Trace Job modified, Resume disabled (eStoppedTraceJobModified)",
		         "Receiver in unexpected state (eCPUAdded)",
		         "Receiver in unexpected state (eUndefinedState)"
							   };
		
		// Example: 15 returns the channel-error message, while 22 or -1 fall outside the array and
		// return the fallback string instead of throwing.
		if (m_status >= 0 && m_status < statusDescription.length){
			return statusDescription[(int) m_status];
		}else{
			return "Status is not recongized";
		}
		
	}

	//
	// updateStatus : update the current status of the channel
	//
	protected synchronized void updateStatus(long status) throws ScriptingException{
		// Only stores the value; each query decodes it again, so no range check is needed here.
		m_status = status;
	}

	private long m_status;
	
	/**
	 * Declaration order sets the status number of each state, because the ordinal is used as the
	 * number; reordering changes how every status is read.
	 */
	private enum eChannelState{
		
		eNone               	    ,
		eUnInitialized       	    ,
		eShowConfig		            ,
		eInitializing      	        ,
		ePortSetup      	        ,
		eDeskewing  	 	        ,
		eRecording               	,
		eReading                   	,
		eStoppedFull               	,
		eStoppedTrigger	       	    ,
		eStoppedError              	,
		eStoppedUserRequest        	,
		eReset                     	,
		eRemoved                    ,
		eUserCancelled 	        	,
		eChannelError              	,
		eReady                      ,
		eStoppedTraceTrigger 	    ,
		eStoppedPCContextChanged    ,
		eStoppedTraceJobModified    ,
		eCPUAdded                   ,
		eUndefinedState
	}
	
	private static eChannelState eChannelStateConvert(long index){
		eChannelState  convertedState;
		try{
			// The long is narrowed to int first, so a value beyond int range is read from its low
			// 32 bits. A negative or too-large index throws and is caught below; for example, 30
			// becomes eUndefinedState.
			convertedState = eChannelState.values()[(int)index];
		}catch( ArrayIndexOutOfBoundsException e){
			convertedState = eChannelState.eUndefinedState;
		}
		
		return convertedState;
	}
		
}
