/*
 * The one SharedState instance, INSTANCE; the private constructor blocks any other.
 */
package sharedstates;

import shared.SharedState;

public final class SharedStates implements SharedState {
    public static final SharedStates INSTANCE = new SharedStates();

    private SharedStates() {
    }
}
