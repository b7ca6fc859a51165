/*
 * Starts real application contexts to check which RateLimitService bean the
 * rallara.rate.limit.type property selects, and that two redis-type contexts share one execution
 * count through Redis.
 */
package cn.rallara.ratelimit.config;

import static cn.rallara.ratelimit.TestApplication.config;
import static cn.rallara.ratelimit.TestApplication.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.rallara.ratelimit.core.RateLimitService;
import cn.rallara.ratelimit.core.RedisRateLimitService;
import cn.rallara.ratelimit.core.StandaloneRateLimitService;
import cn.rallara.ratelimit.exception.RateLimitException;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

class RateLimitAutoConfigurationTest {

    /**
     * Returns the class of the first RateLimitService bean, or null when the properties produce
     * none; the context is closed before returning.
     */
    private static Class<?> serviceType(String... properties) {
        try (ConfigurableApplicationContext context = start(properties)) {
            return context.getBeanProvider(RateLimitService.class).stream()
                    .map(Object::getClass).findFirst().orElse(null);
        }
    }

    @Test
    void typePropertyPicksTheBean() {
        assertEquals(StandaloneRateLimitService.class, serviceType());
        assertEquals(StandaloneRateLimitService.class, serviceType("rallara.rate.limit.type=standalone"));
        assertEquals(RedisRateLimitService.class, serviceType("rallara.rate.limit.type=redis"));
        // An unrecognised type value creates no service bean, so the lookup yields null.
        assertEquals(null, serviceType("rallara.rate.limit.type=other"));
    }

    @Test
    void redisNodesShareOneCount() {
        // A random key keeps counts left from other runs out of this test; the two increments
        // below reach the limit of 2.
        RateLimitConfig config = config("test-" + UUID.randomUUID(), 2);
        try (ConfigurableApplicationContext first = start("rallara.rate.limit.type=redis");
                ConfigurableApplicationContext second = start("rallara.rate.limit.type=redis")) {
            RateLimitService a = first.getBean(RateLimitService.class);
            RateLimitService b = second.getBean(RateLimitService.class);
            try {
                // Increments go through the first context and checks through the second, so these
                // pass only if both read one stored count.
                assertTrue(b.canExecute(config));
                a.incrementExecution(config);
                a.incrementExecution(config);
                assertFalse(b.canExecute(config));
                // The rejected third increment must leave the count at 2, so the single decrement
                // gives 1 and execution is allowed again.
                assertThrows(RateLimitException.class, () -> b.incrementExecution(config));
                a.decrementExecution(config);
                assertTrue(b.canExecute(config));
            } finally {
                // Removes the shared key so its count does not stay in Redis after the test.
                first.getBean(StringRedisTemplate.class).delete("workflow:ratelimit:" + config.getRateLimitKey());
            }
        }
    }
}
