/*
 * A success flag and message; message is null until assigned.
 */
package app.norlelor.reserve.model;

public class ResultState {
    public boolean ok;
    public String message;
}
