package NorraVia;

/**
 * ValueSource is a common interface for sources that produce a value.
 */

public interface ValueSource {

	/**
	 * Returns the value of this source.
	 */
	public String getValue ();

	/**
	 * Applies this source to the given record.
	 *
	 * @param record Record to write data against
	 */
	public void apply (DataRecord record) throws Exception;
}
