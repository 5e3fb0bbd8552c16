/*
 * Holds one page of group memos: totCnt and page strings plus a list of GroupMemoItem entries. The
 * list starts empty and getItems returns the held list, so entries are added through it. totCnt
 * and page have only setters here.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class GroupMemoListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<GroupMemoItem> items = new ArrayList<>();

    public List<GroupMemoItem> getItems() {
        return items;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Each item keeps groupMemoSeq, groupMemoName and delYn as strings that start at "".
     */
    public static class GroupMemoItem extends ResponseItem {
        private String groupMemoSeq = "";
        private String groupMemoName = "";
        private String delYn = "";

        public String getGroupMemoSeq() {
            return groupMemoSeq;
        }

        public String getGroupMemoName() {
            return groupMemoName;
        }

        public void setGroupMemoSeq(String groupMemoSeq) {
            this.groupMemoSeq = groupMemoSeq;
        }

        public void setGroupMemoName(String groupMemoName) {
            this.groupMemoName = groupMemoName;
        }

        public void setDelYn(String delYn) {
            this.delYn = delYn;
        }
    }
}
