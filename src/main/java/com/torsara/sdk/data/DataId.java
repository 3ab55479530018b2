package com.torsara.sdk.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation applied to a member/field that should be a key for the model.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DataId {
    // Required on every use, since it has no default; read at runtime because of the RUNTIME
    // retention.
    boolean isAutoInc();
}
