package cn.rallara.ratelimit;

import cn.rallara.ratelimit.config.RateLimitConfig;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * An application with the library on its classpath and no component scan, so only the
 * auto-configuration imports find RateLimitAutoConfiguration.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

    /**
     * Each call builds a separate context that the caller must close; two open at once act as two
     * nodes.
     */
    public static ConfigurableApplicationContext start(String... properties) {
        return new SpringApplicationBuilder(TestApplication.class).properties(properties).run();
    }

    /**
     * Builds a config without property binding, so tests can pass null keys and zero limits.
     */
    public static RateLimitConfig config(String rateLimitKey, int concurrentExecLimit) {
        RateLimitConfig config = new RateLimitConfig();
        config.setRateLimitKey(rateLimitKey);
        config.setConcurrentExecLimit(concurrentExecLimit);
        return config;
    }
}
