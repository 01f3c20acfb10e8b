/*
 * Evaluating this Spring condition starts the middleware client as a side effect. It sets Spring
 * Boot mode before starting, and the guarded configuration is always allowed to load.
 */
package com.galnovex.cloud.conditions;

import com.galnovex.cloud.mwclient.MwClientStartUp;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class SpringBootInitConditional implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            if(!MwClientStartUp.getstatus()) {
                MwClientStartUp.setSpringboot(true);
                MwClientStartUp.starup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed startup is only printed, so the configuration still applies.
        return true;
    }
}
