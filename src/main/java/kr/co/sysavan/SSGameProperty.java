package kr.co.sysavan;

/** The game's property store settings: the game's activity turns encryption of the stored properties on. */
public final class SSGameProperty {
    private static boolean encryptMode;

    private SSGameProperty() {
    }

    public static void setEncryptMode(boolean encrypt) {
        encryptMode = encrypt;
    }
}
