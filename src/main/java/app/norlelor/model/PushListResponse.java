/*
 * Holds one page of push entries: totCnt and page strings plus a list of PushItem entries that
 * starts empty and is filled through getItems. Each PushItem holds pushGb, pushId, pushDt and
 * pushMsg strings that start at "" and are written only through setters.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class PushListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<PushItem> items = new ArrayList<>();

    public List<PushItem> getItems() {
        return items;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public static class PushItem extends ResponseItem {
        private String pushGb = "";
        private String pushId = "";
        private String pushDt = "";
        private String pushMsg = "";

        public void setPushGb(String pushGb) {
            this.pushGb = pushGb;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public void setPushDt(String pushDt) {
            this.pushDt = pushDt;
        }

        public void setPushMsg(String pushMsg) {
            this.pushMsg = pushMsg;
        }
    }
}
