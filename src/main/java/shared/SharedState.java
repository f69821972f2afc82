package shared;

/** The state the membership launchers share (the default, SharedStates.INSTANCE, holds nothing). */
public interface SharedState {
}
