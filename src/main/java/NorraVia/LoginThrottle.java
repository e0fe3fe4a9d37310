/*
 * Counts login attempts per IP in a FrequencySketch that is replaced every three minutes, and
 * blocks an IP for ten minutes once its estimated count reaches five. checkAndBlock does all of
 * the work under one lock. It first resets the window if it has passed, then prunes expired blocks
 * when cleanup is due, then consults the block table before counting the attempt.
 */
package NorraVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LoginThrottle {

    private static final long THROTTLE_TTL = 1000L * 60 * 10;
    private static final long THROTTLE_WINDOW = 1000L * 60 * 3;
    private static final int MAX_ATTEMPTS = 5;
    private static final long CLEANUP_INTERVAL = 1000L * 60;

    private FrequencySketch throttle;

    private Hashtable<String, Entry> blocked = new Hashtable<String, Entry>();

    private final Object lock = new Object();

    private long windowStart;
    private long cleanupDue;

    public LoginThrottle() {
        resetWindow();
        cleanupDue = System.currentTimeMillis() + CLEANUP_INTERVAL;
    }

    public boolean checkAndBlock(String ip) {
        synchronized (lock) {

            if (isWindowExpired()) {
                resetWindow();
            }

            if (isCleanupDue()) {
                removeExpired();
            }

            // An IP blocked within the last ten minutes stays blocked across window resets.
            Entry entry = this.blocked.get(ip);
            if (entry != null && !entry.isExpired()) {
                return true;
            }

            // Already-blocked IPs return above, so their attempts are not counted while the block
            // lasts.
            throttle.add(ip);

            if (throttle.estimateCount(ip) >= MAX_ATTEMPTS) {
                // Example: the fifth counted attempt from one IP in a window gives an estimate of
                // 5, which is at least 5, so that same call already returns true.
                this.blocked.put(ip, new Entry(ip, THROTTLE_TTL));
                return true;
            }

            return false;
        }
    }

    private boolean isCleanupDue() {
        return this.cleanupDue < System.currentTimeMillis();
    }

    private boolean isWindowExpired() {
        return this.windowStart + THROTTLE_WINDOW < System.currentTimeMillis();
    }

    /**
     * Expired keys are gathered into a list first and removed only after the enumeration finishes.
     */
    private void removeExpired() {
        Vector<String> removeList = new Vector<String>();
        Enumeration<String> keys = this.blocked.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (this.blocked.get(key).isExpired()) {
                removeList.add(key);
            }
        }
        for (String key : removeList) {
            this.blocked.remove(key);
        }
    }

    private void resetWindow() {
        // A fresh sketch drops every count, so attempts from before windowStart no longer count
        // toward MAX_ATTEMPTS; blocks live in the separate table.
        this.throttle = new FrequencySketch(Math.pow(10, -7), 5E-4d);
        this.windowStart = System.currentTimeMillis();
    }

    static class Entry {
        public String key;
        public long expiresAt;

        public Entry(String key, long ttl) {
            this.key = key;
            this.expiresAt = System.currentTimeMillis() + ttl;
        }

        public boolean isExpired() {
            // The comparison is strict, so an entry still counts as in force at exactly expiresAt.
            return this.expiresAt < System.currentTimeMillis();
        }
    }
}
