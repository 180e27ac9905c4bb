/*
 * Runs one capture from the command line: initialize the server, open a channel on the named
 * receiver, set it up, add sources, then start and stop recording with the status printed each
 * time, export text data and terminate.
 */
import java.util.Arrays;

import com.ti.ctoolstrace.scripting.CToolsTraceChannel;
import com.ti.ctoolstrace.scripting.CToolsTraceServer;

/*
* A DSS script's part of a trace capture:
* TraceCapture RECEIVER SETUP_FILE OUTPUT_FILE SOURCE...
*/
public class TraceCapture {

	public static void main(String[] args) throws Exception {
		CToolsTraceServer server = new CToolsTraceServer();
		if (!server.initialize()) {
			// When the server fails to initialize, nothing is created or printed.
			return;
		}
		System.out.println("Receivers: " + String.join(", ", server.getAvaiableReceivers()));
		CToolsTraceChannel channel = server.createChannel(args[0]);
		channel.setupTraceChannel(args[1]);
		// Sources are the arguments from index 3 on, so three arguments give an empty list.
		channel.addTraceTargets(Arrays.copyOfRange(args, 3, args.length));
		channel.startTraceRecording();
		System.out.println(channel.getStatus().description());
		channel.stopTraceRecording();
		System.out.println(channel.getStatus().description());
		channel.getTextTraceData(args[2]);
		server.terminate();
	}
}
