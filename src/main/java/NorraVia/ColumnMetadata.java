/*
 * Holds one result column's description in public final fields, set once in the constructor and
 * never changed, matching what java.sql.ResultSetMetaData reports for a column. The create factory
 * fills in defaults for a column known only by its table, names and value type, and takes the SQL
 * type code from the ValueType.
 */
package NorraVia;

/**
 * Describes a result column, in the terms of java.sql.ResultSetMetaData.
 */
public class ColumnMetadata {

    public final int index, type, precision, displaySize, scale, radix;

    public final String catalog, schema, table, baseTable, name, label, typeName, className;

    public final boolean autoIncrement, currency, signed, caseSensitive, nullable, writable, definitelyWritable;

    public final ValueType valueType;

    /**
     * Copies each argument into the field of the same name without checks, so null strings stay
     * null.
     */
    public ColumnMetadata(int index, String catalog, String schema, String table,
            String baseTable, String name, String label, int type,
            int precision, int displaySize, int scale, int radix,
            boolean autoIncrement, boolean currency, boolean signed, boolean caseSensitive, boolean nullable, boolean writable, boolean definitelyWritable,
            String typeName, String className, ValueType valueType) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.baseTable = baseTable;
        this.name = name;
        this.label = label;
        this.type = type;
        this.precision = precision;
        this.displaySize = displaySize;
        this.scale = scale;
        this.radix = radix;
        this.autoIncrement = autoIncrement;
        this.currency = currency;
        this.signed = signed;
        this.caseSensitive = caseSensitive;
        this.nullable = nullable;
        this.writable = writable;
        this.definitelyWritable = definitelyWritable;
        this.typeName = typeName;
        this.className = className;
        this.valueType = valueType;
    }

    /** Creates a read-only, nullable column of the given value type, without catalog or schema. */
    public static ColumnMetadata create(int index, String table, String baseTable, String name, String label, ValueType valueType) {
        // Catalog and schema become empty strings; precision, display size, scale and radix become
        // zero; typeName and className become null. Of the seven flags, only caseSensitive and
        // nullable are true.
        return new ColumnMetadata(index, "", "", table,
                baseTable, name, label, valueType.getSqlType(),
                0, 0, 0, 0,
                false, false, false, true, true, false, false,
                null, null, valueType);
    }
}
