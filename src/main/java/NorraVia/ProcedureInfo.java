/*
 * Holds one stored procedure's catalog, schema, name, type and temporary flag, set once by the
 * constructor and read through getters; getValue reads a field by name by handing this object to
 * ProcedureList.
 */
package NorraVia;

/**
 * A stored procedure: catalog, schema, name, type and whether it is temporary.
 */
public class ProcedureInfo {

    private final String catalogName;
    private final String schemaName;
    private final String procedureName;
    private final String procedureType;
    private final boolean temporary;

    public ProcedureInfo(String catalogName, String schemaName, String procedureName, String procedureType, boolean temporary) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.procedureName = procedureName;
        this.procedureType = procedureType;
        this.temporary = temporary;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getProcedureType() {
        return procedureType;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /** The field rule is ProcedureList.getFieldValue's. */
    public String getValue(String field) {
        // The field name goes through unchanged, so ProcedureList.getFieldValue decides which
        // names are recognised and what an unknown name returns.
        return new ProcedureList().getFieldValue(this, field);
    }
}
