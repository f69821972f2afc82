package kr.co.sysavan.pinkfongid;

/**
 * The Pinkfong ID launchers ($Login, $ShowProfile) registered on the game's activity; the int is the kind
 * R8 merged them under.
 */
public abstract class PinkfongIDActivityResultLauncher {
    public final int kind;

    public PinkfongIDActivityResultLauncher(int kind) {
        this.kind = kind;
    }
}
