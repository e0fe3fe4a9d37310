package NorraVia;

/**
 * Basic 2-tuple class.
 * Usage: new TwoObjectTuple(object1,object2).
 *
 */
public class TwoObjectTuple extends TupleBase {

    public TwoObjectTuple(Object first, Object second) {
        super(first, second);
        // setMode runs after super, so its value overrides any mode set during construction.
        setMode(1);
    }
}
