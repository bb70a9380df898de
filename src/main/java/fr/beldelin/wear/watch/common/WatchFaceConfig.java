package fr.beldelin.wear.watch.common;

/**
 * Parts of the base64 public key that the purchases of this face are signed with. The key is not
 * in the repository: without it no purchase passes the signature check.
 */
public class WatchFaceConfig {
    /**
     * verifyPurchase returns false for every purchase when the key it is given is empty or is not
     * a base64 X.509 RSA public key.
     */
    public static final String base64EncodedPublicKey1 = "";
    public static final String base64EncodedPublicKey2 = "";
    public static final String base64EncodedPublicKey3 = "";
}
