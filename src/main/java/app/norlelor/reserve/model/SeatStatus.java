package app.norlelor.reserve.model;

/**
 * info is null until assigned. seatNo is an int here, unlike the String seat numbers in
 * app.norlelor.model.
 */
public class SeatStatus {

    public boolean occupied;
    public SeatInfo info;

    public static class SeatInfo {
        public int seatNo;
        public int count;
    }
}
