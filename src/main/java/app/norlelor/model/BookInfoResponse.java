/*
 * Keeps locCode, userId, regNo, title and lendCheck for one book alongside the inherited result
 * code and message. Each starts as "", and this class gives only setters for them.
 */
package app.norlelor.model;

public class BookInfoResponse extends BaseResponse {
    private String locCode = "";
    private String userId = "";
    private String regNo = "";
    private String title = "";
    private String lendCheck = "";

    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLendCheck(String lendCheck) {
        this.lendCheck = lendCheck;
    }
}
