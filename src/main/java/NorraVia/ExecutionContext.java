/*
 * Pairs the session a statement runs in with the numeric id of its operation; both are fixed at
 * construction and only read afterwards.
 */
package NorraVia;

/**
 * The session and operation a statement is executed in.
 */
public class ExecutionContext {

    private final Session sessionContext;

    private final int operationId;

    public ExecutionContext(Session sessionContext, int operationId) {
        this.sessionContext = sessionContext;
        this.operationId = operationId;
    }

    public Session getSessionContext() {
        return sessionContext;
    }

    public int getOperationId() {
        return operationId;
    }
}
