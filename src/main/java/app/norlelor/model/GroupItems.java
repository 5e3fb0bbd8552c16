/*
 * Holds a list of GroupItem entries, each with name, arrNo and seatCnt strings starting as "". The
 * list starts empty and getItems returns it directly for filling.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class GroupItems extends BaseResponse {
    private List<GroupItem> items = new ArrayList<>();

    public List<GroupItem> getItems() {
        return items;
    }

    public static class GroupItem extends ResponseItem {
        private String name = "";
        private String arrNo = "";
        private String seatCnt = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * getGroupId returns arrNo, as stored by setArrNo.
         */
        public String getGroupId() {
            return arrNo;
        }

        public void setArrNo(String arrNo) {
            this.arrNo = arrNo;
        }

        /**
         * getSeatCount returns the seatCnt string unparsed, so a caller needing a number must
         * convert it.
         */
        public String getSeatCount() {
            return seatCnt;
        }

        public void setSeatCnt(String seatCnt) {
            this.seatCnt = seatCnt;
        }
    }
}
