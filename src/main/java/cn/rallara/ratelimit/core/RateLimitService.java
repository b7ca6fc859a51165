/*
 * Per-key concurrent execution limit: canExecute only checks, incrementExecution takes a slot or
 * throws, decrementExecution frees a slot.
 */
package cn.rallara.ratelimit.core;

import cn.rallara.ratelimit.config.RateLimitConfig;

public interface RateLimitService  {
    boolean canExecute(RateLimitConfig config);
    void incrementExecution(RateLimitConfig config);
    void decrementExecution(RateLimitConfig config);
}
