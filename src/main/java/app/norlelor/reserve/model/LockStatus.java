/*
 * Lock flag, number and nested info; info is null until assigned.
 */
package app.norlelor.reserve.model;

public class LockStatus {
    public boolean locked;
    public String lockNo;
    public LockInfo info;

    public static class LockInfo {
        public int seq;
        public String name;
    }
}
