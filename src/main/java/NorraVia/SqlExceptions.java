package NorraVia;

/**
 * SqlExceptions - Utility class for SQL exception handling.
 * Provides helper methods for creating, converting, and inspecting
 * SQL exceptions. Simplifies exception construction
 * for common scenarios and abstracts the underlying ErrorInfoException details.
 *
 * <p><b>Categories of utility methods:</b></p>
 * <ul>
 *   <li>Factory methods: createException, createConstraintException, etc.</li>
 *   <li>Conversion: toSqlException, asSqlException</li>
 *   <li>Inspection: isContextualException, isTimeoutException</li>
 *   <li>Context manipulation: applyContext, getErrorSubcode</li>
 *   <li>Kind removal: stripContextualKind, withoutCause</li>
 * </ul>
 *
 * <p><b>Usage examples:</b></p>
 * <pre>
 * // Create exception with error info
 * throw SqlExceptions.createConstraintException(info, cause);
 *
 * // Create with context
 * throw SqlExceptions.createExceptionWithContext(info, context);
 *
 * // Check exception kind
 * if (SqlExceptions.isConstraintException(e)) { ... }
 * </pre>
 *
 * @see ErrorInfoException
 * @see ErrorInfo
 * @see ErrorContext
 */
public class SqlExceptions {

    /**
     * Gets the exception code from ErrorInfo or exception.
     *
     * @param info the error info
     * @param e the exception
     * @return the exception code
     */
    public static String getExceptionCode(ErrorInfo info, Throwable e) {
        // Lookup order: the ErrorInfo property, then the property of an ErrorInfoException, then a
        // DriverException's own code. A later source is tried only when the earlier ones gave null
        // or an empty string.
        String code = null;

        if (info != null)
            code = info.getProperty("exception.code");
        if (TextUtil.isEmpty(code))
            if (e instanceof ErrorInfoException)
                code = ((ErrorInfoException) e).getProperty("exception.code");
        if (TextUtil.isEmpty(code))
            if (e instanceof DriverException)
                code = ((DriverException) e).getCode();


        // Never returns null. A missing code becomes an empty string.
        return TextUtil.coalesce(code, "");
    }

    /**
     * Gets the error message from ErrorInfo or exception.
     *
     * @param info the error info
     * @param e the exception
     * @return the error message
     */
    public static String getErrorMessage(ErrorInfo info, Throwable e) {
        String msg = null;
        if (info != null)
            msg = info.getMessage();

        // The exception's message is used only when info is null or has an empty message. A null
        // exception leaves msg unset.
        if (TextUtil.isEmpty(msg))
            if (e != null)
                msg = TextUtil.getMessage(e);

        // As with the code lookup, the result is never null.
        return TextUtil.coalesce(msg, "");
    }

    /**
     * Converts ErrorInfo to SqlErrorDetails.
     *
     * @param info the error info
     * @param e the exception
     * @return the converted SqlErrorDetails, or null when no SQL state is known
     */
    public static SqlErrorDetails toSqlException(ErrorInfo info, Exception e) {
        String state;
        String msg;
        int code = -1;
        int type = -1;
        // info must not be null here. Unlike the getters above, this method dereferences it at
        // once.
        // The reported code prefers the vendor code. A vendor code of 0 counts as unset and falls
        // back to info.getCode().
        code = info.getCode();
        if (info.getVendorCode() != 0)
            code = info.getVendorCode();

        // The switch sets both the detail type and the SQL state. The listed codes map to fixed
        // states. Every other code must supply a state through its properties, otherwise the
        // method returns null rather than details without a state.
        switch (info.getCode()) {
            case 65539:
            case 196612:
            case 196613:
            case 262147:
                type = 2;
                state = "42506";
                break;

            case 131073:
                state = "08001";
                type = 7;
                break;

            case 196609:
            case 196610:
            case 196611:
            case 196614:
            case 327683:
                type = 1;
                state = "08001";	// SQLState08.001	Verbindung fehlgeschlagen, keine Verbindung verfügbar.
                break;

            // A non-empty required-columns property fixes the state. Without it the explicit
            // sqlstate property must be present, or no details are produced.
            case 393218:
                String t = info.getProperty("exception.required_columns");
                type = 8;
                if (!TextUtil.isEmpty(t)) {
                    state = "07007";
                } else {
                    state = info.getProperty("exception.sqlstate");
                    if (TextUtil.isEmpty(state))
                        return null;
                }
                break;
            default:
                // An explicit sqlstate gives type 10 and wins over the server-reported state,
                // which gives type 9. The type is overwritten only when that fallback is actually
                // tried.
                state = info.getProperty("exception.sqlstate");
                type = 10;
                if (TextUtil.isEmpty(state)) {
                    state = info.getProperty("exception.server_sqlstate");
                    type = 9;
                }
                if (TextUtil.isEmpty(state)) {
                    return null;
                }
                break;
        }

        msg = info.formatMessage(false);

        return new SqlErrorDetails(type, state, code, msg);
    }


