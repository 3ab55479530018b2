/*
 * Key-value persistence contract: load every stored setting, or read, write or delete one key.
 */
package com.torsara.common.util.settings;

import java.util.List;

public interface ISettingsProvider {
    List<SettingData> get();

    String get(String key);

    void set(String key, String value);

    void delete(String key);
}
