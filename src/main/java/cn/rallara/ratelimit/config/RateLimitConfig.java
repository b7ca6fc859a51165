package cn.rallara.ratelimit.config;

/**
 * One caller's limit: at most concurrentExecLimit executions run at once under rateLimitKey.
 */
public class RateLimitConfig {

    /**
     * A null key, like a null config, turns limiting off: the standalone test increments with
     * limit 0 and may still execute.
     */
    private String rateLimitKey;

    private int concurrentExecLimit;

    public String getRateLimitKey() {
        return rateLimitKey;
    }

    public void setRateLimitKey(String rateLimitKey) {
        this.rateLimitKey = rateLimitKey;
    }

    public int getConcurrentExecLimit() {
        return concurrentExecLimit;
    }

    public void setConcurrentExecLimit(int concurrentExecLimit) {
        this.concurrentExecLimit = concurrentExecLimit;
    }
}
