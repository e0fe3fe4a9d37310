package NorraVia;

/**
 * Holds two objects and a mode number set by the subclass.
 */
public class TupleBase {

    private final Object first;
    private final Object second;
    private int mode;

    public TupleBase(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public int getMode() {
        return mode;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }
}
