package com.sohu.inputmethod.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that uses the network: CTANetPermissionAspect runs it only after the user's
 * network consent. Read reflectively at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CTANetPermission {
    /** CTANetPermissionAspect.CHECK_TYPE_KEYBOARD or CHECK_TYPE_ACTIVITY. */
    int checkType();

    /** Whether refusing closes the activity. */
    boolean needFinish();
}
