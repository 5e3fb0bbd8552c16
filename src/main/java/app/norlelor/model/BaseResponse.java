/*
 * Stores a result code and message, which every response type in this package inherits; both start
 * as "" until a setter replaces them.
 */
package app.norlelor.model;

public class BaseResponse {
    private String resultCode = "";
    private String resultMsg = "";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * getMessage returns the value stored by setResultMsg.
     */
    public String getMessage() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
