/*
 * A persisted key-value pair: key is the record identifier and is not auto-incremented, value is
 * the second stored member, and create builds one from the two strings.
 */
package com.torsara.common.util.settings;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class SettingData {
    @DataId(isAutoInc = false)
    @DataMember
    public String key;

    @DataMember
    public String value;

    public static SettingData create(String key, String value) {
        SettingData setting = new SettingData();
        setting.key = key;
        setting.value = value;

        return setting;
    }
}
