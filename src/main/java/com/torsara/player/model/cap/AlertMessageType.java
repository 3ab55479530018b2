/*
 * Lists three alert message kinds, Alert, Update and Cancel, with no behaviour attached.
 */
package com.torsara.player.model.cap;

public enum AlertMessageType {
	Alert,
	Update,
	Cancel
}