    /**
     * Creates a new ErrorInfoException without cause.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createException(ErrorInfo info) {
        // No kind is attached, so the kind-based checks such as isConstraintException report false
        // for this exception.
        return new ErrorInfoException(info);
    }

    /**
     * Creates a new contextual ErrorInfoException without cause.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createExceptionWithoutCause(ErrorInfo info) {
        // Despite the plain name, this attaches the Contextual kind, unlike createException, so
        // subcode and detail can be set on the result later.
        return createExceptionWithContextAndCause(info, null, null);
    }

    /**
     * Creates a new contextual ErrorInfoException with cause.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createExceptionWithCause(ErrorInfo info, Exception cause) {
        return createExceptionWithContextAndCause(info, null, cause);
    }

    /**
     * Creates a new contextual ErrorInfoException with context.
     *
     * @param info the error info
     * @param context the error context
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createExceptionWithContext(ErrorInfo info, ErrorContext context) {
        return createExceptionWithContextAndCause(info, context, null);
    }

    /**
     * Creates a new contextual ErrorInfoException with context and cause.
     *
     * @param info the error info
     * @param context the error context
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createExceptionWithContextAndCause(ErrorInfo info, ErrorContext context,
                                                         Exception cause) {
        // The kind is attached before the context is applied because applyContext writes only into
        // an ErrorInfoException whose kind is Contextual. In the reverse order the context would
        // be silently dropped.
        ErrorInfoException execException = wrapException(cause, info).withKind(new ErrorKind.Contextual());
        if (context != null) {
            SqlExceptions.applyContext(execException, context);
        }
        return execException;
    }

    /**
     * Creates a new ErrorInfoException of the constraint kind.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createConstraintException(ErrorInfo info, Exception cause) {
        // Like the other kind factories, this goes through wrapException, so an ErrorInfoException
        // cause is reused with the new info rather than nested. The kind is then set through
        // withKind.
        return wrapException(cause, info).withKind(new ErrorKind.Constraint());
    }

    /**
     * Creates a new ErrorInfoException of the data kind.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createDataException(ErrorInfo info, Exception cause) {
        return wrapException(cause, info).withKind(new ErrorKind.Data());
    }

    /**
     * Creates a new ErrorInfoException of the transaction kind.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createTransactionException(ErrorInfo info, Exception cause) {
        return wrapException(cause, info).withKind(new ErrorKind.Transaction());
    }

    /**
     * Creates a new ErrorInfoException of the unsupported kind without cause.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createUnsupportedExceptionWithoutCause(ErrorInfo info) {
        return createUnsupportedException(info, null);
    }

    /**
     * Creates a new ErrorInfoException of the unsupported kind.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createUnsupportedException(ErrorInfo info, Exception cause) {
        return wrapException(cause, info).withKind(new ErrorKind.Unsupported());
    }

    /**
     * Creates a new ErrorInfoException without cause and without kind.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException wrapAsExceptionWithoutCause(ErrorInfo info){
        return wrapAsException(info, null);
    }

    /**
     * Wraps the exception with the given error info, without setting a kind.
     *
     * @param info the error info
     * @param e the exception object
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException wrapAsException(ErrorInfo info, Exception e){
        return wrapException(e, info);
    }

    /**
     * Creates a new ErrorInfoException of the authorization kind without cause.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createAuthorizationExceptionWithoutCause(ErrorInfo info){
        return createAuthorizationException(info, null);
    }

    /**
     * Creates a new ErrorInfoException of the authorization kind.
     *
     * @param info the error info
     * @param cause the cause exception
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createAuthorizationException(ErrorInfo info, Exception cause){
        return wrapException(cause, info).withKind(new ErrorKind.Authorization());
    }


    /**
     * Creates a new plain ErrorInfoException.
     *
     * @param info the error info
     * @return the created ErrorInfoException
     */
    public static ErrorInfoException createPlainException(ErrorInfo info) {
        // Same as createException: no kind and no cause.
        return createException(info);
    }


