/*
 * Describes a retry policy through three queries: needRetry says whether another attempt is
 * allowed, retryOnError says whether a given error qualifies, and delayMs gives the wait before
 * the attempt. The base class allows unlimited retries on no error. Each factory returns a fresh
 * anonymous policy; the counted ones keep per-instance state that advances on every call and never
 * resets.
 */
package ru.valvonex.tools;

public abstract class RetryStrategy {

    /**
     * This policy never retries and waits zero milliseconds.
     */
    public static RetryStrategy no() {
        return new RetryStrategy() {
            @Override
            public boolean needRetry() {
                return false;
            }

            @Override
            public long delayMs() {
                return 0;
            }
        };
    }

    /**
     * needRetry stays true and retryOnError stays false, with a fixed delay.
     */
    public static RetryStrategy infinity(long delayMs) {
        return new RetryStrategy() {
            @Override
            public long delayMs() {
                return delayMs;
            }
        };
    }

    /**
     * There is no attempt limit; whether an error qualifies is decided by the checker.
     */
    public static RetryStrategy infinityRetryError(long delayMs, ErrorChecker checker) {
        return new RetryStrategy() {
            @Override
            public boolean retryOnError(Object error) {
                return checker.check(error);
            }

            @Override
            public long delayMs() {
                return delayMs;
            }
        };
    }

    public static RetryStrategy retryError(int maxCount, long delayMs, ErrorChecker checker) {
        return new RetryStrategy() {
            private int count = 0;

            @Override
            public boolean needRetry() {
                // Each call uses up an attempt. With maxCount 3, successive calls return true,
                // true, true, then false from then on.
                return count++ < maxCount;
            }

            @Override
            public boolean retryOnError(Object error) {
                return checker.check(error);
            }

            @Override
            public long delayMs() {
                return delayMs;
            }
        };
    }

    public static RetryStrategy regular(final int maxCount, final long delayMs) {
        return new RetryStrategy() {
            private int count = 0;

            @Override
            public long delayMs() {
                return delayMs;
            }

            @Override
            public boolean needRetry() {
                return count++ < maxCount;
            }
        };
    }

    /**
     * Attempts are counted as in regular, but the wait doubles.
     */
    public static RetryStrategy doublingTimeout(final int maxCount, final long initTimeoutMs) {
        return new RetryStrategy() {
            private int count = 0;
            private long timeout = initTimeoutMs;

            @Override
            public long delayMs() {
                // The delay advances on each delayMs call, independently of needRetry. An initial
                // 100 gives 100, 200, 400.
                long result = timeout;
                timeout = 2 * timeout;
                return result;
            }

            @Override
            public boolean needRetry() {
                return count++ < maxCount;
            }
        };
    }

    public boolean retryOnError(Object error) {
        return false;
    }

    public boolean needRetry() {
        return true;
    }

    public abstract long delayMs();

    public interface ErrorChecker {
        boolean check(Object error);
    }
}
