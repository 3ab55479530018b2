package com.torsara.player.hosting.alerts.view.alertview.state;

import com.torsara.player.hosting.alerts.view.messaging.Message;

/**
 * State Machine that handles current states and global states. This is NOT thread-safe
 *
 * @param <T> State class type
 */
public class StateMachine<T> {

    private T _owner;
    private State<T> _currentState;

    /**
     * Global state receives every message the current state does not handle.
     */
    private State<T> _globalState;

    public StateMachine(T owner) {
        this._owner = owner;
    }

    public State<T> getCurrentState() {
        return _currentState;
    }

    /**
     * The old state exits before the new one enters. A null state throws here, since enter is
     * called on it.
     */
    public void setCurrentState(State<T> newState) {
        if (this._currentState != null) {
            this._currentState.exit(_owner);
        }

        this._currentState = newState;
        // An enter that itself changes state nests inside this call; the later state wins.
        this._currentState.enter(_owner);
    }

    public void setGlobalState(State<T> newState) {
        if (_globalState != null) {
            _globalState.exit(_owner);
        }

        _globalState = newState;
        _globalState.enter(_owner);
    }

    public void handleMessage(Message message) {
        boolean msgHandled = false;

        if (this._currentState != null) {
            msgHandled = this._currentState.onMessage(_owner, message);
        }

        // The global state is asked only when the current state returns false.
        if (!msgHandled && _globalState != null) {
            _globalState.onMessage(_owner, message);
        }
    }
}
