package cn.rallara.ratelimit.exception;

/**
 * Thrown when an execution is started under a key whose limit is already reached.
 */
public class RateLimitException extends RuntimeException {

    /**
     * Unchecked, so callers of incrementExecution need not declare it.
     */
    public RateLimitException(String message) {
        super(message);
    }
}
