/*
 * Binds the rallara.rate.limit.type setting; its standalone default matches the case the
 * auto-configuration picks when the property is missing.
 */
package cn.rallara.ratelimit.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "rallara.rate.limit")
public class RateLimitProperties {
    
    private String type = "standalone";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
