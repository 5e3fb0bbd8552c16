/*
 * Holder for the nested Entry type, which keeps one loaned book's record as seven strings exposed
 * only through getters; LoanHistory has no members of its own.
 */
package mmm.slpck.dankook.model;

public class LoanHistory {

    /**
     * Every field starts as "", so a freshly made Entry returns empty text from each getter rather
     * than null.
     */
    public static class Entry {
        private String title = "";
        private String author = "";
        private String publisher = "";
        private String pubYear = "";
        private String loanDate = "";
        private String returnDate = "";
        private String bookId = "";

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getPubYear() {
            return pubYear;
        }

        public String getLoanDate() {
            return loanDate;
        }

        public String getReturnDate() {
            return returnDate;
        }

        public String getBookId() {
            return bookId;
        }
    }
}
