/*
 * BaseResponse subtype adding a message that starts empty, with only a setter.
 */
package app.norlelor.model;

public class RunChargeResponse extends BaseResponse {
    private String message = "";

    public void setMessage(String message) {
        this.message = message;
    }
}
