/*
 * Holds a list of MemoMainItem entries, each with groupId, groupNm, newCnt and newYn strings.
 * These start as "" and read back through getters of matching names. The list starts empty and
 * getItems returns it directly for filling.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class MemoMainResponse extends BaseResponse {
    private List<MemoMainItem> items = new ArrayList<>();

    public List<MemoMainItem> getItems() {
        return items;
    }

    public static class MemoMainItem extends ResponseItem {
        private String groupId = "";
        private String groupNm = "";
        private String newCnt = "";
        private String newYn = "";

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNm() {
            return groupNm;
        }

        /**
         * newCnt is returned as the stored string, so a caller wanting a number must parse it. It
         * returns "" before it is set.
         */
        public String getNewCnt() {
            return newCnt;
        }

        public String getNewYn() {
            return newYn;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupNm(String groupNm) {
            this.groupNm = groupNm;
        }

        public void setNewCnt(String newCnt) {
            this.newCnt = newCnt;
        }

        public void setNewYn(String newYn) {
            this.newYn = newYn;
        }
    }
}
