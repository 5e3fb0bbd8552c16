/*
 * Holds a list of Library entries, each a code and name pair with both strings starting as "". The
 * list starts empty and getLibraries returns it directly, so entries are added through that
 * getter.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class LibraryInfo extends BaseResponse {
    private List<Library> libraries = new ArrayList<>();

    public List<Library> getLibraries() {
        return libraries;
    }

    public static class Library extends ResponseItem {
        private String code = "";
        private String name = "";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
