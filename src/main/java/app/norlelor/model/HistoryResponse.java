/*
 * Holds one page of history entries with totCnt, page, limitCntTxt and limitDateTxt strings and a
 * list of HistoryItem entries. The list starts empty and is filled through getItems, which returns
 * the held list. The other fields are set only through setters.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class HistoryResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private String limitCntTxt = "";
    private String limitDateTxt = "";
    private List<HistoryItem> items = new ArrayList<>();

    public List<HistoryItem> getItems() {
        return items;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setLimitCntTxt(String limitCntTxt) {
        this.limitCntTxt = limitCntTxt;
    }

    public void setLimitDateTxt(String limitDateTxt) {
        this.limitDateTxt = limitDateTxt;
    }

    /**
     * Each item holds limitDate, limitGB, limitRoom and limitTime as strings that start at "" and
     * are written through setters; this class gives no getters for them.
     */
    public static class HistoryItem extends ResponseItem {
        private String limitDate = "";
        private String limitGB = "";
        private String limitRoom = "";
        private String limitTime = "";

        public void setLimitDate(String limitDate) {
            this.limitDate = limitDate;
        }

        public void setLimitGB(String limitGB) {
            this.limitGB = limitGB;
        }

        public void setLimitRoom(String limitRoom) {
            this.limitRoom = limitRoom;
        }

        public void setLimitTime(String limitTime) {
            this.limitTime = limitTime;
        }
    }
}
