/*
 * Holds a list of ReserveItem rows, each describing a room by number and name together with a use
 * flag, a time window, seat counts and a usage rate, all as strings. The list is created empty
 * with no setter, and getReserves returns it directly, so rows are added to that list.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class ReserveListResponse extends BaseResponse {
    private List<ReserveItem> reserves = new ArrayList<>();

    /**
     * Returns the live list, not a copy; changes made through it show up in this response.
     */
    public List<ReserveItem> getReserves() {
        return reserves;
    }

    /**
     * All fields start as "". useYn, timeStart, timeEnd, remainSeat and useRate have setters only.
     * Only roomNo, roomName, totalSeat and useSeat can be read back.
     */
    public static class ReserveItem extends ResponseItem {
        private String roomNo = "";
        private String roomName = "";
        private String useYn = "";
        private String timeStart = "";
        private String timeEnd = "";
        /**
         * Seat counts are strings, so comparing or subtracting totalSeat and useSeat needs parsing
         * first; an unset count is "", which Integer.parseInt rejects with a
         * NumberFormatException.
         */
        private String totalSeat = "";
        private String useSeat = "";
        private String remainSeat = "";
        private String useRate = "";

        public String getRoomNo() {
            return roomNo;
        }

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public void setUseYn(String useYn) {
            this.useYn = useYn;
        }

        public void setTimeStart(String timeStart) {
            this.timeStart = timeStart;
        }

        public void setTimeEnd(String timeEnd) {
            this.timeEnd = timeEnd;
        }

        public String getTotalSeat() {
            return totalSeat;
        }

        public void setTotalSeat(String totalSeat) {
            this.totalSeat = totalSeat;
        }

        public String getUseSeat() {
            return useSeat;
        }

        public void setUseSeat(String useSeat) {
            this.useSeat = useSeat;
        }

        public void setRemainSeat(String remainSeat) {
            this.remainSeat = remainSeat;
        }

        public void setUseRate(String useRate) {
            this.useRate = useRate;
        }
    }
}
