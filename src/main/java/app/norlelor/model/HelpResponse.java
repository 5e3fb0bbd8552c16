/*
 * Holds a list of HelpItem entries, each with one image URL; getImageUrl returns what setImgUrl
 * stored. The list starts empty and getItems returns it for filling.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class HelpResponse extends BaseResponse {
    private List<HelpItem> items = new ArrayList<>();

    public List<HelpItem> getItems() {
        return items;
    }

    public static class HelpItem extends ResponseItem {
        private String imgUrl = "";

        public String getImageUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
