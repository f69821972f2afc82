package kr.co.sysavan.sscore;

/** The app's own settings that the libraries' requests carry. */
public final class CoreConfig {
    /** The app's package name (the application id), set when the membership part is first wired. */
    public static String applicationId;

    /**
     * Holds only static state and is never instantiated.
     */
    private CoreConfig() {
    }
}
