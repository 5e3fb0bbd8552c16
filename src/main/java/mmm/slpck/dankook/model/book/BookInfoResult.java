/*
 * Result wrapper with an ok flag, a message and a BookInfo (id, name).
 */
package mmm.slpck.dankook.model.book;

public class BookInfoResult {

    public boolean ok;
    public String message;
    public BookInfo info;

    public static class BookInfo {
        public int id;
        public String name;
    }
}
