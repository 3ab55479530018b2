/*
 * Generic message that carries a MessageType and an optional payload; the payload stays null when
 * the one-argument constructor is used.
 */
package com.torsara.player.hosting.alerts.view.messaging;

public class Message<T> {
    private MessageType _type;
    private T _extraInfo;

    public Message(MessageType type) {
        _type = type;
    }

    public Message(MessageType type, T extraInfo) {
        _type = type;
        _extraInfo = extraInfo;
    }

    public MessageType getType() {
        return _type;
    }

    public T getExtraInfo() {
        return _extraInfo;
    }
}
