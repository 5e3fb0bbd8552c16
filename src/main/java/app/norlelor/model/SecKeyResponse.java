/*
 * BaseResponse subtype holding one key string; getEncryptionKey returns what setSecKey stored,
 * empty until set.
 */
package app.norlelor.model;

public class SecKeyResponse extends BaseResponse {
    private String secKey = "";

    public String getEncryptionKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }
}
