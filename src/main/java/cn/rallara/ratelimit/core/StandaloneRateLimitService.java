/*
 * Counts running executions per key in memory, so limits hold only within this JVM. Each key gets
 * a RateLimitEntity, created by whichever method touches it first, with that config's limit; later
 * configs for the same key do not change it. A null config or key skips limiting: canExecute
 * returns true and the other methods do nothing.
 */
package cn.rallara.ratelimit.core;

import cn.rallara.ratelimit.config.RateLimitConfig;
import cn.rallara.ratelimit.exception.RateLimitException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandaloneRateLimitService implements RateLimitService {
    
    private final ConcurrentHashMap<String, RateLimitEntity> currentExecutions = new ConcurrentHashMap<>();
    
    @Override
    public boolean canExecute(RateLimitConfig config) {
        if(config == null ||  config.getRateLimitKey() == null) {
            return true; // 如果没有配置或没有key，默认允许执行
        }
        

        RateLimitEntity entity = currentExecutions.computeIfAbsent(config.getRateLimitKey(),
                k -> new RateLimitEntity(config.getConcurrentExecLimit()));
        return entity.canExecute();
    }
    
    @Override
    public void incrementExecution(RateLimitConfig config) {
        if(config == null || config.getRateLimitKey() == null) {
            return;
        }
        // join checks and adds under the entity's lock, so two concurrent callers cannot both take
        // the last free slot.
        boolean result = currentExecutions.computeIfAbsent(config.getRateLimitKey(),
                k -> new RateLimitEntity(config.getConcurrentExecLimit())
                ).join(config.getRateLimitKey());

        if (!result) {
            throw new RateLimitException("Rate limit exceeded for workflow");
        }
    }
    
    @Override
    public void decrementExecution(RateLimitConfig config) {
        if(config == null || config.getRateLimitKey() == null) {
            return;
        }
        currentExecutions.computeIfAbsent(config.getRateLimitKey(),
                k -> new RateLimitEntity(config.getConcurrentExecLimit()))
                .leave(config.getRateLimitKey());

        
    }

    /**
     * Tracks one entry per running execution, so the same name joined twice counts twice; a join
     * when full is refused.
     */
    class RateLimitEntity{
        private final List<String> workflows = new CopyOnWriteArrayList<>();
        private final int concurrentExecLimit;
        public RateLimitEntity(int concurrentExecLimit) {
            this.concurrentExecLimit = concurrentExecLimit;
        }
        public boolean canExecute() {
            // With a limit of 2: an empty list gives 2 > 0, which is true; after two joins, 2 > 2
            // is false, so a third join is refused.
            return this.concurrentExecLimit > this.workflows.size();
        }
        public synchronized boolean join(String rateLimitKey) {
            if (canExecute()) {
                this.workflows.add(rateLimitKey);
                return true;
            }
            return false;
        }
        public void leave(String rateLimitKey) {
            // Removes a single entry equal to the key; every entry in one entity is that entity's
            // own key, so this frees exactly one slot if any are held.
            this.workflows.remove(rateLimitKey);
        }

    }

}
