/*
 * Failing stands in for the executor that RetryExecutor wraps: it throws its queued errors one per
 * call, then succeeds, counting every call. The tests cover success after retries, exhaustion,
 * data failures that invalidate the cached connection, errors thrown at once, the wait sequence,
 * and where the defaults are read. Waits are either configured as 0 or captured by overriding
 * sleep, so no test actually pauses.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class RetryExecutorTest {

    /** Fails with the given errors in turn, then succeeds. */
    static class Failing implements Executor {
        final List<DriverException> errors;
        int calls;

        Failing(DriverException... errors) {
            // List.of is immutable, so it is copied into an ArrayList, which remove(0) needs.
            this.errors = new ArrayList<DriverException>(List.of(errors));
        }

        public void execute() throws Exception {
            calls++;
            if (!errors.isEmpty())
                throw errors.remove(0);
        }

        public List<Response> executeWithResults() throws Exception {
            execute();
            return Collections.singletonList(new Response() { });
        }
    }

    static ErrorInfoException contextual(String msg, int subcode, int detail) {
        return SqlExceptions.createExceptionWithContext(new ErrorInfo(msg), new ErrorContext(subcode, detail));
    }

    static LoggableRequest config(String retries) {
        LoggableRequest c = new LoggableRequest();
        // A zero wait keeps retries instant; both values are given as strings, the form the
        // properties take.
        c.setProperty("RetryWaitTime", "0");
        c.setProperty("MaximumRequestRetries", retries);
        return c;
    }

    @Test
    void succeedsAfterRetries() throws Exception {
        LoggableRequest c = config("4");
        Failing d = new Failing(contextual("busy", -1, -1), contextual("busy", -1, -1));
        RetryExecutor r = new RetryExecutor(c, d);
        r.execute();
        assertTrue(r.getErrors().isEmpty());
        // Two failures and then a success make 3 calls, and each retry adds one log line; the
        // second line reports attempt number 2.
        assertEquals(3, d.calls);
        assertEquals(2, c.getLogLines().size());
        assertTrue(c.getLogLines().get(1).contains("Retrying the request attempt number [2] after finding error: "));
        // with results, the delegate runs once more right after the retry is recorded
        Failing once = new Failing(contextual("busy", -1, -1));
        assertEquals(1, new RetryExecutor(c, once).executeWithResults().size());
        assertEquals(3, once.calls);
    }

    @Test
    void exhaustionThrowsLastOrFirstError() throws Exception {
        // With a maximum of 2 retries, all three errors are used up (3 calls). run(false) throws
        // the last error, e3, and run(true) the first, e1.
        for (boolean instance : new boolean[] {false, true}) {
            Failing d = new Failing(contextual("e1", -1, -1), contextual("e2", -1, -1), contextual("e3", -1, -1));
            RetryExecutor r = new RetryExecutor(config("2"), d);
            ErrorInfoException e = assertThrows(ErrorInfoException.class, () -> r.run(instance));
            assertEquals(instance ? "e1" : "e3", e.getMessage());
            assertTrue(e.isRetriesExhausted());
            assertNull(e.getKind());
            assertEquals(3, d.calls);
        }
    }

    @Test
    void dataFailureInvalidatesConnectionAndThrowsSecond() throws Exception {
        LoggableRequest c = config("4");
        Connection before = ConnectionFactory.create(c);
        ErrorInfo info = new ErrorInfo("stale");
        // Two data failures end the run after 2 calls, even though 4 retries are allowed. The
        // thrown error's kind is null, and create then returns a different connection for the same
        // config.
        Failing d = new Failing(SqlExceptions.createDataException(info, null), SqlExceptions.createDataException(info, null));
        ErrorInfoException e = assertThrows(ErrorInfoException.class, () -> new RetryExecutor(c, d).execute());
        assertNull(e.getKind());
        assertEquals(2, d.calls);
        assertNotSame(before, ConnectionFactory.create(c));
    }

    @Test
    void otherFailuresAreThrownAtOnce() {
        ServiceException error = new ServiceException("1", "plain");
        Failing d = new Failing(error);
        // A plain ServiceException is neither contextual nor a data error, so the same instance is
        // thrown after one call.
        assertSame(error, assertThrows(DriverException.class, () -> new RetryExecutor(config("4"), d).execute()));
        assertEquals(1, d.calls);
    }

    @Test
    void waitRule() throws Exception {
        List<Integer> waits = new ArrayList<Integer>();
        Failing d = new Failing(contextual("a", -1, 50), contextual("b", -1, -1), contextual("c", 1, -1));
        // The three numbers are 10, 4 and 80; overriding sleep records each wait instead of
        // pausing.
        RetryExecutor r = new RetryExecutor(new RequestConfig(), d, 10, 4, 80) {
            @Override
            protected void sleep(int mills) {
                waits.add(mills);
            }
        };
        // the subcode 1 of the third error lowers the maximum to one retry
        assertEquals("c", assertThrows(ErrorInfoException.class, () -> r.run(false)).getMessage());
        // The detail of 50 on the first error sets that wait to 50, the second error waits 50
        // again, and the third is thrown without a wait.
        assertEquals(List.of(50, 50), waits);

        waits.clear();
        Failing doubling = new Failing(contextual("a", -1, -1), contextual("b", -1, -1), contextual("c", -1, -1));
        new RetryExecutor(new RequestConfig(), doubling, 30, 4, 80) {
            @Override
            protected void sleep(int mills) {
                waits.add(mills);
            }
        }.execute();
        // With no detail, the wait doubles from 30: 30, then 60, then 120 capped at 80.
        assertEquals(List.of(30, 60, 80), waits);
    }

    @Test
    void defaultsComeFromPropertyThenSettings() {
        RequestConfig c = new RequestConfig();
        c.setProperty("RetryWaitTime", "soon");
        // Settings.instance is global, so the finally block sets it back to -1 to keep this value
        // out of other tests.
        Settings.instance.set(SettingKey.RetryWaitTime, 5);
        try {
            // an unparsable property falls through to the global setting
            assertEquals(5, RetryExecutor.waitTimeFrom(c));
            c.setProperty("RetryWaitTime", "0");
            assertEquals(0, RetryExecutor.waitTimeFrom(c));
            // With no MaximumRequestRetries property set, the expected count is 4.
            assertEquals(4, RetryExecutor.maxRetriesFrom(c));
        } finally {
            Settings.instance.set(SettingKey.RetryWaitTime, -1);
        }
    }
}
