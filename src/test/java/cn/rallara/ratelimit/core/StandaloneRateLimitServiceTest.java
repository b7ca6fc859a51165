/*
 * Checks the standalone service's per-key counting against a limit of 2, including a decrement on
 * an unused key and configs with no key.
 */
package cn.rallara.ratelimit.core;

import static cn.rallara.ratelimit.TestApplication.config;
import static cn.rallara.ratelimit.TestApplication.start;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.rallara.ratelimit.config.RateLimitConfig;
import cn.rallara.ratelimit.exception.RateLimitException;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class StandaloneRateLimitServiceTest {

    @Test
    void limitsConcurrentExecutionsPerKey() {
        try (ConfigurableApplicationContext context = start()) {
            RateLimitService service = context.getBean(RateLimitService.class);
            RateLimitConfig a = config("a", 2);
            assertTrue(service.canExecute(a));
            service.incrementExecution(a);
            assertTrue(service.canExecute(a));
            service.incrementExecution(a);
            assertFalse(service.canExecute(a));
            // A rejected increment must not count: the count stays 2, so the one decrement below
            // drops it to 1 and execution is allowed again.
            assertThrows(RateLimitException.class, () -> service.incrementExecution(a));
            service.decrementExecution(a);
            assertTrue(service.canExecute(a));

            RateLimitConfig b = config("b", 2);
            // Decrementing an unused key must not go below zero; otherwise two increments would
            // leave the count at 1 and canExecute would stay true.
            service.decrementExecution(b);
            service.incrementExecution(b);
            service.incrementExecution(b);
            assertFalse(service.canExecute(b));

            // A null config and one with a null key and limit 0 are not limited: increments
            // neither throw nor block execution.
            RateLimitConfig noKey = config(null, 0);
            for (RateLimitConfig none : new RateLimitConfig[] {null, noKey}) {
                service.incrementExecution(none);
                assertTrue(service.canExecute(none));
                service.decrementExecution(none);
            }
        }
    }
}
