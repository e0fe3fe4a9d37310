/*
 * info builds an ErrorInfo with message "m", a code and property pairs. The tests check how codes
 * and properties map to SQL state and type, that contextual exceptions carry a subcode and detail,
 * how wrapException treats its three kinds of input, and that finding and stripping the data kind
 * work.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class SqlExceptionsTest {

    private static ErrorInfo info(int code, String... props) {
        ErrorInfo.Builder b = new ErrorInfo.Builder().message("m").code(code);
        // Properties come as name, value pairs, so the count must be even; an odd count reads past
        // the array and throws.
        for (int i = 0; i < props.length; i += 2)
            b.property(props[i], props[i + 1]);
        return b.build();
    }

    @Test
    void toSqlExceptionMapsCodesToStates() {
        SqlErrorDetails d = SqlExceptions.toSqlException(new ErrorInfo.Builder().message("m").code(131073).vendorCode(77).build(), null);
        assertEquals("08001", d.getSqlState());
        assertEquals(7, d.getType());
        assertEquals(77, d.getCode());
        // Code 393218 gives state 07007 only when exception.required_columns is present; without
        // it the result is null.
        assertEquals("07007", SqlExceptions.toSqlException(info(393218, "exception.required_columns", "a"), null).getSqlState());
        assertNull(SqlExceptions.toSqlException(info(393218), null));
        // For code 5, exception.sqlstate wins over exception.server_sqlstate and gives type 10;
        // server state alone gives type 9, and neither gives null.
        d = SqlExceptions.toSqlException(info(5, "exception.sqlstate", "22000", "exception.server_sqlstate", "HY000"), null);
        assertEquals(10, d.getType());
        assertEquals("22000", d.getSqlState());
        d = SqlExceptions.toSqlException(info(5, "exception.server_sqlstate", "HY000"), null);
        assertEquals(9, d.getType());
        assertNull(SqlExceptions.toSqlException(info(5), null));
    }

    @Test
    void contextCarriesSubcodeAndDetail() {
        ErrorInfoException e = SqlExceptions.createExceptionWithContext(info(1), new ErrorContext(3, 250));
        assertTrue(SqlExceptions.isContextualException(e));
        assertEquals(3, SqlExceptions.getErrorSubcode(e));
        assertEquals(250, SqlExceptions.getErrorDetail(e));
        // An exception without context reports subcode -1.
        assertEquals(-1, SqlExceptions.getErrorSubcode(SqlExceptions.createException(info(1))));
    }

    @Test
    void wrapExceptionCases() {
        ErrorInfo other = new ErrorInfo("other");
        ErrorInfoException existing = SqlExceptions.createException(info(1));
        // An existing ErrorInfoException is returned as is but takes the new info's message; any
        // other throwable becomes the cause of a new exception, and null gives one with no cause.
        assertSame(existing, SqlExceptions.wrapException(existing, other));
        assertEquals("other", existing.getMessage());
        IOException io = new IOException("io");
        ErrorInfoException wrapped = SqlExceptions.wrapException(io, other);
        assertSame(io, wrapped.getCause());
        assertEquals("other", wrapped.getMessage());
        ErrorInfoException fresh = SqlExceptions.wrapException(null, other);
        assertNull(fresh.getCause());
        assertSame(other, fresh.getInfo());
    }

    @Test
    void findAndStripDataKind() {
        ErrorInfoException e = SqlExceptions.createDataException(info(1), null);
        assertSame(e, SqlExceptions.findDataException(e));
        assertNull(SqlExceptions.findContextualException(e));
        // The data exception is found through the cause chain, not only at the top.
        assertNotNull(SqlExceptions.findDataException(new ServiceException("x", "outer", new DataException("d", "inner"))));
        assertNull(((ErrorInfoException) SqlExceptions.stripDataKind(e)).getKind());
        // After stripping, e itself is no longer found, so stripping changes the exception rather
        // than a copy.
        assertNull(SqlExceptions.findDataException(e));
    }
}
