/*
 * Carries one message string alongside the BaseResponse fields; the field is public and null until
 * assigned.
 */
package app.norlelor.model;

public class StatusResponse extends BaseResponse {

    public String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
