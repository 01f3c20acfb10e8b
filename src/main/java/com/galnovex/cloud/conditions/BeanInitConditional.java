/*
 * Lets Spring build the configuration it guards only when MwClientStartUp.getstatus() returns
 * true; the context and annotation metadata passed in are never read.
 */
package com.galnovex.cloud.conditions;

import com.galnovex.cloud.mwclient.MwClientStartUp;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class BeanInitConditional implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return MwClientStartUp.getstatus();
    }
}
