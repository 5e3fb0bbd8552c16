/*
 * Holds a list of PushSettingItem entries, each a pushId, pushName and pushUse string that starts
 * as "" and reads back through a getter of the same name. The list starts empty and getItems
 * returns it directly for adding entries.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class PushSettingListResponse extends BaseResponse {
    private List<PushSettingItem> items = new ArrayList<>();

    public List<PushSettingItem> getItems() {
        return items;
    }

    public static class PushSettingItem extends ResponseItem {
        private String pushId = "";
        private String pushName = "";
        private String pushUse = "";

        public String getPushId() {
            return pushId;
        }

        public String getPushName() {
            return pushName;
        }

        /**
         * pushUse is returned as the raw stored string, not as a boolean.
         */
        public String getPushUse() {
            return pushUse;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public void setPushName(String pushName) {
            this.pushName = pushName;
        }

        public void setPushUse(String pushUse) {
            this.pushUse = pushUse;
        }
    }
}