    /**
     * Converts a Throwable to DriverException.
     *
     * @param e the throwable
     * @param info the error info
     * @return the converted DriverException
     */
    public static DriverException asSqlException(Throwable e, ErrorInfo info) {
        // An existing DriverException is returned unchanged and info is ignored.
        if (e instanceof DriverException) {
            return (DriverException) e;
        }
        return ErrorInfoException.wrap(e, info);
    }

    /**
     * Converts a Throwable to DriverException with default error info.
     *
     * @param e the throwable
     * @return the converted DriverException
     */
    public static DriverException asSqlExceptionDefault(Throwable e) {
        // The default info is built from the throwable even when the throwable is then returned
        // unchanged.
        return asSqlException(e, ErrorInfo.builder(e).build());
    }

    /**
     * Converts a Throwable to DriverException with a specific subsystem.
     *
     * @param e the throwable
     * @param type the subsystem
     * @return the converted DriverException
     */
    public static DriverException asSqlExceptionWithType(Throwable e, Subsystem type) {
        return asSqlException(e, ErrorInfo.builder(e).subsystem(type).create());
    }

    /**
     * Converts a Throwable to ErrorInfoException.
     *
     * @param e the throwable
     * @param info the error info
     * @return the converted ErrorInfoException
     */
    public static ErrorInfoException asSqlExceptionOf(Throwable e, ErrorInfo info) {
        // This is narrower than asSqlException. A DriverException that is not an
        // ErrorInfoException gets wrapped here rather than returned.
        if (e instanceof ErrorInfoException) {
            return (ErrorInfoException) e;
        }
        return ErrorInfoException.wrap(e, info);
    }

    /**
     * Converts a Throwable to ErrorInfoException with default error info.
     *
     * @param e the throwable
     * @return the converted ErrorInfoException
     */
    public static ErrorInfoException asSqlExceptionOfDefault(Throwable e) {
        return asSqlExceptionOf(e, ErrorInfo.builder(e).build());
    }

    /**
     * Converts DriverException to RuntimeException.
     *
     * @param e the sql exception
     * @return the runtime exception
     */
    public static RuntimeException toRuntimeException(DriverException e) {
        // With no info the message is the exception's own or an empty string. The original
        // exception stays as the cause.
        return new RuntimeException(getErrorMessage(null, e), e);
    }

    /**
     * Throws ErrorInfoException with the given message.
     *
     * @param msg the message
     * @return never returns (throws exception)
     * @throws ErrorInfoException always
     */
    public static ErrorInfoException throwException(String msg) throws ErrorInfoException {
        // The return type lets a caller write throw SqlExceptions.throwException(msg) where Java
        // requires a method to end in a return or throw. The method never returns normally.
        throw createException(new ErrorInfo.Builder().message(msg).build());
    }

    /**
     * Wraps a Throwable in ErrorInfoException.
     *
     * @param e the throwable
     * @param info the error info
     * @return the ErrorInfoException
     */
    public static ErrorInfoException wrapException(
            Throwable e, ErrorInfo info) {
        // Three cases. An ErrorInfoException gets the new info instead of being wrapped again. Any
        // other throwable first becomes an ErrorInfoException built from its own info and then
        // receives info. A null throwable gives a fresh exception that carries info and has no
        // cause.
        if (e instanceof ErrorInfoException) {
            return ErrorInfoException.withInfo((ErrorInfoException) e, info);
        }
        if (e != null) {
            ErrorInfoException execException =
                    ErrorInfoException.fromBuilder(e, ErrorInfo.builder(e));
            return ErrorInfoException.withInfo(execException, info);
        } else {
            return new ErrorInfoException(info);
        }
    }

    /**
     * Finds exception of specific type in cause chain.
     *
     * @param e the throwable
     * @param execType the exception kind type
     * @param sqlType the sql exception type
     * @param searchCauses true to search the cause chain for sqlType
     * @return the found DriverException or null
     */
    public static DriverException findMatchingException(
            Throwable e, Class execType, Class sqlType, boolean searchCauses) {

        // For an ErrorInfoException only the attached kind decides, and neither sqlType nor the
        // cause chain is consulted. A null execType means nothing can match, and an
        // ErrorInfoException without a kind never matches either.
        if (e instanceof ErrorInfoException) {
            if (execType == null) return null;
            ErrorInfoException exception = (ErrorInfoException) e;
            return execType.isInstance(exception.getKind()) ? exception : null;

        }

        // With searchCauses the cause chain is searched through TextUtil.findCause. Otherwise only
        // e itself is tested, and sqlType must then be non-null.
        if (searchCauses) {
            return (DriverException) TextUtil.findCause(e, sqlType);
        } else if (sqlType.isInstance(e)) {
            return (DriverException) e;
        }

        return null;

    }

