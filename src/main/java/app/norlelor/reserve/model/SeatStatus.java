package app.norlelor.reserve.model;

/**
 * info is null until assigned. count is the number of books on loan (the /GetLendInfo.asp reply).
 */
public class SeatStatus {

    public boolean occupied;
    public SeatInfo info;

    public static class SeatInfo {
        public int count;
    }
}
