/*
 * Holds a list of CheckItem rows, each with a code, label, note and use flag stored as strings.
 * The list is created empty with no setter, and getItems returns it directly, so rows are added
 * through that list.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class CheckResponse extends BaseResponse {
    private List<CheckItem> items = new ArrayList<>();

    public List<CheckItem> getItems() {
        return items;
    }

    public static class CheckItem extends ResponseItem {
        private String code = "";
        private String label = "";
        private String note = "";
        /**
         * useYn starts as "N" while the other fields start as "", so an item whose flag was never
         * set reads as "N".
         */
        private String useYn = "N";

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

        public String getUseYn() {
            return useYn;
        }

        public void setUseYn(String useYn) {
            this.useYn = useYn;
        }
    }
}
