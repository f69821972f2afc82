package kr.co.sysavan.cocos2dx.common;

/** Runnables by case: 25 hands a message from the game's client side to the host's listener. */
public final class MessageRunnable implements Runnable {
    private final int variant;
    private final String key;
    private final String value;

    public MessageRunnable(int variant, String key, String value) {
        this.variant = variant;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        // Only case 25 exists. Any other number throws rather than silently dropping the message.
        if (variant != 25) {
            throw new IllegalArgumentException("runnable " + variant);
        }
        HostClientProxy.forwardMessageFromClient(key, value);
    }
}
