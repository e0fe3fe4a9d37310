/*
 * Declares the calls a receiver of column values implements: setters for strings, boolean arrays
 * and bytes, keyed by column index and name or by name alone, plus append, replace and remove.
 */
package NorraVia;

/**
 * An interface for storing received values.
 *
 */
public interface ValueSink extends ValueReceiver {

    void setStringValue(String s, int columnIndex, String columnName);

    void setBooleanArrayValue(String contentFirstNonSpace, int columnIndex, boolean[] receivedvalues);

    void setBytesValue(String columnName, byte[] bits, boolean mode);

    void appendStringValue(String contentFirstNonSpace, int columnIndex, String s);

    void replaceStringValue(String s, int columnIndex, String columnName);

    void removeValue(String n);
}
