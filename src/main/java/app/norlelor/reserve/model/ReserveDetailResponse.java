package app.norlelor.reserve.model;

import java.util.List;

/**
 * Public fields with no defaults. summary, items and tags stay null, and ints stay 0, until
 * assigned, so check for null before iterating.
 */
public class ReserveDetailResponse {

    public boolean success;
    public ReserveSummary summary;

    public static class ReserveSummary {
        public int totalCount;
        public List<ReserveDetail> items;
    }

    public static class ReserveDetail {
        public int id;
        public String title;
        public String date;
        public String place;
        public List<Tag2> tags;
    }

    public static class Tag2 {
        public String name;
    }
}
