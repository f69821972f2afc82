package billing;

/** Billing defaults. */
public final class Def {
    /** How long (ms) a market request may take, as the remotes' time-out logs name it. */
    public static final long DEF_TIME_OUT = 30_000L;

    private Def() {
    }
}
