/*
 * Extends Listener with a statusChanged callback that takes an int status and an array of string
 * values.
 */
package NorraVia;

public interface StatusListener extends Listener {
	public void statusChanged(int status, String[] values);
}
