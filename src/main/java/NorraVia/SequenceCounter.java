/*
 * Holds a single static int counter that starts at zero and is shared across the package.
 */
package NorraVia;

public class SequenceCounter implements Counted {
	static int count = 0;
}
