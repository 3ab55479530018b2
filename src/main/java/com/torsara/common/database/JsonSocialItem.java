/*
 * Adds a feedId field to the id-and-body model; getFields and getDataMembers also return the
 * inherited public fields, so all three map to columns.
 */
package com.torsara.common.database;

import com.torsara.sdk.data.DataMember;

public class JsonSocialItem extends JsonDataItem {
    @DataMember
    public String feedId;

    public static JsonSocialItem create(String id, String feedId, String body) {
        JsonSocialItem item = new JsonSocialItem();
        item._id = id;
        item.feedId = feedId;
        item.body = body;
        return item;
    }
}
