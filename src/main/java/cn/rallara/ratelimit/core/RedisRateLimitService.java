/*
 * Keeps one Redis counter per rate-limit key under the workflow:ratelimit: prefix, so every
 * application instance sharing the Redis server sees the same count. The counter rises on each
 * accepted execution and falls on each decrement, and the limit is read from the config on every
 * call rather than stored.
 */
package cn.rallara.ratelimit.core;

import cn.rallara.ratelimit.config.RateLimitConfig;
import cn.rallara.ratelimit.exception.RateLimitException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisRateLimitService implements RateLimitService {
    
    @Autowired
    private StringRedisTemplate redisTemplate;
    
    @Override
    public boolean canExecute(RateLimitConfig config) {
        String key = "workflow:ratelimit:" + config.getRateLimitKey();
        // 增量为0，仅读取当前计数
        Long currentCount = redisTemplate.opsForValue().increment(key, 0L);
        // The check and a later increment are separate calls, so concurrent callers can both pass;
        // incrementExecution checks again and refuses past the limit.
        return currentCount < config.getConcurrentExecLimit();
    }
    
    @Override
    public void incrementExecution(RateLimitConfig config) {
        String key = "workflow:ratelimit:" + config.getRateLimitKey();
        // Increment first, then compare: with a limit of 3 and 3 already running, the count
        // becomes 4, 4 exceeds 3, so it is rolled back to 3 and the call throws.
        Long count = redisTemplate.opsForValue().increment(key);
        if (count > config.getConcurrentExecLimit()) {
            redisTemplate.opsForValue().decrement(key);
            throw new RateLimitException("Rate limit exceeded for workflow");
        }
    }
    
    @Override
    public void decrementExecution(RateLimitConfig config) {
        String key = "workflow:ratelimit:" + config.getRateLimitKey();
        redisTemplate.opsForValue().decrement(key);
    }
}
