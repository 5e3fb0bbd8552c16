/*
 * Holds one page of memos: totCnt and page strings plus a list of MemoItem entries. The list
 * starts empty and getItems returns the held list, so entries are added through it. totCnt and
 * page can only be set, not read, in this class.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class MemoListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<MemoItem> items = new ArrayList<>();

    public List<MemoItem> getItems() {
        return items;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Each item keeps eight strings that start at "". Every one except userId can be read back
     * through a getter of the matching name.
     */
    public static class MemoItem extends ResponseItem {
        private String groupMemoSeq = "";
        private String seqId = "";
        private String groupId = "";
        private String contents = "";
        private String userId = "";
        private String userName = "";
        private String memoDt = "";
        private String delYn = "";

        public String getGroupMemoSeq() {
            return groupMemoSeq;
        }

        public String getSeqId() {
            return seqId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getContents() {
            return contents;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * getMemoDt returns the date string as stored, without parsing.
         */
        public String getMemoDt() {
            return memoDt;
        }

        /**
         * getDelYn returns the flag as the raw string from setDelYn, so callers compare text
         * rather than a boolean.
         */
        public String getDelYn() {
            return delYn;
        }

        public void setGroupMemoSeq(String groupMemoSeq) {
            this.groupMemoSeq = groupMemoSeq;
        }

        public void setSeqId(String seqId) {
            this.seqId = seqId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setMemoDt(String memoDt) {
            this.memoDt = memoDt;
        }

        public void setDelYn(String delYn) {
            this.delYn = delYn;
        }
    }
}
