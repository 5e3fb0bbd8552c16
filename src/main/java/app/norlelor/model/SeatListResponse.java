/*
 * Holds one page of seat rows: a total count, a page value and a list of SeatItem records, each
 * with room, seat, time window, status and reservation fields stored as strings. The list is
 * created empty with no setter, and getSeats returns it directly, so rows are added through that
 * list. totCnt is written through setTotCnt and read through getTotalCount.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * totCnt and page start as "". page can be set, but this class has no getter for it.
 */
public class SeatListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<SeatItem> seats = new ArrayList<>();

    /**
     * Returns totCnt as text, "" until setTotCnt is called; Integer.parseInt("") throws a
     * NumberFormatException, so any numeric use should check for empty first.
     */
    public String getTotalCount() {
        return totCnt;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    /**
     * Returns the live list, not a copy; adding or removing through it changes this response.
     */
    public List<SeatItem> getSeats() {
        return seats;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * All fields start as "". Getters return "" until a value is set, and return null only if a
     * setter was given null. roomNo can be set but is never read in this class.
     */
    public static class SeatItem extends ResponseItem {
        private String roomNo = "";
        private String roomNm = "";
        private String seatNo = "";
        private String startTm = "";
        private String endTm = "";
        /**
         * statCode and statNm are set separately, and nothing here checks that a name matches its
         * code.
         */
        private String statCode = "";
        private String statNm = "";
        private String mainChk = "";
        private String reserveNo = "";
        private String useDt = "";
        private String roomGb = "";

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public String getRoomNm() {
            return roomNm;
        }

        public void setRoomNm(String roomNm) {
            this.roomNm = roomNm;
        }

        public String getSeatNo() {
            return seatNo;
        }

        public void setSeatNo(String seatNo) {
            this.seatNo = seatNo;
        }

        public String getStartTm() {
            return startTm;
        }

        public void setStartTm(String startTm) {
            this.startTm = startTm;
        }

        public String getEndTm() {
            return endTm;
        }

        public void setEndTm(String endTm) {
            this.endTm = endTm;
        }

        public String getStatCode() {
            return statCode;
        }

        public void setStatCode(String statCode) {
            this.statCode = statCode;
        }

        public String getStatNm() {
            return statNm;
        }

        public void setStatNm(String statNm) {
            this.statNm = statNm;
        }

        public String getMainChk() {
            return mainChk;
        }

        public void setMainChk(String mainChk) {
            this.mainChk = mainChk;
        }

        public String getReserveNo() {
            return reserveNo;
        }

        public void setReserveNo(String reserveNo) {
            this.reserveNo = reserveNo;
        }

        public String getUseDt() {
            return useDt;
        }

        public void setUseDt(String useDt) {
            this.useDt = useDt;
        }

        public String getRoomGb() {
            return roomGb;
        }

        public void setRoomGb(String roomGb) {
            this.roomGb = roomGb;
        }
    }
}
