package NorraVia;

/**
 * Callback that is asked to fill a given <code>boolean[]</code> array.
 *
 */
public interface BooleanArrayCallback extends Callback {

    /**
     * start and count select the range of arr to be filled.
     */
    void fillFlags(int start, int count, boolean[] arr);

}
