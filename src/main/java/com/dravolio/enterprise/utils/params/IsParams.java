/*
 * Runtime-retained annotation for fields, carrying an optional int id that defaults to -1, so
 * reflection can read it.
 */
package com.dravolio.enterprise.utils.params;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface IsParams {
    int id() default -1;
}
