// Stand-in for the library's server, used by tests and the start command: the catalogue (search
// and copies, JSON), my books, reviews, book location (XML and a page), loans on the legacy API
// (JSON), NFC tag info and the monthly study record.
package stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State.Book;
import stubserver.State.Copy;
import stubserver.State.Loan;
import stubserver.State.Review;
import stubserver.State.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

import static stubserver.StubServer.*;

/**
 * Handlers are static and read and change the shared state in st, which comes with the other
 * helpers (json, map, ok, fail, page and so on) from the static import of StubServer. Each one
 * returns a finished Reply.
 */
final class Books {
    /**
     * matches() is used with this pattern, so only a whole path such as /biblios/42/items fits.
     * The captured group is the book id, and an id containing a slash does not match.
     */
    private static final Pattern ITEMS = Pattern.compile("/biblios/([^/]+)/items");

    private Books() {}

    /**
     * m receives the .php endpoints and legacy the .asp loan endpoints, each keyed by exact path.
     * catalog is not put in either map: its caller hands it the path directly.
     */
    static void register(Map<String, StubServer.H> m, Map<String, StubServer.H> legacy) {
        m.put("/regMyBook.php", Books::regMyBook);
        m.put("/myBookList.php", Books::myBookList);
        m.put("/bookReviewList.php", Books::reviewList);
        m.put("/writeBookReview.php", Books::writeReview);
        m.put("/updateBookReview.php", Books::updateReview);
        m.put("/delBookReview.php", Books::deleteReview);
        m.put("/bookLocationInfo.php", Books::locationInfo);
        m.put("/bookMyLocationCheck.php", Books::myLocationCheck);
        m.put("/bookLocationInfoMobile.php", Books::locationPage);
        m.put("/myPageStudy.php", Books::myPageStudy);
        m.put("/tagInfo.php", Books::tagInfo);
        legacy.put("/GetLendInfo.asp", Books::lendInfo);
        legacy.put("/GetLendHistory.asp", Books::lendHistory);
        legacy.put("/RunRenew.asp", Books::renew);
        legacy.put("/GetBookInfo.asp", Books::bookInfo);
        legacy.put("/RunCharge.asp", Books::charge);
    }

    // ---- catalogue ----

    static Reply catalog(String path, Req r) {
        // Only the exact search path goes to search; any other path must match ITEMS in full. For
        // example, /biblios/7/items gives items("7"), while /biblios/7/items/x gives notFound.
        if (path.equals("/collections/1/search")) return search(r);
        Matcher m = ITEMS.matcher(path);
        return m.matches() ? items(m.group(1)) : notFound();
    }

    private static Reply search(Req r) {
        // all is split on | into at most three parts, and only the last part is the keyword. So
        // "a|b|cat" and "cat" both search for "cat", and with the limit of 3 a further | stays
        // inside the keyword.
        String[] all = r.p("all").split("\\|", 3);
        String kw = all[all.length - 1].trim().toLowerCase();
        List<Book> hits = new ArrayList<>();
        // Matching is a case-insensitive substring test on title or author, in st.books iteration
        // order. An empty keyword matches every book.
        for (Book b : st.books.values()) {
            if (b.title.toLowerCase().contains(kw) || b.author.toLowerCase().contains(kw)) hits.add(b);
        }
        // max falls back to 20 when num gives zero or less, and offset is raised to at least 0.
        int max = num(r.p("max")), offset = Math.max(0, num(r.p("offset")));
        if (max <= 0) max = 20;
        List<Object> items = new ArrayList<>();
        // Both subList bounds are capped at hits.size(), so an offset past the end gives an empty
        // page. With 25 hits, offset 20 and max 20, the page holds hits 20 to 24.
        for (Book b : hits.subList(Math.min(offset, hits.size()), Math.min(offset + max, hits.size()))) {
            boolean free = false;
            // A book is shown as available if any one of its copies has no open loan. A book with
            // no copies at all is shown as on loan.
            for (Copy c : copiesOf(b.id)) free |= activeLoan(c.barcode) == null;
            List<Object> tags = new ArrayList<>();
            tags.add(map("name", free ? "대출가능" : "대출중"));
            // Integer.parseInt requires the book id to be numeric; any other id throws
            // NumberFormatException.
            items.add(map("id", Integer.parseInt(b.id), "title", b.title, "date", b.author, "place", b.publisher, "tags", tags));
        }
        // totalCount is the number of all hits, not the size of the returned page.
        return json(map("success", true, "summary", map("totalCount", hits.size(), "items", items)));
    }

