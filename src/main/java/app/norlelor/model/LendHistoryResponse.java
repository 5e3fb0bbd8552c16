/*
 * Holds a resultCount string and a list of LendHistoryItem entries, each with lendLoc,
 * lendLocName, lendType, regNo, recn, stitle and three date strings. The list starts empty and
 * getItems returns the held list, so callers add entries through it.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class LendHistoryResponse extends BaseResponse {
    /**
     * resultCount keeps whatever string setResultCount received; nothing here checks it against
     * the list size.
     */
    private String resultCount = "";
    private List<LendHistoryItem> items = new ArrayList<>();

    public List<LendHistoryItem> getItems() {
        return items;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * All nine fields start as "", and the dates stay in whatever string form the setters
     * received, since nothing here parses them.
     */
    public static class LendHistoryItem extends ResponseItem {
        private String lendLoc = "";
        private String lendLocName = "";
        private String lendType = "";
        private String regNo = "";
        private String recn = "";
        private String stitle = "";
        private String lendDate = "";
        private String dischargeDate = "";
        private String dueDate = "";

        public void setLendLoc(String lendLoc) {
            this.lendLoc = lendLoc;
        }

        public void setLendLocName(String lendLocName) {
            this.lendLocName = lendLocName;
        }

        public void setLendType(String lendType) {
            this.lendType = lendType;
        }

        public void setRegNo(String regNo) {
            this.regNo = regNo;
        }

        public void setRecn(String recn) {
            this.recn = recn;
        }

        public void setStitle(String stitle) {
            this.stitle = stitle;
        }

        public void setLendDate(String lendDate) {
            this.lendDate = lendDate;
        }

        public void setDischargeDate(String dischargeDate) {
            this.dischargeDate = dischargeDate;
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }
    }
}
