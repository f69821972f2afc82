package kr.co.sysavan.sscore;

/** The store the game is published on (its name as the studio's servers know it), set with StoreInfo. */
public final class PublishStore {
    static PublishStore info = new PublishStore("googlemarket");
    public final String storeName;

    PublishStore(String storeName) {
        this.storeName = storeName;
    }

    public static PublishStore getInfo() {
        return info;
    }
}
