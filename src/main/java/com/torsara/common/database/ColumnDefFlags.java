/*
 * Column markers combined in an EnumSet; NONE marks a column with no special role.
 */
package com.torsara.common.database;

public enum ColumnDefFlags {
    NONE,
    PRIMARY_KEY,
    AUTO_INCREMENT

}
