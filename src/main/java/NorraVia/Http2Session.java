package NorraVia;

import java.util.Vector;

/**
 * This class maintains a HTTP/2 connection.
 */

class Http2Session {

	/**
	 * The network connection we are trying to manage.
	 */

	private Asn1Writer connection = null;

	/**
	 * The settings sent from the client to the server.
	 */

	private Http2Settings localSettings = new Http2Settings();

	/**
	 * The settings that the server reports back to us.
	 */

	private Http2Settings remoteSettings = new Http2Settings();

	/**
	 * The currently active stream.
	 */

	private Http2Stream currentStream = null;

	/**
	 * Set to true when the preface has been sent.
	 */
	private boolean prefaceSent = false;

	/**
	 * The next stream ID we will allocate. Client streams use the
	 * odd values.
	 */
	private int nextStreamId = 1;

	/*
	* Contains all our settings defaults.
	*/

	private int headerTableSize = 4096;
	private int pushEnabled = 0;
	private int maxStreams = 100;
	private int sessionWindow = 2097152;
	private int streamWindow = 65535;
	private int frameSize = 16384;
	private int maxHeaderListSize = 32768;

	/**
	 * Session send window in bytes.
	 */
	public int sendWindow = 65535;

	/**
	 * Session receive window in bytes.
	 */
	public int receiveWindow = 65535;

	/**
	 * Contains the name of the session.
	 */
	private String label = "";

	/**
	 * Timeout in seconds; 0 or less disables the timeout.
	 */
	private int timeoutSeconds = 0;

	/**
	 * Time in milliseconds after which the current stream times out.
	 */

	private long deadline = 0;

	public Http2Settings getLocalSettings() { return this.localSettings;
	}

	public Http2Settings getRemoteSettings() { return this.remoteSettings;
	}

	public Http2Stream getCurrentStream() { return this.currentStream;
	}

	public int getMaxStreamId() { return connection.getMaxStreamId();
	}

	public int getHeaderTableSize() { return headerTableSize;
	}

	public int getPushEnabled() { return pushEnabled;
	}

	public int getSessionWindow() { return sessionWindow;
	}

	public int getStreamWindow() { return streamWindow;
	}

	public int getFrameSize() { return frameSize;
	}

	public String getLabel() { return label;
	}

	public int getTimeoutSeconds() { return this.timeoutSeconds;
	}

	public void setHeaderTableSize(int value) { headerTableSize = value;
	}

	public void setPushEnabled(int value) { pushEnabled = value;
	}

	public void setMaxStreams(int value) { maxStreams = value;
	}

	public void setSessionWindow(int value) { sessionWindow = value;
	}

	public void setStreamWindow(int value) { streamWindow = value;
	}

	public void setFrameSize(int value) { frameSize = value;
	}

	public void setMaxHeaderListSize(int value) { maxHeaderListSize = value;
	}

	public void setLabel(String l) { label = l;
	}

	public void setTimeoutSeconds(int t) { timeoutSeconds = t; }

	public boolean isPrefaceSent() { return this.prefaceSent;
	}

	/**
	 * Creates a new HTTP/2 session on the given connection.
	 */

	Http2Session (Asn1Writer c) {
		connection = c;
		reset();

	}

	/**
	 * Releases the connection.
	 */

	public void detach () {
		// After this, no method that uses the connection may be called.
		connection = null;
	}

	/**
	 * Resets the session state and most settings to their defaults.
	 */
	public void reset() {

		currentStream = null;
		localSettings.clear();
		remoteSettings.clear();

		// reset leaves sessionWindow, frameSize, the label and the timeout as they are.
		headerTableSize = 4096;
		pushEnabled = 0;
		maxStreams = 100;
		streamWindow = 65535;
		maxHeaderListSize = 32768;

		prefaceSent = false;
		nextStreamId = 1;
		// Both windows go back to the 65535 default, and the next preface adds sessionWindow to
		// receiveWindow again.
		sendWindow = 65535;
		receiveWindow = 65535;

	}

	/**
	 * sendPreface writes the connection preface, a settings frame
	 * and a WindowUpdate frame.
	 */

