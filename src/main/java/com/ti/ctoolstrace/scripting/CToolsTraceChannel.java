/*
 * Wraps one named trace receiver as a channel whose operations all run in native code. The
 * constructor resolves the receiver name to a native object index once. Every public operation
 * then calls loadChannelCReference with that index before the native action, so the native side
 * acts on this channel. Status reads fill a single CToolsTraceChannelStatus object that the
 * channel owns.
 */
package com.ti.ctoolstrace.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/*
* Class to parse and Trace
*/
public class CToolsTraceChannel {
	
	/*
	initialize and setup trace channel
	*/
	CToolsTraceChannel(String sRecieverName){
		m_sReceiverName = sRecieverName;
        // get reciver index
        try {
        	// If the lookup throws, the index falls back to 0 and the error is only printed, so
        	// the object is still built and later calls run with index 0.
        	m_cObjectIndex = getTraceChannel(m_sReceiverName);
		} catch (ScriptingException e) {
			m_cObjectIndex = 0;
			System.out.println(e.getMessage());
		}
        // Created once here; getStatus updates and returns this same instance, so a reference a
        // caller kept earlier also shows later updates.
        m_receiverStatus = new CToolsTraceChannelStatus();
	}
	
	public synchronized void addTraceTargets(String[] sTraceSources) throws ScriptingException {
		// Load-then-act is the pattern of every operation; because these methods are synchronized,
		// another thread using this channel cannot run between the load and the action.
		loadChannelCReference(m_cObjectIndex);
		addTraceSources(sTraceSources);
	}

	public synchronized void setupTraceChannel(String sTraceSetupFilePath) throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		importProperties(sTraceSetupFilePath);
	}
	
	public synchronized void startTraceRecording() throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		startRecording();
	}
	
	public synchronized void stopTraceRecording() throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		stopRecording();
	}
	
	public synchronized CToolsTraceChannelStatus getStatus() throws ScriptingException {
		// Stays 0 if the native read throws; 0 maps to eNone, so the status then reports not
		// enabled and no data available.
		long status = 0;
		
		try {
			
			loadChannelCReference(m_cObjectIndex);
			status = getReceiverStatus();
			
		} catch (ScriptingException e) {
			System.out.println("getStatus error:"+e.getMessage());
		} catch (Exception e){
			System.out.println("Unknow getStatus error");
		}
		
		// Runs even after a failure, so the returned object then holds the fallback 0 rather than
		// the previous status.
		m_receiverStatus.updateStatus(status);
		
		return m_receiverStatus;
	}
	
	public synchronized void getBinaryTraceData(String sTraceOutputFilePath) throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		// Same native call as the text and decoded variants; here the system index is 0, the
		// format ID is empty and the binary flag is true.
		getTraceData(sTraceOutputFilePath,0,"",true);
	}
	
	public synchronized native String[] getColumnNames(boolean bExcludeSi) throws ScriptingException;
	
	public synchronized native void setTextOutputColumns(String[] sColumns) throws ScriptingException;
	
	public synchronized void getTextTraceData(String sTraceOutputFilePath) throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		// Differs from the binary form only in passing false for the binary flag.
		getTraceData(sTraceOutputFilePath,0,"",false);
	}
	
	public synchronized void getDecodedTraceData(String sTraceOutputFilePath, int nSystemIndex, String sSourceFormatID) throws ScriptingException {
		loadChannelCReference(m_cObjectIndex);
		getTraceData(sTraceOutputFilePath,nSystemIndex,sSourceFormatID,false);
	}
	
	/*
	private members
	*/
	private long m_cObjectIndex;
	private String m_sReceiverName;
	private boolean m_bInitialized;
	
	private CToolsTraceChannelStatus m_receiverStatus;
	
	private synchronized native long getTraceChannel(String sReceiverName) throws ScriptingException;
	
	// these are private native methods
	private synchronized native void loadChannelCReference(long cObjectIndex) throws ScriptingException;
    private synchronized native long getReceiverStatus() throws ScriptingException;
    private synchronized native void addTraceSources(String[] sTraceSources) throws ScriptingException;
    private synchronized native void importProperties(String sTraceSetupFile) throws ScriptingException;
    private synchronized native void getTraceData(String sTraceOutputFilePath, int nSystemIndex, String sSourceFormatID, boolean bBinaryTraceFile) throws ScriptingException;
    private synchronized native void startRecording() throws ScriptingException;
    private synchronized native void stopRecording() throws ScriptingException;
	
}
