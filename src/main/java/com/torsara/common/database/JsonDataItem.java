/*
 * Model with a string id and a body string, both public DataMember fields, so the reflection
 * helpers map each one to a column; the id is a data id that is not auto-incremented.
 */
package com.torsara.common.database;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class JsonDataItem {
    @DataId(isAutoInc = false)
    @DataMember
    public String _id;
    @DataMember
    public String body;

    public static JsonDataItem create(String id, String body) {
        JsonDataItem item = new JsonDataItem();
        item._id = id;
        item.body = body;
        return item;
    }
}
