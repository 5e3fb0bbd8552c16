/*
 * Stores a user card's name, userId, patName, deptName, qrCode, photoUrl and userType on top of
 * the inherited result fields, each starting as "". Several getters read these fields under
 * different names, noted at each getter below.
 */
package app.norlelor.model;

public class CardInfo extends BaseResponse {
    private String userName = "";
    private String userId = "";
    private String patName = "";
    private String deptName = "";
    private String qrCode = "";
    private String photoUrl = "";
    private String userType = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getUserNo returns the value stored by setUserId.
     */
    public String getUserNo() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    /**
     * getDepartment returns the value stored by setDeptName.
     */
    public String getDepartment() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * getQrData returns the qrCode string exactly as stored, without decoding it.
     */
    public String getQrData() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * getLevel returns the userType string stored by setUserType.
     */
    public String getLevel() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
