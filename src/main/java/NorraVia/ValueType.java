package NorraVia;

/**
 * The type of a column's values.
 */
public interface ValueType {

    /** Returns the java.sql.Types code of the values. */
    int getSqlType();
}
