// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): declared start-order dependencies.
package com.caldanix.gsa.common.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the configs of the services that must be started before the annotated one. With
 * allDependenciesRequired false, one present dependency is enough.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlatformServiceDependency {
    Class<? extends PlatformServiceConfig>[] dependentServices();

    boolean allDependenciesRequired() default true;
}
