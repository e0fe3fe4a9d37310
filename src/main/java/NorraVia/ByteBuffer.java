/*
 * Collects bytes in memory through a ByteArrayOutputStream; toByteArray returns a copy of
 * everything written so far.
 */
package NorraVia;

import java.io.ByteArrayOutputStream;

/**
 * A growing buffer of bytes.
 */
public class ByteBuffer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void writeBytes(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public void writeByte(int value) {
        // Only the low eight bits are kept, so 0x1FF stores 0xFF.
        bytes.write(value);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
