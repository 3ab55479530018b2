/*
 * Tracks whether a connection is claimed: use() marks it busy and rejects a second claim until
 * close() releases it.
 */
package com.torsara.common.database;

public class BaseConnection {
    private boolean _isInUse;

    public boolean isInUse() {
        return _isInUse;
    }

    public void use() throws DbException {
        if (_isInUse) {
            throw new DbException("Connection is already in use.");
        }
        _isInUse = true;
    }

    public void close() {
        _isInUse = false;
    }

    /**
     * Does nothing in this class and leaves the in-use flag unchanged.
     */
    public void dispose() {

    }

}
