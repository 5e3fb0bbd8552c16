package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * message and floor start as "". floor can be set, but this class has no getter for it.
 */
public class SeatListResponse extends BaseResponse {
    private String message = "";
    private String floor = "";
    private List<SeatItem> seats = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the live list, so changes a caller makes stay in this response.
     */
    public List<SeatItem> getSeats() {
        return seats;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * All fields start as "". Getters return "" until a value is set, and return null only if a
     * setter was given null. key can be set but is never read in this class.
     */
    public static class SeatItem extends ResponseItem {
        private String key = "";
        private String seatNo = "";
        private String seatNm = "";
        private String roomNm = "";
        private String seatLoc = "";
        private String useDt = "";
        private String useStm = "";
        private String useEtm = "";
        private String status = "";
        private String statusNm = "";
        private String remTm = "";

        public void setKey(String key) {
            this.key = key;
        }

        public String getSeatNo() {
            return seatNo;
        }

        public void setSeatNo(String seatNo) {
            this.seatNo = seatNo;
        }

        public String getSeatNm() {
            return seatNm;
        }

        public void setSeatNm(String seatNm) {
            this.seatNm = seatNm;
        }

        public String getRoomNm() {
            return roomNm;
        }

        public void setRoomNm(String roomNm) {
            this.roomNm = roomNm;
        }

        public String getSeatLoc() {
            return seatLoc;
        }

        public void setSeatLoc(String seatLoc) {
            this.seatLoc = seatLoc;
        }

        public String getUseDt() {
            return useDt;
        }

        public void setUseDt(String useDt) {
            this.useDt = useDt;
        }

        public String getUseStm() {
            return useStm;
        }

        public void setUseStm(String useStm) {
            this.useStm = useStm;
        }

        public String getUseEtm() {
            return useEtm;
        }

        public void setUseEtm(String useEtm) {
            this.useEtm = useEtm;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusNm() {
            return statusNm;
        }

        public void setStatusNm(String statusNm) {
            this.statusNm = statusNm;
        }

        public String getRemTm() {
            return remTm;
        }

        public void setRemTm(String remTm) {
            this.remTm = remTm;
        }
    }
}
