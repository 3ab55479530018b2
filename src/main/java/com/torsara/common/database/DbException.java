/*
 * Checked exception for the database helpers; one constructor builds its message from a format
 * pattern and arguments.
 */
package com.torsara.common.database;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(String format, String... args) {
        super(String.format(format, args));
    }
}
