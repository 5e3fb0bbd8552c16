/*
 * Holds a key, a date and a list of UseItem rows with room, start and end time, remaining time,
 * status and memo, all as strings. key and date have no accessors here, so nothing in this class
 * changes them from "". UseItem has setters but no getters, so its values can be written but not
 * read back through this class.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class UseResponse extends BaseResponse {
    private String key = "";
    private String date = "";
    private List<UseItem> items = new ArrayList<>();

    public List<UseItem> getItems() {
        return items;
    }

    public static class UseItem extends ResponseItem {
        private String roomNo = "";
        private String startTm = "";
        private String endTm = "";
        private String remTm = "";
        private String status = "";
        private String memo = "";

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public void setStartTm(String startTm) {
            this.startTm = startTm;
        }

        public void setEndTm(String endTm) {
            this.endTm = endTm;
        }

        public void setRemTm(String remTm) {
            this.remTm = remTm;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }
    }
}