	public void sendPreface () {

		// The preface must be the first bytes on the connection, ahead of the SETTINGS frame.
		connection.writeString("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");

		SettingsFrame sf = new SettingsFrame();
		sf.setMaxConcurrentStreams(maxStreams);
		// sessionWindow is also offered as the initial window of each stream.
		sf.setInitialWindowSize(sessionWindow);
		sendBytes(sf.toBytes());
		logEvent("Send HTTP/2 Frame type is SettingsFrame(" + sf.describe() + ").", "HTTP2");

		// And then write the window update for flow control.

		WindowUpdateFrame wuframe = new WindowUpdateFrame();
		// The window update grants the peer credit beyond the default; with the defaults,
		// receiveWindow becomes 65535 + 2097152 = 2162687.
		wuframe.setIncrement(sessionWindow);
		sendBytes(wuframe.toBytes());
		logEvent("Send HTTP/2 Frame type is WindowUpdateFrame(" + wuframe.describe() + ").", "HTTP2");

		receiveWindow += sessionWindow;
		prefaceSent = true;

	}

	/**
	 * Opens a new stream and sends the headers on it.
	 *
	 * @param headers
	 * @param eos
	 */

	public void sendHeaders (Vector headers, boolean eos) {

		// Each HTTP/2 stream gets an increasing stream ID.

		currentStream = new Http2Stream(this);
		currentStream.setStreamId(nextStreamId);
		currentStream.sendHeaders(headers, eos);
		// Client stream IDs stay odd: 1, 3, 5 and so on.
		nextStreamId += 2;

	}

	/**
	 * sendData passes data to the current stream.
	 *
	 * @param buffer
	 * @param offset
	 * @param length
	 * @param eos
	 */

	public void sendData (byte[] buffer, int offset, int length, boolean eos) {

		// sendHeaders must have opened a stream first; data is dropped when the stream has no
		// output.
		if (currentStream.getOutput() != null)
			currentStream.sendData(buffer, offset, length, eos);

	}

	/**
	 * checkTimeout times out the current stream once the deadline
	 * has passed, if a timeout is set.
	 */
	public void checkTimeout () {

		if (timeoutSeconds <= 0 || currentStream == null)
			return;

		// Every send and receive pushes the deadline forward, so this measures idle time. Before
		// any traffic the deadline is 0, and the stream is cancelled at once.
		if (System.currentTimeMillis() > deadline)
			currentStream.cancel();

	}

	/**
	 * Flushes the current stream.
	 */
	public void flush () {

		if (currentStream.getOutput() != null)
			currentStream.flush();

	}

	/**
	 * Restarts the HTTP/2 connection; after this we are
	 * ready to initiate another set of transactions.
	 */
	public void restart () {
		this.reset();
	}

	/**
	 * Requests that the connection get flushed.
	 */

	public void flushWrites () {
		connection.flush();
	}

	/**
	 * receiveData passes received data to the current stream and
	 * extends the deadline.
	 *
	 * @param data
	 * @param offset
	 * @param eos
	 */

	public void receiveData (byte[] data, int offset, boolean eos) {

		if (timeoutSeconds > 0)
			this.deadline = System.currentTimeMillis() + (timeoutSeconds*1000);

		// Data that arrives with no open stream, or no output, is dropped.
		if (currentStream != null && currentStream.getOutput() != null)
			currentStream.receiveData(data, offset, eos);

	}

	/**
	 * Writes a bundle of data to the connection.
	 *
	 * @param bytes bytes to send to the remote end of the connection.
	 */
	public void sendBytes (byte[] bytes) {

		if (timeoutSeconds > 0)
			this.deadline = System.currentTimeMillis() + (timeoutSeconds*1000);

		// Whole frames are written with frame type 1.
		writeRaw(bytes, 0, bytes.length, 1);

	}

	/**
	 * Writes raw bytes to the connection.
	 *
	 * @param bytes
	 * @param offset
	 * @param length
	 * @param frametype
	 */
	public void writeRaw(byte[] bytes, int offset, int length, int frametype) {

		if (timeoutSeconds > 0) {
			this.deadline = System.currentTimeMillis() + (timeoutSeconds * 1000);
		}

		connection.write(bytes, offset, length, frametype);

	}

	/**
	 * Passes an option up to the connection.
	 * @param option
	 * @param value
	 */
	public void setOption(int option, Object value) {
		connection.setOption(option, value);
	}

	/**
	 * Adds a header on the connection.
	 *
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) {
		connection.addHeader(name, value);
	}

	/**
	 * Passes this one up to the connection for logging.
	 * @param s
	 * @param sourceId
	 */
	public void logEvent(String s, String sourceId) {
		connection.log(s, sourceId);
	}

}
