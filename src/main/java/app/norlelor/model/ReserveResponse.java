/*
 * Holds a resultCount string and a list of BookItem entries, each with eleven strings such as
 * recn, regno, stitle, author and callnumber. The list starts empty and getBooks returns the held
 * list, so entries are added through it rather than replaced.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class ReserveResponse extends BaseResponse {
    /**
     * resultCount is stored as given and is not tied to the size of books, so the two can differ.
     */
    private String resultCount = "";
    private List<BookItem> books = new ArrayList<>();

    public List<BookItem> getBooks() {
        return books;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * Every field starts as "" and is written only through setters whose names keep the fields'
     * lower-case spelling, such as setPubyear and setCallnumber.
     */
    public static class BookItem extends ResponseItem {
        private String recn = "";
        private String regno = "";
        private String stitle = "";
        private String author = "";
        private String publisher = "";
        private String pubyear = "";
        private String hloc = "";
        private String position = "";
        private String callnumber = "";
        /**
         * lendcount and resvcount stay strings, so a caller must parse them before counting with
         * them. An unset value is "".
         */
        private String lendcount = "";
        private String resvcount = "";

        public void setRecn(String recn) {
            this.recn = recn;
        }

        public void setRegno(String regno) {
            this.regno = regno;
        }

        public void setStitle(String stitle) {
            this.stitle = stitle;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public void setPubyear(String pubyear) {
            this.pubyear = pubyear;
        }

        public void setHloc(String hloc) {
            this.hloc = hloc;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setCallnumber(String callnumber) {
            this.callnumber = callnumber;
        }

        public void setLendcount(String lendcount) {
            this.lendcount = lendcount;
        }

        public void setResvcount(String resvcount) {
            this.resvcount = resvcount;
        }
    }
}
