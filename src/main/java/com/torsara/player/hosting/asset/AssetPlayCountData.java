/*
 * One row per asset id holding its play count. The caller supplies the id rather than having it
 * auto-incremented, and create fills in only the id.
 */
package com.torsara.player.hosting.asset;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class AssetPlayCountData {
    @DataId(isAutoInc = false)
    @DataMember
    public String _id;

    @DataMember
    public int count;

    public static AssetPlayCountData create(String id) {
        AssetPlayCountData data = new AssetPlayCountData();
        data._id = id;
        return data;
    }
}
