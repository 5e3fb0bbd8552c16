/*
 * Loan history reply with public fields: a success flag, a message, a LendHistory of count and
 * items, and one separate item whose fields are all strings.
 */
package mmm.slpck.dankook.model.library;

import java.util.List;

public class LendHistoryResponse {

    public boolean success;
    public String message;
    public LendHistory history;
    public LendHistoryItem item;

    public static class LendHistory {
        public int count;
        public List<LendHistoryItem> items;
    }

    public static class LendHistoryItem {
        public String status;
        public String title;
        public String author;
        public String loanDay;
        public String returnDate;
        public String dueDate;
        public String reviewId;
        public String renewKey;
    }
}
