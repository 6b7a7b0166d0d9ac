/*
 * Marker annotation with no members, kept at runtime and allowed on types, methods and
 * constructors.
 */
package com.sohu.inputmethod.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface DebugLog {
}
