package com.torsara.player.setup.renderable;

import java.util.Map;

/**
 * Interface defining a method of retrieving mappings and setting configuration data
 */
public interface IVariable {

    /**
     * Retrieve all mapped sub variables of current variable.
     *
     * @return map with all mapped sub variables
     */
    Map<String, IVariable> getMappings();

    /**
     * Sets data to current variable.
     *
     * @param key
     * @param value
     * @param scale
     */
    void setData(String key, String value, float scale);
}
