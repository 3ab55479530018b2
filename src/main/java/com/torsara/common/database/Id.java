/*
 * Model with one public string field, marked DataMember and as a data id that is not
 * auto-incremented; create sets that field to the given value.
 */
package com.torsara.common.database;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class Id {
    @DataId(isAutoInc = false)
    @DataMember
    public String _id;

    public static Id create(String value) {
        Id id = new Id();
        id._id = value;
        return id;
    }
}
