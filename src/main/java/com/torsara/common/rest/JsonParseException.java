/*
 * Checked wrapper for a failure to read or map a JSON reply.
 */
package com.torsara.common.rest;

public class JsonParseException extends Exception {

    public JsonParseException(final Exception inner) {
        super(inner);
    }

}
