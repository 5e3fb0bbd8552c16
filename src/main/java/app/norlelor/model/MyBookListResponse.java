/*
 * Holds one page of book entries: totCnt and page strings plus a list of MyBookItem entries. The
 * list starts empty and is filled through getBookList, since that returns the held list. Some item
 * getters use other names than their setters.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class MyBookListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<MyBookItem> bookList = new ArrayList<>();

    public List<MyBookItem> getBookList() {
        return bookList;
    }

    /**
     * getTotalCount returns the string given to setTotCnt, or "" before any call.
     */
    public String getTotalCount() {
        return totCnt;
    }

    public void setTotCnt(String totCnt) {
        this.totCnt = totCnt;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public static class MyBookItem extends ResponseItem {
        private String bookId = "";
        private String bookTitle = "";
        private String author = "";
        private String publisher = "";
        private String pubYear = "";
        private String markNo = "";

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        /**
         * getTitle returns bookTitle, written through setBookTitle.
         */
        public String getTitle() {
            return bookTitle;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        /**
         * getPublishYear returns pubYear from setPubYear as an unparsed string.
         */
        public String getPublishYear() {
            return pubYear;
        }

        public void setPubYear(String pubYear) {
            this.pubYear = pubYear;
        }

        public void setMarkNo(String markNo) {
            this.markNo = markNo;
        }
    }
}
