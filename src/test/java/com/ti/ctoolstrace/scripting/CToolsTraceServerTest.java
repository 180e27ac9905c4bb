/*
 * Drives the server, its channels and its triggers end to end. Each test gets a newly initialized
 * server and an empty setup file in a temporary folder, and the server is terminated afterwards.
 * The tests cover the receiver list and use after terminate, a full capture with binary, text and
 * decoded export, separate status for each channel, trigger import return codes, and calls that
 * must raise ScriptingException.
 */
package com.ti.ctoolstrace.scripting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/*
* The server, channel and trigger jobs, run against the native stand-in.
*/
public class CToolsTraceServerTest {

	/**
	 * The rule deletes the setup file and every export file after each test.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private CToolsTraceServer m_server = new CToolsTraceServer();
	private File m_setupFile;

	@Before
	public void initialize() throws Exception {
		// Every test depends on initialize succeeding, and the setup file is created empty.
		assertTrue(m_server.initialize());
		m_setupFile = m_folder.newFile("setup.xml");
	}

	@After
	public void terminate() throws Exception {
		// receiversAndTerminate has already terminated the server, so there this is a second
		// terminate.
		m_server.terminate();
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void receiversAndTerminate() throws Exception {
		assertArrayEquals(new String[] { "XDS560 Trace", "ETB" }, m_server.getAvaiableReceivers());
		m_server.terminate();
		// After terminate, the receiver query throws, yet createChannel still returns a channel,
		// and only its setup fails.
		assertThrows(ScriptingException.class, () -> m_server.getAvaiableReceivers());
		CToolsTraceChannel channel = m_server.createChannel("ETB");
		assertThrows(ScriptingException.class, () -> channel.setupTraceChannel(m_setupFile.getPath()));
	}

	@Test
	public void captureAndExport() throws Exception {
		CToolsTraceChannel channel = m_server.createChannel("XDS560 Trace");
		channel.setupTraceChannel(m_setupFile.getPath());
		channel.addTraceTargets(new String[] { "CPU0", "CPU1" });
		channel.startTraceRecording();
		assertTrue(channel.getStatus().isRecording());
		channel.stopTraceRecording();
		assertTrue(channel.getStatus().isDataAvailable());

		File binary = m_folder.newFile();
		channel.getBinaryTraceData(binary.getPath());
		// The file is read in native byte order. Of its 16 bytes, the ints at offsets 8 and 12
		// must both be 1.
		ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(binary.toPath())).order(ByteOrder.nativeOrder());
		assertEquals(16, records.remaining());
		assertEquals(1, records.getInt(8));
		assertEquals(1, records.getInt(12));

		File text = m_folder.newFile();
		channel.getTextTraceData(text.getPath());
		// A header row is followed by one row for each added source, in order, with SI values 0
		// and 1.
		assertEquals("SI,Trace Source,Cycle\n0,CPU0,0\n1,CPU1,1\n", read(text));

		// Passing true leaves SI out of the names, and passing false returns all three.
		assertArrayEquals(new String[] { "Trace Source", "Cycle" }, channel.getColumnNames(true));
		assertEquals(3, channel.getColumnNames(false).length);
		channel.setTextOutputColumns(new String[] { "Cycle", "Trace Source" });
		File decoded = m_folder.newFile();
		// Index 1 with the reordered columns yields the format line, the new header and only the
		// CPU1 record.
		channel.getDecodedTraceData(decoded.getPath(), 1, "FMT7");
		assertEquals("FMT7\nCycle,Trace Source\n1,CPU1\n", read(decoded));
	}

	@Test
	public void eachChannelHasItsOwnStatus() throws Exception {
		CToolsTraceChannel first = m_server.createChannel("XDS560 Trace");
		CToolsTraceChannel second = m_server.createChannel("ETB");
		first.setupTraceChannel(m_setupFile.getPath());
		second.setupTraceChannel(m_setupFile.getPath());
		// The second channel starts first and is never stopped, so stopping the first must not
		// affect it.
		second.startTraceRecording();
		first.startTraceRecording();
		first.stopTraceRecording();
		assertTrue(second.getStatus().isRecording());
		assertTrue(first.getStatus().isRecordingStopped());
	}

	@Test
	public void triggerImport() throws Exception {
		CToolsTraceTrigger trigger = m_server.createTrigger("start");
		assertEquals(0, trigger.importTrigger(m_setupFile.getPath()));
		// Import reports a missing file as return code 1 rather than throwing.
		assertEquals(1, trigger.importTrigger(new File(m_folder.getRoot(), "missing").getPath()));
	}

	@Test
	public void errorPaths() throws Exception {
		// A receiver that is not listed still gets a channel object, and setup is the call that
		// throws.
		CToolsTraceChannel unknown = m_server.createChannel("XDS100");
		assertThrows(ScriptingException.class, () -> unknown.setupTraceChannel(m_setupFile.getPath()));

		CToolsTraceChannel channel = m_server.createChannel("ETB");
		assertThrows(ScriptingException.class, () -> channel.setupTraceChannel(m_setupFile.getPath() + ".missing"));
		// Setting the PC column on a channel that is not yet set up throws.
		assertThrows(ScriptingException.class, () -> channel.setTextOutputColumns(new String[] { "PC" }));
		channel.setupTraceChannel(m_setupFile.getPath());
		channel.addTraceTargets(new String[] { "CPU0" });
		channel.startTraceRecording();
		// Text export throws while recording has been started but not stopped.
		assertThrows(ScriptingException.class, () -> channel.getTextTraceData(m_folder.newFile().getPath()));
	}
}