    /**
     * Checks if exception has the contextual kind.
     *
     * @param e the exception
     * @return true if contextual
     */
    public static boolean isContextualException(Exception e) {
        // Only e itself is inspected here. The find methods below also search the cause chain.
        return findMatchingException(e, ErrorKind.Contextual.class, ContextualException.class, false) != null;
    }

    /**
     * Checks if exception has the constraint kind.
     *
     * @param e the exception
     * @return true if constraint kind
     */
    public static boolean isConstraintException(Exception e) {
        return findMatchingException(e, ErrorKind.Constraint.class, ConstraintException.class, false) != null;
    }

    /**
     * Checks if exception has the data kind.
     *
     * @param e the exception
     * @return true if data kind
     */
    public static boolean isDataException(Exception e) {
        return findMatchingException(e, ErrorKind.Data.class, DataException.class, false) != null;
    }

    /**
     * Checks if exception has the unsupported kind.
     *
     * @param e the exception
     * @return true if unsupported kind
     */
    public static boolean isUnsupportedException(Exception e) {
        return findMatchingException(e, ErrorKind.Unsupported.class, UnsupportedException.class, false) != null;
    }

    /**
     * Checks if exception is a timeout exception.
     *
     * @param e the exception
     * @return true if timeout
     */
    public static boolean isTimeoutException(Exception e) {
        // An ErrorInfoException answers through its own timeout flag. That is why no kind type is
        // passed for the other exception types.
        if (e instanceof ErrorInfoException) {
            return ((ErrorInfoException) e).isTimeout();
        }
        return findMatchingException(e, null, TimeoutSqlException.class, false) != null;
    }

    /**
     * Checks if exception has the authorization kind.
     *
     * @param e the exception
     * @return true if authorization kind
     */
    public static boolean isAuthorizationException(Exception e) {
        return findMatchingException(e, ErrorKind.Authorization.class, AuthorizationException.class, false) != null;
    }

