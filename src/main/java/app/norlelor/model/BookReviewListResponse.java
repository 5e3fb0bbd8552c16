/*
 * Holds one page of reviews: a totCnt string, a page string and a list of BookReviewItem entries.
 * The list starts empty and getReviews returns the held list itself, so entries are added through
 * it. Each item pairs its setters with getters of other names, so writing and reading a value use
 * different method names.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class BookReviewListResponse extends BaseResponse {
    private String totCnt = "";
    private String page = "";
    private List<BookReviewItem> reviews = new ArrayList<>();

    public List<BookReviewItem> getReviews() {
        return reviews;
    }

    /**
     * Returns the string given to setTotCnt, unparsed; it stays "" until set.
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

    public static class BookReviewItem extends ResponseItem {
        private String seqId = "";
        private String review = "";
        private String userName = "";
        private String userId = "";
        private String reviewDt = "";
        private String delYn = "";

        /**
         * These getters read fields under other names: getReviewId returns seqId, getReviewText
         * returns review, getWriter returns userName and getWriteDate returns reviewDt.
         */
        public String getReviewId() {
            return seqId;
        }

        public void setSeqId(String seqId) {
            this.seqId = seqId;
        }

        public String getReviewText() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getWriter() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getWriteDate() {
            return reviewDt;
        }

        public void setReviewDt(String reviewDt) {
            this.reviewDt = reviewDt;
        }

        /**
         * getEditable returns the delYn string as stored by setDelYn, with no conversion to a
         * boolean.
         */
        public String getEditable() {
            return delYn;
        }

        public void setDelYn(String delYn) {
            this.delYn = delYn;
        }
    }
}
