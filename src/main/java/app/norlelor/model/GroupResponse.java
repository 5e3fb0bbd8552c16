/*
 * Holds a title and a list of GroupItem rows, each with a code, label and note as strings. title
 * has a setter but no getter here, and the list has no setter, so rows are added to the list that
 * getItems returns.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class GroupResponse extends BaseResponse {
    private String title = "";
    private List<GroupItem> items = new ArrayList<>();

    public List<GroupItem> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class GroupItem extends ResponseItem {
        private String code = "";
        private String label = "";
        private String note = "";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