    /**
     * Checks if exception is a temporary exception.
     *
     * @param ex the exception
     * @return true if temporary
     */
    public static boolean isTemporaryException(Exception ex) {
        // Only an ErrorInfoException can be reported as temporary. Every other exception gives
        // false.
        if (ex instanceof ErrorInfoException) {
            if (((ErrorInfoException) ex).isTemporary()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds contextual exception in throwable.
     *
     * @param ex the exception
     * @return the found DriverException
     */
    public static DriverException findContextualException(Exception ex) {
        // Returns null when nothing matches. An ErrorInfoException at the top ends the search even
        // if one of its causes would match.
        return findMatchingException(ex, ErrorKind.Contextual.class, ContextualException.class, true);
    }

    /**
     * Finds constraint exception in throwable.
     *
     * @param ex the exception
     * @return the found DriverException
     */
    public static DriverException findConstraintException(Exception ex) {
        return findMatchingException(ex, ErrorKind.Constraint.class, ConstraintException.class, true);
    }

    /**
     * Finds data exception in throwable.
     *
     * @param ex the exception
     * @return the found DriverException
     */
    public static DriverException findDataException(Exception ex) {
        return findMatchingException(ex, ErrorKind.Data.class, DataException.class, true);
    }

    /**
     * Finds authorization exception in throwable.
     *
     * @param ex the exception
     * @return the found DriverException
     */
    public static DriverException findAuthorizationException(Exception ex) {
        return findMatchingException(ex, ErrorKind.Authorization.class, AuthorizationException.class, true);
    }

    /**
     * Gets error subcode from DriverException.
     *
     * @param e the sql exception
     * @return the error subcode or -1
     */
    public static int getErrorSubcode(DriverException e) {
        // -1 means no subcode. It is returned for an ErrorInfoException without a Contextual kind
        // and for any other exception type that is not a ContextualException.
        if (e instanceof ErrorInfoException) {
            ErrorKind t = ((ErrorInfoException) e).getKind();
            if (t instanceof ErrorKind.Contextual)
                return ((ErrorKind.Contextual) t).subcode;
            return -1;
        }
        if (e instanceof ContextualException)
            return ((ContextualException) e).getSubcode();
        return -1;
    }

    /**
     * Gets error detail from DriverException.
     *
     * @param e the sql exception
     * @return the error detail or -1
     */
    public static int getErrorDetail(DriverException e) {
        if (e instanceof ErrorInfoException) {
            ErrorKind t = ((ErrorInfoException) e).getKind();
            if (t instanceof ErrorKind.Contextual)
                return ((ErrorKind.Contextual) t).detail;
            return -1;
        }
        if (e instanceof ContextualException)
            return ((ContextualException) e).getDetail();
        return -1;
    }

    /**
     * Sets error subcode on DriverException.
     *
     * @param e the sql exception
     * @param i the subcode
     */
    public static void setErrorSubcode(DriverException e, int i) {
        // Does nothing unless the exception carries a Contextual kind or is a ContextualException.
        // The same holds for setErrorDetail.
        if (e instanceof ErrorInfoException) {
            ErrorKind t = ((ErrorInfoException) e).getKind();
            if (t instanceof ErrorKind.Contextual)
                ((ErrorKind.Contextual) t).subcode = i ;
        } else if (e instanceof ContextualException)
            ((ContextualException) e).setSubcode(i);
    }

    /**
     * Sets error detail on DriverException.
     *
     * @param e the sql exception
     * @param i the detail
     */
    public static void setErrorDetail(DriverException e, int i) {
        if (e instanceof ErrorInfoException) {
            ErrorKind t = ((ErrorInfoException) e).getKind();
            if (t instanceof ErrorKind.Contextual)
                ((ErrorKind.Contextual) t).detail = i ;
        } else if (e instanceof ContextualException)
            ((ContextualException) e).setDetail(i);
    }

    /**
     * Applies error context to DriverException.
     *
     * @param e the sql exception
     * @param context the error context
     */
    public static void applyContext(DriverException e, ErrorContext context) {
        // context must not be null. The context object is always stored. A detail or subcode of -1
        // in it means unset and keeps the current value.
        if (e instanceof ErrorInfoException && (((ErrorInfoException) e).getKind() instanceof ErrorKind.Contextual)) {
            ErrorKind.Contextual t = (ErrorKind.Contextual) ((ErrorInfoException) e).getKind();
            t.context = context;
            if (context.getDetail() != -1)
                t.detail = context.getDetail();
            if (context.getSubcode() != -1)
                t.subcode = context.getSubcode();
        } else if (e instanceof ContextualException)
            context.applyTo((ContextualException) e);
    }

    /**
     * Removes the kind from DriverException if it matches type.
     *
     * @param e the sql exception
     * @param cls the kind class to remove
     * @return the exception without that kind
     */
    public static DriverException withoutCause(DriverException e, Class cls) {
        // Only an ErrorInfoException whose kind is an instance of cls loses its kind; a
        // non-matching one is returned as it is. Any other DriverException is replaced by a new
        // plain DriverException built from just its code and message, so its subclass is not kept.
        if (e instanceof ErrorInfoException) {
            ErrorInfoException ee = (ErrorInfoException) e;
            if (cls.isInstance(ee.getKind())) {
                ee.withKind((ErrorKind) null);
            }
            return  ee;
        }
        return new DriverException(e.getCode(), e.getMessage());
    }

    /**
     * Removes the contextual kind from DriverException.
     *
     * @param e the sql exception
     * @return the exception without contextual kind
     */
    public static DriverException stripContextualKind(DriverException e) {
        return withoutCause(e, ErrorKind.Contextual.class);
    }

    /**
     * Removes the data kind from DriverException.
     *
     * @param e the sql exception
     * @return the exception without data kind
     */
    public static DriverException stripDataKind(DriverException e) {
        return withoutCause(e, ErrorKind.Data.class);
    }

    /**
     * Gets error code of DriverException.
     *
     * @param e the sql exception
     * @return the error code
     */
    public static String getErrorCodeOf(DriverException e) {
        // For an ErrorInfoException the code comes only from the property, without the fallbacks
        // of getExceptionCode, and may be null.
        return e instanceof ErrorInfoException ? ((ErrorInfoException)e).getProperty("exception.code") : e.getCode();
    }
}
