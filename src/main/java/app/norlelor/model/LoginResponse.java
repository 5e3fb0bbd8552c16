/*
 * Adds userId and userName to the inherited result fields; of the two, only userName has a getter
 * here.
 */
package app.norlelor.model;

public class LoginResponse extends BaseResponse {
    private String userId = "";
    private String userName = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
