/*
 * Stand-in for the JDK-internal annotation of the same name (absent from JDK 17 and Android): a marker only.
 */
package com.sun.istack.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NotNull {
}
