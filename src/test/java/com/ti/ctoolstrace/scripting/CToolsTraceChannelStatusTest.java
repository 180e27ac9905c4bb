/*
 * Checks how a status object turns a numeric code into flags and a description, using a fresh
 * object for each code. Code 6 is recording without data. Codes 8 to 11 and 17 are stopped with
 * data available. Codes 0, 1, 15 and 99 are not enabled. Codes 20 and 21 give the unexpected-state
 * text.
 */
package com.ti.ctoolstrace.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CToolsTraceChannelStatusTest {

	/**
	 * A new object for each code keeps state from an earlier code from leaking into the checks.
	 */
	private CToolsTraceChannelStatus statusOf(long code) throws Exception {
		CToolsTraceChannelStatus status = new CToolsTraceChannelStatus();
		status.updateStatus(code);
		return status;
	}

	@Test
	public void recordingIsEnabledWithoutData() throws Exception {
		CToolsTraceChannelStatus status = statusOf(6);
		assertTrue(status.isEnabled());
		assertTrue(status.isRecording());
		assertFalse(status.isRecordingStopped());
		assertFalse(status.isDataAvailable());
		assertFalse(status.isChannelError());
		assertEquals("Receiver recording trace data (eRecording)", status.description());
	}

	@Test
	public void stoppedStatesHaveData() throws Exception {
		for (long code : new long[] { 8, 9, 10, 11, 17 }) {
			CToolsTraceChannelStatus status = statusOf(code);
			assertTrue(status.isEnabled());
			assertTrue(status.isRecordingStopped());
			assertTrue(status.isDataAvailable());
			assertFalse(status.isRecording());
		}
		assertEquals("Receiver stopped due to user request (eStoppedUserRequest)", statusOf(11).description());
		// Code 16 is not in the stopped list above, and it reports no data.
		assertFalse(statusOf(16).isDataAvailable());
	}

	@Test
	public void disabledStates() throws Exception {
		assertFalse(statusOf(0).isEnabled());
		assertFalse(statusOf(1).isEnabled());
		CToolsTraceChannelStatus error = statusOf(15);
		assertFalse(error.isEnabled());
		assertTrue(error.isChannelError());
		assertEquals("Receiver detected a channel error (eChannelError)", error.description());
		// Code 99 matches no known code, so every flag checked is false and the generic text is
		// returned.
		CToolsTraceChannelStatus unknown = statusOf(99);
		assertFalse(unknown.isEnabled());
		assertFalse(unknown.isRecordingStopped());
		assertFalse(unknown.isChannelError());
		assertEquals("Status is not recongized", unknown.description());
	}

	@Test
	public void descriptionsFollowTheLastStates() throws Exception {
		// Both codes share the same text, and only the name in parentheses differs.
		assertEquals("Receiver in unexpected state (eCPUAdded)", statusOf(20).description());
		assertEquals("Receiver in unexpected state (eUndefinedState)", statusOf(21).description());
	}
}
