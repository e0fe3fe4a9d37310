/*
 * Declares one operation that receives length bytes of buf starting at off.
 */
package NorraVia;

public interface ByteWriter {
  void write(byte[] buf, int off, int length) throws Exception;
}
