/*
 * Registers one RateLimitService bean, chosen by the rallara.rate.limit.type property, and binds
 * RateLimitProperties. If the property is absent or set to standalone, the in-memory counter is
 * used; if it is set to redis, the Redis counter is used. The two conditions exclude each other,
 * and @Primary makes whichever bean is registered win over other RateLimitService beans.
 */
package cn.rallara.ratelimit.config;

import cn.rallara.ratelimit.core.RateLimitService;
import cn.rallara.ratelimit.core.RedisRateLimitService;
import cn.rallara.ratelimit.core.StandaloneRateLimitService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@EnableConfigurationProperties(RateLimitProperties.class)
public class RateLimitAutoConfiguration {
    
    // 单机版限流服务
    @Bean
    @ConditionalOnProperty(prefix = "rallara.rate.limit",name = "type", havingValue = "standalone", matchIfMissing = true)
    @Primary
    public RateLimitService standaloneRateLimitService() {
        return new StandaloneRateLimitService();
    }

    // 集群版限流服务
    @Bean
    @ConditionalOnProperty(prefix = "rallara.rate.limit",name = "type", havingValue = "redis")
    @Primary
    public RateLimitService redisRateLimitService() {
        // The bean is built with new, yet its StringRedisTemplate field is still autowired,
        // because Spring processes objects returned from @Bean methods.
        return new RedisRateLimitService();
    }
}
