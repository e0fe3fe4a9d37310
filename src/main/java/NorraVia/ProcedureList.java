package NorraVia;

/**
 * ProcedureList - Collection of stored procedures.
 * Manages ProcedureInfo objects representing stored procedures.
 * Supports access by catalog, schema, and procedure name.
 *
 * @see ProcedureInfo
 * @see NamedObjectList
 */
public class ProcedureList extends NamedObjectList {

    /**
     * Creates a new ProcedureList with the given procedures.
     *
     * @param procedures the procedures list
     */
    public ProcedureList(ProcedureInfo[] procedures) {
        super(procedures);
    }

    /**
     * Creates an empty ProcedureList.
     */
    public ProcedureList() {
        super(new ProcedureInfo[0]);
    }

    /**
     * Gets the catalog name of the procedure at the specified index.
     *
     * @param index the procedure index
     * @return the catalog name
     */
    public String getCatalogName(int index) throws DriverException {
        return ((ProcedureInfo) getElement(index)).getCatalogName();
    }

    /**
     * Gets the schema name of the procedure at the specified index.
     *
     * @param index the procedure index
     * @return the schema name
     */
    public String getSchemaName(int index) throws DriverException {
        return ((ProcedureInfo) getElement(index)).getSchemaName();
    }

    /**
     * Gets the procedure name at the specified index.
     *
     * @param index the procedure index
     * @return the procedure name
     */
    public String getProcedureName(int index) throws DriverException {
        return ((ProcedureInfo) getElement(index)).getProcedureName();
    }

    /**
     * Gets all procedures as an array.
     *
     * @return the procedures array
     */
    public ProcedureInfo[] getAllProcedures() {
        // Returns a new array, so changing the array does not change the list.
        return (ProcedureInfo[]) elements.toArray(new ProcedureInfo[elements.size()]);
    }

    /**
     * Gets the column value for the procedure at the specified index.
     *
     * @param index the procedure index
     * @param field the column field name
     * @return the column value
     */
    @Override
    public String getColumnValue(int index, String field) throws DriverException {
        return ((ProcedureInfo) getElement(index)).getValue(field);
    }

    /**
     * Gets the column value by procedure name.
     *
     * @param name the procedure name
     * @param field the column field name
     * @return the column value
     */
    @Override
    public String getColumnValueByName(String name, String field) throws DriverException {
        ProcedureInfo procedure = (ProcedureInfo) getElementByName(name);
        return procedure.getValue(field);
    }

    /**
     * Field names match case-insensitively. An unknown field falls back to the procedure name
     * instead of failing.
     */
    protected String getFieldValue(ProcedureInfo procedure, String field) {
        if (TextUtil.equalsIgnoreCase("CatalogName", field))
            return procedure.getCatalogName();

        if (TextUtil.equalsIgnoreCase("SchemaName", field))
            return procedure.getSchemaName();

        if (TextUtil.equalsIgnoreCase("ProcedureName", field))
            return procedure.getProcedureName();

        if (TextUtil.equalsIgnoreCase("ProcedureType", field))
            return procedure.getProcedureType();


        return procedure.getProcedureName();
    }

    /**
     * Null sorts first and two nulls are equal. Otherwise the order is catalog, then schema, then
     * procedure name, and each later name is compared only when the earlier ones tie.
     */
    public int compareProcedures(ProcedureInfo procedure1, ProcedureInfo procedure2) {
        if (procedure1 == null) {
            return (procedure2 == null) ? 0 : -1;
        }

        if (procedure2 == null)
            return 1;

        int comp = this.compareNames(procedure1.getCatalogName(), procedure2.getCatalogName());

        if (comp != 0)
            return comp;

        comp = this.compareNames(procedure1.getSchemaName(), procedure2.getSchemaName());
        if (comp != 0) {
            return comp;
        }

        return  this.compareNames(procedure1.getProcedureName(), procedure2.getProcedureName());
    }

    @Override
    protected String getElementValue(Object procedure, String field){
        return getFieldValue((ProcedureInfo) procedure, field);
    }


    /**
     * The procedure name is also the element key, since getElementKey returns this value.
     */
    protected String getDefaultValue(ProcedureInfo procedure) {
        return procedure.getProcedureName();
    }

    @Override
    protected void throwInvalidIndex(int index) throws DriverException {
        // The index is passed in as {0} of the message.
        throw ExceptionFactory.create(Subsystem.CORE,
                "Invalid procedure index [{0}].", Integer.valueOf(index));
    }


    @Override
    protected void throwInvalidName(String name) throws DriverException {
        throw ExceptionFactory.create(Subsystem.CORE,
                "Invalid procedure name '{0}'", name);
    }


    /**
     * Filter type 1001 is decided here alone. It ignores both patterns and shows every
     * non-temporary procedure. All other filter types go to the base class.
     */
    protected boolean isVisibleProcedure(ProcedureInfo p, int filtertype, String pattern, String pattern2) {
        // filter type 1001 hides temporary procedures
        if (filtertype == 1001) {
            return !p.isTemporary();
        }
        return super.isVisibleElement(p, filtertype, pattern, pattern2);
    }


    @Override
    protected boolean isVisibleElement(Object element, int filtertype, String pattern, String pattern2) {
        return this.isVisibleProcedure((ProcedureInfo) element, filtertype, pattern, pattern2);
    }


    @Override
    protected String getElementKey(Object element) {
        return getDefaultValue((ProcedureInfo) element);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareProcedures((ProcedureInfo) o1, (ProcedureInfo) o2);
    }
}
