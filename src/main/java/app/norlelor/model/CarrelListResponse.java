/*
 * Holds a list of CarrelItem entries that starts empty; getItems returns the held list rather than
 * a copy, so entries are added through it.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class CarrelListResponse extends BaseResponse {
    private List<CarrelItem> items = new ArrayList<>();

    public List<CarrelItem> getItems() {
        return items;
    }

    public static class CarrelItem extends ResponseItem {
        private String roomNo = "";
        private String roomName = "";
        private String useYn = "";
        private String seatCnt = "";

        /**
         * getCarrelNo returns roomNo, set through setRoomNo.
         */
        public String getCarrelNo() {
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

        /**
         * getAvailable returns the useYn string as stored by setUseYn.
         */
        public String getAvailable() {
            return useYn;
        }

        public void setUseYn(String useYn) {
            this.useYn = useYn;
        }

        /**
         * getGroupId returns seatCnt, the value given to setSeatCnt, not a separate group field.
         */
        public String getGroupId() {
            return seatCnt;
        }

        public void setSeatCnt(String seatCnt) {
            this.seatCnt = seatCnt;
        }
    }
}