    /**
     * Gives one entry per copy. A copy on loan shows its due date followed by 23:59:59 in
     * entryTitle. The overdue badge appears only when the due date is before today, so a loan due
     * today carries no badge.
     */
    private static Reply items(String id) {
        Book b = st.books.get(id);
        // An unknown id still gets a JSON reply, with success false, the error.notfound code and
        // an empty data map.
        if (b == null) return json(map("success", false, "code", "error.notfound", "message", "도서 정보가 없습니다.", "data", map()));
        List<Object> entries = new ArrayList<>();
        for (Copy c : copiesOf(b.id)) {
            Loan l = activeLoan(c.barcode);
            entries.add(map("entryId", c.barcode, "entryCode", b.callNo,
                    "entryTitle", l == null ? "" : l.due + " 23:59:59", "entryPlace", c.place,
                    "entryLabel", map("name", c.location), "entryNote", map("name", c.shelf),
                    "entryRef", map("name", l == null ? "대출가능" : "대출중"),
                    "entryBadge", map("name", l != null && l.due.isBefore(LocalDate.now()) ? "연체" : "")));
        }
        return json(map("success", true, "code", "success.retrieved", "message", "조회되었습니다.", "data", map("items", entries)));
    }

    /**
     * Scans st.copies in stored order and compares book ids exactly, including case.
     */
    static List<Copy> copiesOf(String bookId) {
        List<Copy> l = new ArrayList<>();
        for (Copy c : st.copies) if (c.book.equals(bookId)) l.add(c);
        return l;
    }

    /**
     * Barcode lookup ignores case, but activeLoan compares barcodes exactly. Callers therefore
     * pass on c.barcode, the stored spelling, rather than the request's text. Returns the first
     * match, or null.
     */
    static Copy copy(String barcode) {
        for (Copy c : st.copies) if (c.barcode.equalsIgnoreCase(barcode)) return c;
        return null;
    }

    // ---- my books and reviews ----

    private static Reply regMyBook(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String id = r.p("bookID");
        List<String> mine = st.myBooks.get(u.id);
        // The user's list is created on first use and stored, even when the request then fails.
        if (mine == null) st.myBooks.put(u.id, mine = new ArrayList<>());
        if ("D".equals(r.p("crud"))) {
            if (!mine.remove(id)) return fail("내 서재에 없는 도서입니다.");
            return ok("내 서재에서 삭제되었습니다.");
        }
        if (!"I".equals(r.p("crud"))) return fail("요청 구분이 올바르지 않습니다.");
        if (!st.books.containsKey(id)) return fail("도서 정보가 없습니다.");
        if (mine.contains(id)) return fail("이미 내 서재에 등록된 도서입니다.");
        mine.add(id);
        return ok("내 서재에 등록되었습니다.");
    }

