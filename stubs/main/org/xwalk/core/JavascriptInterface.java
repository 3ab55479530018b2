/*
 * Stand-in for Crosswalk (org.xwalk.core.JavascriptInterface), a browser engine that no registry
 * serves: marks the methods a page may call on an attached object.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
