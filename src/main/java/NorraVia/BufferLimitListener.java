package NorraVia;

/**
 * A listener that aborts the reader once more than 4096 characters
 * have come out of the stream.
 */
class BufferLimitListener implements TextListener {

	private ResponseReader target;
	private boolean closed = false;
	private int remainingChars = 4096;

	BufferLimitListener(ResponseReader dest) {
		target = dest;
	}

	@Override
	public void onText(char [] buf, int offset, int length) throws Exception {

		if (closed)
			return;

		// This counts down by characters; once 4096 or more have arrived, every further call
		// aborts the reader again.
		remainingChars -= length;

		if (remainingChars <= 0) {
			target.abort();
		}
	}

	@Override
	public void onEnd() throws Exception { }

}
