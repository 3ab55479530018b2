/*
 * Kinds of message a Message can carry: move, stop or update.
 */
package com.torsara.player.hosting.alerts.view.messaging;

public enum MessageType {
    Move,
    Stop,
    UpdateMessage
}
