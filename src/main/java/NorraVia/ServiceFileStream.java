/*
 * Collects every written byte in memory and writes them out only on close. The target is a local
 * file, which can be appended to, or, with the remote constructor, an output opened through the
 * context's file.service FileService. Nothing reaches the target before close is called.
 */
package NorraVia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ServiceFileStream extends OutputStream {

	private ByteBuffer buffer = null;
	private int flags = 0;
	private String format = "";
	private String encoding = null;
	private boolean append = false;
	private String localName = null;
	/**
	 * Only the remote constructor clears this flag, and close uses it to pick the target.
	 */
	private boolean fileBased = true;
	private ServiceContext context = null;
	private String remotePath = null;

	public ServiceFileStream(String fileName, int flags, String format,
			String encoding, boolean append) {
		buffer = new ByteBuffer();
		this.flags = flags;
		this.encoding = encoding;
		this.append = append;
		this.localName = fileName;
		this.format = format;
	}

	public ServiceFileStream(String remotePath, ServiceContext context) {
		fileBased = false;
		buffer = new ByteBuffer();
		this.context = context;
		this.remotePath = remotePath;
	}
	
	public String getRemotePath() {
		return remotePath;
	}
	
	public String getLocalName() {
		return localName;
	}
	
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	
	public void setLocalName(String localName) {
		this.localName = localName;
	}

	@Override
	public void close() throws IOException {
		byte[] bytes = buffer.toByteArray();
		if (fileBased) {
			// With no local name, close discards the buffered bytes without writing anything.
			if (this.localName != null) {
				FileOutputStream output = new FileOutputStream(localName, append);
				output.write(bytes, 0, bytes.length);
				output.close();
			}
		} else {
			if (remotePath != null) {
				FileService service = (FileService) context
						.getService("file.service");
				try {
					// The remote output is closed in the finally block even if the write fails. A
					// ServiceException becomes an IOException that keeps its message.
					OutputStream output = service.openOutput(remotePath, "wf", true);
					try {
						output.write(bytes, 0, bytes.length);
					} finally {
						output.close();
					}
				} catch (ServiceException ex) {
					throw new IOException(ex.getMessage());
				}
			}
		}
	}

	@Override
	public void write(byte[] data) throws IOException {
		// write(byte[], int, int) is not overridden, so OutputStream's default passes each byte to
		// write(int), and all three forms fill the same buffer.
		buffer.writeBytes(data);
	}

	@Override
	public void write(int value) {
		buffer.writeByte(value);
	}
}