    private static Reply myBookList(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        List<Book> all = new ArrayList<>();
        List<String> mine = st.myBooks.get(u.id);
        // Ids whose book is no longer in st.books are skipped, so totCnt counts only existing
        // books.
        if (mine != null) for (String id : mine) if (st.books.containsKey(id)) all.add(st.books.get(id));
        // Reversing puts the most recently added book first before paging is applied.
        Collections.reverse(all);
        X x = new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r));
        for (Book b : page(all, r)) {
            x.o("item").f("bookID", b.id).f("bookTitle", b.title).f("author", b.author).f("publisher", b.publisher)
                    .f("pubYear", b.year).f("markNo", b.callNo).c("item");
        }
        return x.done();
    }

    private static Reply reviewList(Req r) {
        // This handler needs no login. userID is used only to set delYN to Y on the caller's own
        // reviews.
        String me = r.p("userID");
        List<Review> all = new ArrayList<>();
        for (Review v : st.reviews) if (v.book.equals(r.p("bookID"))) all.add(v);
        // st.reviews grows at the end in writeReview, so reversing lists the book's newest reviews
        // first.
        Collections.reverse(all);
        X x = new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r));
        for (Review v : page(all, r)) {
            User w = st.users.get(v.user);
            // A writer missing from st.users is shown with an empty userName.
            x.o("item").f("seqID", v.seq).f("review", v.text).f("userName", w == null ? "" : w.name).f("userID", v.user)
                    .f("reviewDt", v.date).f("delYN", v.user.equals(me) ? "Y" : "N").c("item");
        }
        return x.done();
    }

    private static Reply writeReview(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        if (!st.books.containsKey(r.p("bookID"))) return fail("도서 정보가 없습니다.");
        if (r.p("review").isEmpty()) return fail("한줄서평을 입력해 주세요.");
        Review v = new Review();
        // seq comes from st.next(). The date is today in the yyyy-MM-dd form of
        // LocalDate.toString().
        v.seq = st.next(); v.book = r.p("bookID"); v.user = u.id; v.date = LocalDate.now().toString(); v.text = r.p("review");
        st.reviews.add(v);
        return ok("한줄서평이 등록되었습니다.");
    }

    /**
     * Looks up by seqID alone across the reviews of every book; updateReview and deleteReview
     * check ownership after this returns.
     */
    private static Review findReview(Req r, User u) {
        for (Review v : st.reviews) if (v.seq.equals(r.p("seqID"))) return v;
        return null;
    }

    private static Reply updateReview(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Review v = findReview(r, u);
        if (v == null) return fail("서평 정보가 없습니다.");
        // Checks run in this order: the review exists, the caller wrote it, the new text is
        // non-empty. A successful edit also resets the date to today.
        if (!v.user.equals(u.id)) return fail("본인이 작성한 서평만 수정할 수 있습니다.");
        if (r.p("review").isEmpty()) return fail("한줄서평을 입력해 주세요.");
        v.text = r.p("review");
        v.date = LocalDate.now().toString();
        return ok("한줄서평이 수정되었습니다.");
    }

    private static Reply deleteReview(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Review v = findReview(r, u);
        if (v == null) return fail("서평 정보가 없습니다.");
        if (!v.user.equals(u.id)) return fail("본인이 작성한 서평만 삭제할 수 있습니다.");
        st.reviews.remove(v);
        return ok("한줄서평이 삭제되었습니다.");
    }

    // ---- book location ----

    private static Reply locationInfo(Req r) {
        Copy c = copy(r.p("barcodeNO"));
        if (c == null) return fail("소장 위치 정보가 없습니다.");
        // locationInfo joins location and shelf with a space, so "3F" and "A-12" give "3F A-12".
        // shelfInfo repeats the shelf on its own.
        return new X("0", "조회되었습니다.").o("item").f("locationInfo", c.location + " " + c.shelf).f("shelfInfo", c.shelf).f("mapName", c.map)
                .f("columnUseYN", c.colUse).f("bookShelfNo", c.shelfNo).f("totalColumnCnt", c.cols).f("bookColumnNo", c.col)
                .c("item").done();
    }

    private static Reply myLocationCheck(Req r) {
        // Known positions are keyed as map name, |, QR code. A QR code that belongs to another map
        // therefore does not confirm the position.
        if (!st.mapLocs.containsKey(r.p("mapName") + "|" + r.p("myLocationQR"))) {
            return fail("현재 위치를 확인할 수 없습니다. 같은 층의 위치 QR코드를 찍어 주세요.");
        }
        return ok("현재 위치가 확인되었습니다.");
    }

    private static Reply locationPage(Req r) {
        Copy c = copy(r.p("barcodeNO"));
        // An unknown barcode still gets an HTML page that carries the message, not notFound.
        if (c == null) return html("소장 위치", "<p>소장 위치 정보가 없습니다.</p>");
        // Each copy's book id must be present in st.books, since b.title is read without a null
        // check.
        Book b = st.books.get(c.book);
        StringBuilder s = new StringBuilder();
        // Title, barcode, location and shelf pass through esc before being placed in the HTML.
        s.append("<p id=\"book\">").append(esc(b.title)).append(" (").append(esc(c.barcode)).append(")</p>")
                .append("<p id=\"location\">").append(esc(c.location)).append(" / ").append(esc(c.shelf)).append("</p>");
        // With column use Y, draws one cell for each column from 1 to cols and gives the copy's
        // column the id column and a green background. With cols 5 and col 3, the third cell is
        // marked; cols of 0 or less gives an empty row.
        if ("Y".equals(c.colUse)) {
            s.append("<table><tr>");
            int cols = num(c.cols), col = num(c.col);
            for (int i = 1; i <= cols; i++) {
                s.append(i == col ? "<td id=\"column\" style=\"background:#23be77\">" : "<td>").append(i).append("</td>");
            }
            s.append("</tr></table>");
        }
        String qr = r.p("myLocationQR");
        // The current-position line appears only when a QR code is sent. It is looked up on the
        // copy's own map, so a code from another map reports that the position cannot be found.
        if (!qr.isEmpty()) {
            String here = st.mapLocs.get(c.map + "|" + qr);
            s.append("<p id=\"here\">").append(here == null ? "현재 위치를 확인할 수 없습니다." : "현재 위치: " + esc(here)).append("</p>");
        }
        return html("소장 위치 - " + c.map, s.toString());
    }

    // ---- loans (legacy API, JSON) ----

    static Loan activeLoan(String barcode) {
        // A loan is open while ret is null. The barcode is compared exactly, and the first open
        // loan in st.loans wins.
        for (Loan l : st.loans) if (l.ret == null && l.barcode.equals(barcode)) return l;
        return null;
    }

    static List<Loan> currentLoans(String user) {
        List<Loan> out = new ArrayList<>();
        // Returns the user's open loans in st.loans order; returned loans are left out.
        for (Loan l : st.loans) if (l.ret == null && l.user.equals(user)) out.add(l);
        return out;
    }

    /**
     * A return date takes precedence over the due date. An open loan counts as overdue only when
     * its due date is strictly before today, so on the due date itself it is still reported as on
     * loan.
     */
    static String status(Loan l) {
        if (l.ret != null) return "반납";
        return l.due.isBefore(LocalDate.now()) ? "연체" : "대출";
    }

    /**
     * Book fields fall back to empty strings when the copy or its book cannot be found. reviewId
     * carries the book id, and renewKey carries the loan key that renew expects as book_id.
     */
    private static Map<String, Object> loanItem(Loan l) {
        Copy c = copy(l.barcode);
        Book b = c == null ? null : st.books.get(c.book);
        return map("status", status(l), "title", b == null ? "" : b.title, "author", b == null ? "" : b.author,
                "loanDay", l.loan.toString(), "returnDate", l.ret == null ? "" : l.ret.toString(), "dueDate", l.due.toString(),
                "reviewId", b == null ? "" : b.id, "renewKey", l.key);
    }

    private static Reply lendInfo(Req r) {
        // An unknown user_id is not rejected; it simply has no loans, so occupied is false and
        // count is 0.
        int n = currentLoans(r.p("user_id")).size();
        return json(map("occupied", n > 0, "info", map("count", n)));
    }

    private static Reply lendHistory(Req r) {
        if (!st.users.containsKey(r.p("user_id"))) return json(map("success", false, "message", "등록되지 않은 사용자입니다."));
        // An empty year means the current year. Returned loans are included, chosen by the year
        // they were lent and sorted newest lent first.
        int year = r.p("year").isEmpty() ? LocalDate.now().getYear() : num(r.p("year"));
        List<Loan> list = new ArrayList<>();
        for (Loan l : st.loans) if (l.user.equals(r.p("user_id")) && l.loan.getYear() == year) list.add(l);
        Collections.sort(list, new Comparator<Loan>() {
            public int compare(Loan a, Loan b) { return b.loan.compareTo(a.loan); }
        });
        List<Object> items = new ArrayList<>();
        for (Loan l : list) items.add(loanItem(l));
        return json(map("success", true, "history", map("count", items.size(), "items", items)));
    }

    private static Reply renew(Req r) {
        Loan l = null;
        // The loop does not stop at a match, so if keys were repeated the last matching loan would
        // be used.
        for (Loan x : st.loans) if (x.key.equals(r.p("book_id"))) l = x;
        if (l == null) return json(map("success", false, "message", "대출 정보가 없습니다.", "item", null));
        String s = status(l);
        // maxRenew falls back to 1 here. Only a loan in plain on-loan status can be renewed: a
        // returned or overdue loan is refused before the count is checked.
        int max = st.setting("maxRenew", 1);
        if (!"대출".equals(s)) return json(map("success", false, "message", s + " 도서는 연장할 수 없습니다.", "item", loanItem(l)));
        if (l.renewed >= max) return json(map("success", false, "message", "연장 가능 횟수(" + max + "회)를 모두 사용했습니다.", "item", loanItem(l)));
        l.renewed++;
        // Each renewal adds renewDays (7 as the fallback) to the current due date, not to today. A
        // loan due on the 10th becomes due on the 17th.
        l.due = l.due.plusDays(st.setting("renewDays", 7));
        return json(map("success", true, "message", "반납예정일이 " + l.due + "(으)로 연장되었습니다.", "item", loanItem(l)));
    }

    private static Reply bookInfo(Req r) {
        // Reports whether a copy can be lent: it must exist and have no open loan. info carries
        // the numeric book id and the title.
        Copy c = copy(r.p("book_id"));
        if (c == null) return json(map("ok", false, "message", "등록되지 않은 도서입니다."));
        if (activeLoan(c.barcode) != null) return json(map("ok", false, "message", "이미 대출중인 도서입니다."));
        Book b = st.books.get(c.book);
        return json(map("ok", true, "message", "대출 가능한 도서입니다.", "info", map("id", Integer.parseInt(b.id), "name", b.title)));
    }

    private static Reply charge(Req r) {
        // Checks run in this order: known user, known copy, copy not on loan, no overdue loan held
        // by the user, then the user is below the loan limit.
        User u = st.users.get(r.p("user_id"));
        if (u == null) return json(map("ok", false, "message", "등록되지 않은 사용자입니다."));
        Copy c = copy(r.p("book_id"));
        if (c == null) return json(map("ok", false, "message", "등록되지 않은 도서입니다."));
        if (activeLoan(c.barcode) != null) return json(map("ok", false, "message", "이미 대출중인 도서입니다."));
        List<Loan> mine = currentLoans(u.id);
        // A single overdue loan is enough to refuse the new one.
        for (Loan l : mine) if ("연체".equals(status(l))) return json(map("ok", false, "message", "연체중인 도서가 있어 대출할 수 없습니다."));
        int max = st.setting("maxLoans", 5);
        // With the fallback of 5, a user holding five open loans is refused a sixth.
        if (mine.size() >= max) return json(map("ok", false, "message", "대출 가능 권수(" + max + "권)를 초과했습니다."));
        Loan l = new Loan();
        // The new loan's key comes from st.next(); this key is what renew later looks up.
        l.key = st.next(); l.user = u.id; l.barcode = c.barcode; l.loan = LocalDate.now();
        // Lent today and due loanDays later, 14 as the fallback, so a loan made on the 1st is due
        // on the 15th.
        l.due = l.loan.plusDays(st.setting("loanDays", 14));
        st.loans.add(l);
        return json(map("ok", true, "message", "대출되었습니다. 반납예정일은 " + l.due + "입니다."));
    }

    private static Reply tagInfo(Req r) {
        // Looks up the stored tagSecure value for the tag ID; an unknown tag fails.
        String secure = st.tags.get(r.p("tagID"));
        if (secure == null) return fail("등록되지 않은 태그입니다.");
        return new X("0", "조회되었습니다.").f("tagSecure", secure).done();
    }

    // ---- study record ----

    private static Reply myPageStudy(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        YearMonth now = YearMonth.now();
        // Study records are keyed as user id, |, then YearMonth.toString(). totalUseMonth shows
        // only the current month's value passed through dur, and a missing record counts as 0.
        Integer cur = st.study.get(u.id + "|" + now);
        X x = new X("0", "조회되었습니다.").f("totalUseMonth", dur(cur == null ? 0 : cur));
        // Counting i down from 11 to 0 lists twelve months, the oldest first and the current month
        // last. useTime is dur's result with ":00" appended.
        for (int i = 11; i >= 0; i--) {
            YearMonth ym = now.minusMonths(i);
            Integer m = st.study.get(u.id + "|" + ym);
            x.o("useMonthList").f("useYear", ym.getYear()).f("useMonth", ym.getMonthValue()).f("useTime", dur(m == null ? 0 : m) + ":00").c("useMonthList");
        }
        return x.done();
    }
}
