/*
 * Small checks of unrelated classes: the login throttle, the HMAC-MD5 signer, the reader's buffer
 * limit, the two-value tuple and the fallback port.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SmallPartsTest {

    @Test
    void throttleBlocksFifthAttempt() throws Exception {
        LoginThrottle throttle = new LoginThrottle();
        for (int i = 0; i < 4; i++)
            assertFalse(throttle.checkAndBlock("10.0.0.1"));
        assertTrue(throttle.checkAndBlock("10.0.0.1"));
        assertFalse(throttle.checkAndBlock("10.0.0.2"));
        // a new window does not lift the ten-minute block
        java.lang.reflect.Field start = LoginThrottle.class.getDeclaredField("windowStart");
        start.setAccessible(true);
        // Setting the private window start to 0 by reflection makes the counting window look
        // expired without waiting.
        start.setLong(throttle, 0);
        assertTrue(throttle.checkAndBlock("10.0.0.1"));
        assertFalse(throttle.checkAndBlock("10.0.0.2"));
    }

    @Test
    void hmacMd5MatchesRfc2202() throws Exception {
        // RFC 2202 HMAC-MD5 test case 2: digest 750c783e6ab0b503eaa86e310a5db738
        assertEquals("dQx4PmqwtQPqqG4xCl23OA==", new HmacSigner().sign("Jefe", new String[] { "what do ya want for nothing?" }));
        // The lines in the array are signed as if joined with "\n", so ["a", "b"] signs the same
        // as "a\nb".
        assertEquals(new HmacSigner().sign("Jefe", new String[] { "a\nb" }), new HmacSigner().sign("Jefe", new String[] { "a", "b" }));
    }

    @Test
    void bufferLimitStopsReader() throws Exception {
        ResponseReader reader = new ResponseReader(new StringReader("x".repeat(10000)));
        reader.addListener(new BufferLimitListener(reader));
        // 10000 characters are available, but the listener stops the reader at 4096.
        assertEquals(4096, reader.read());
    }

    @Test
    void tupleHoldsTwo() {
        TwoObjectTuple t = new TwoObjectTuple("a", 2);
        assertEquals("a", t.getFirst());
        assertEquals(2, t.getSecond());
        assertEquals(1, t.getMode());
    }

    @Test
    void unsetPortFallsBackToDefault() {
        ConnectionSettings s = new ConnectionSettings();
        s.defaultPort = 443;
        // An unset port falls back to defaultPort; once set, 8080 wins.
        assertEquals(443, s.effectivePort());
        s.port = 8080;
        assertEquals(8080, s.effectivePort());
    }
}
