package NorraVia;

import java.sql.Types;
import java.util.List;

/**
 * SubQueryOperator
 *
 * This is an abstract class as base for a (correlated or scalar) sub-query operator.
 *
 */
public abstract class SubQueryOperator extends AbstractOperator {

    private Session session;

    private ExecutionContext context;

    private QueryPlan queryPlan;

    private Operand cachedResult;

    private boolean correlated;

    private QueryDescription subQueryDescription;

    private String queryText;

    private boolean reuseResult;

    abstract protected Cursor openCursor(Session session, String queryText, OperatorNode parent, boolean correlated, QueryPlan plan, ExecutionContext context) throws Exception;

    abstract protected boolean isSupported(ResultCursor result) throws Exception;

    abstract protected Operand createResult(ResultCursor result) throws Exception;

    /**
     * Initializes the sub-query operator.
     * Uses the nearest enclosing query plan of the given plan, if any.
     *
     * @param session internal session
     * @param queryText the query text
     * @param parent the parent node
     * @param correlated true if the sub-query is correlated
     * @param reuse true if a previous result may be reused
     * @param plan the query plan
     * @param context the execution context
     */
    SubQueryOperator(Session session, String queryText, OperatorNode parent, boolean correlated, boolean reuse, QueryPlan plan, ExecutionContext context) {
        super(session, parent, queryText, queryText);
        this.session = session;
        // Walks up from the plan's owner to the nearest QueryPlan. That ancestor prepares and
        // executes the sub-query; when there is none, the given plan is used.
        PlanNode owner = plan.getOwner();
        try {
            for (; owner != null && !(owner instanceof QueryPlan); owner = owner.getParent()) {
            }
        } catch (Exception e) {
            // no worries
        }

        this.queryPlan = owner == null ? plan : (QueryPlan) owner;
        this.context = context;
        this.queryText = queryText;
        reuseResult = reuse;
        this.correlated = correlated;
    }


    private ColumnMetadata createEmptyResult(final int index, final int type) {

        return new ColumnMetadata(index, "", "", getSourceName(),
                getSourceName(), queryText, queryText, type,
                0, 2000, 0, 0,
                false, false, false, true, true, false, false,
                null,  null,  null);

    }

    protected ColumnMetadata createResultFor(final int index, ValueType valueType) {

        return ColumnMetadata.create(index, getSourceName(), getSourceName(), queryText, queryText, valueType);

    }

    protected ColumnMetadata createSizedResult(final int index, final int operationId) throws Exception {
        return createEmptyResult(index, Types.VARCHAR);
    }

    protected PreparedQuery executeSubQuery(QueryText query, BindVariables vars) throws Exception {
        return queryPlan.prepare(context.getSessionContext(), new QuerySource(query), null, vars);
    }


    /**
     * Checks whether the sub-query result of an earlier get call must be recomputed.
     * This should be simply overwritten to check if a previous result can be
     * reused depending on the recompute flag.
     *
     * @param byTuple true if recomputing is necessary as it is a slow/direct
     * @return true if the result must be recomputed
     */
    protected boolean shouldRecompute(boolean byTuple) {
        // By default nothing forces recomputation. A cached result is reused until reset or
        // fetchResult clears it.
        return false;
    }


    protected ResultCursor executeSubQueryPlan(
            boolean forceRecompute, int opid) throws Exception {

        // build the sub query and its query operation
        PreparedQuery subQuery = this.buildSubQuery();
        // The description is stored before execution so the error below can print it.
        this.subQueryDescription = subQuery.getStatement().getDefinition().getDescription();

        Log.of(this.context.getSessionContext()).write("Preparing to execute correlated or scalar sub-query:\n\t" + this.subQueryDescription, LogLevel.INFO);

        ResultCursor subQueryResult = queryPlan.execute(subQuery, opid, false);

        if (!isValidResult(subQueryResult)) {
            subQueryResult.close();
            throw SqlExceptions.createException(new ErrorInfo(
                    "Unsupported or wrong sub-query: " + QueryPrinter.getInstance().print(subQueryDescription)));
        }
        return subQueryResult;
    }


    protected ExecutionContext getContext() {
        return context;
    }

    /**
     * Returns the sub-query result, reusing the cached one unless it must be recomputed.
     *
     * @param byTuple true if computing tuple-by-tuple
     * @return the sub-query result
     * @throws Exception
     */
    protected Operand getResult(boolean byTuple) throws Exception {

        if (null != cachedResult && !shouldRecompute(byTuple)) {
            return cachedResult;
        }

        // Cleared first so that a failed execution leaves no stale result behind.
        cachedResult = null;
        ResultCursor result = null;

        try {
            result = executeSubQueryPlan(byTuple, context.getOperationId());

            cachedResult = toResult(result);

            return cachedResult;

        } finally {
            // always close underlying result sets on non-persistent results
            if (result != null && !isPersistent()) {
                result.close();
            }

        }

    }

    public boolean isPersistent() {
        return false;
    }

    @Override
    public int getResultCount() {
        // -99 is returned while no result is cached.
        return cachedResult != null ? cachedResult.getResultCount() : -99;
    }

    @Override
    public boolean isCorrelated() {
        // Correlated when flagged at construction or when the parent node is correlated.
        return getParentNode() != null && getParentNode().isCorrelated() || correlated;
    }

    @Override
    public void replaceChild(ExpressionNode child, ExpressionNode newOne) {
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public int compareWith(Operand result, ExecutionContext context) {
        try {
            // Returns 0 only for another sub-query operator with the same operator id. Every other
            // case, including an exception while reading the ids, gives -1, so this is an equality
            // test and not an ordering.
            return result instanceof SubQueryOperator && this.getOperatorId() == ((SubQueryOperator) result).getOperatorId() ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void reset() throws Exception {
        cachedResult = null;
    }

    @Override
    public void onContextChanged(ExecutionContext context) throws Exception {
    }

    @Override
    public Operand fetchResult(RowContext context) throws Exception {
        // Without reuse, every fetch clears the cache and runs the sub-query again.
        if (!reuseResult) {
            cachedResult = null;
        }
        return getResult(false);
    }

    @Override
    public Operand fetch(RowContext context) throws Exception {
        return fetchResult(context);
    }


    @Override
    protected Cursor openCursor() throws Exception {
        return openCursor(session, queryText, getParentNode(), correlated, queryPlan, context);
    }

    /**
     * Returns the column metadata, falling back to a default column when it cannot be created.
     *
     * @return the column metadata
     */
    @Override
    public ColumnMetadata getRowSafe(int index, int operationId) {
        // Never throws and never returns null. Any failure falls back to the default column
        // metadata.
        ColumnMetadata base = null;

        try {
            base = createSizedResult(index, operationId);
        } catch (Exception e) {
            base = null;
        }

        if (base == null) {
            base = createEmptyResult(index, Types.VARCHAR);
        }

        return base;
    }


    private PreparedQuery buildSubQuery() throws Exception {
        return executeSubQuery(session.getQuery(), null);

    }


    private boolean isValidResult(ResultCursor result) throws Exception {
        return isSupported(result);
    }


    /**
     * transforms the result to the expected value
     *
     * @param result
     * @return
     * @throws Exception
     */
    private Operand toResult(ResultCursor result) throws Exception {
        return createResult(result);
    }
}
