package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * reserves starts empty, and getReserves returns the same list, not a copy.
 */
public class ReserveListResponse extends BaseResponse {
    private List<ReserveItem> reserves = new ArrayList<>();

    public List<ReserveItem> getReserves() {
        return reserves;
    }

    /**
     * All fields start as "". startTm, endTm, memo, email and remark have setters only. Only
     * reserveNo, roomNo, status and phone can be read back.
     */
    public static class ReserveItem extends ResponseItem {
        private String reserveNo = "";
        private String roomNo = "";
        private String startTm = "";
        private String endTm = "";
        private String memo = "";
        private String status = "";
        private String phone = "";
        private String email = "";
        private String remark = "";

        public String getReserveNo() {
            return reserveNo;
        }

        public void setReserveNo(String reserveNo) {
            this.reserveNo = reserveNo;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public void setStartTm(String startTm) {
            this.startTm = startTm;
        }

        public void setEndTm(String endTm) {
            this.endTm = endTm;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
