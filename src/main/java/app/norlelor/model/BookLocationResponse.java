/*
 * Holds a list of shelf-location entries alongside the inherited result fields. The list starts
 * empty and getLocationList returns the held list itself, not a copy, so callers fill it by adding
 * BookLocationItem objects through that getter. Several item getters read fields under other
 * names, so each value must be written with the matching setter noted below.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class BookLocationResponse extends BaseResponse {
    private List<BookLocationItem> locationList = new ArrayList<>();

    public List<BookLocationItem> getLocationList() {
        return locationList;
    }

    public static class BookLocationItem extends ResponseItem {
        private String locationInfo = "";
        private String shelfInfo = "";
        private String mapName = "";
        private String columnUseYn = "";
        private String bookShelfNo = "";
        private String totalColumnCnt = "";
        private String bookColumnNo = "";

        public String getLocationInfo() {
            return locationInfo;
        }

        public void setLocationInfo(String locationInfo) {
            this.locationInfo = locationInfo;
        }

        public void setShelfInfo(String shelfInfo) {
            this.shelfInfo = shelfInfo;
        }

        /**
         * getLocationCode returns the value stored by setMapName.
         */
        public String getLocationCode() {
            return mapName;
        }

        public void setMapName(String mapName) {
            this.mapName = mapName;
        }

        /**
         * getDetailYn returns the string stored by setColumnUseYn.
         */
        public String getDetailYn() {
            return columnUseYn;
        }

        public void setColumnUseYn(String columnUseYn) {
            this.columnUseYn = columnUseYn;
        }

        public void setBookShelfNo(String bookShelfNo) {
            this.bookShelfNo = bookShelfNo;
        }

        /**
         * getFloor returns the value stored by setTotalColumnCnt, not a separate field.
         */
        public String getFloor() {
            return totalColumnCnt;
        }

        public void setTotalColumnCnt(String totalColumnCnt) {
            this.totalColumnCnt = totalColumnCnt;
        }

        /**
         * getPosition returns the value stored by setBookColumnNo.
         */
        public String getPosition() {
            return bookColumnNo;
        }

        public void setBookColumnNo(String bookColumnNo) {
            this.bookColumnNo = bookColumnNo;
        }
    }
}
