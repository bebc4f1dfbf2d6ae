package com.selvara.eventbus.message;

/**
 * Posted sticky when the location state changes: 0 located, 1 failed or off, 2 locating.
 */
public class LocateStateChangeMessage {

    private final int state;

    public LocateStateChangeMessage(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
