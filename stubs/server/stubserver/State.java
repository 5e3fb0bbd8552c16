// Stand-in for the library's server, used by tests and the start command: the in-memory state
// and the loader that seeds it from stubs/server/data.txt (format described at the top of that file).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Parses data.txt line by line: blank lines and lines starting with # are skipped, and every other
 * line is split on '|' with empty fields kept, trimmed, and handed to add, which picks the record
 * kind by its first field; any runtime error is rethrown with the file name, line number and line
 * text. Records are resolved against what is already loaded, so a seat line finds its room and a
 * resv line its study room or carrel only if that line came earlier, and otherwise gets null.
 * Relative dates, months and clock times are turned into real values through date, month and
 * minutes. The next counter starts at 1001 and numbers reservations, loans, reviews, pushes and
 * memos in load order.
 */
final class State {
    static final String DATA_FILE = "stubs/server/data.txt";

    static final class User { String id, pw, name, pat, dept, type, pushKey; }
    static final class Room { String lib, no, name, useYn, tStart, tEnd; int total; Set<Integer> others = new TreeSet<>(); }
    static final class SeatUse { String user; Room room; int seat, cont; LocalDateTime start, end; }
    /** A study room or a carrel; open and close in minutes of the day. */
    static final class Place { String group, no, name, loc; int open, close; }
    static final class SGroup { String lib, name; int members; List<String> rooms = new ArrayList<>(); }
    static final class CGroup { String id, name, useYn; }
    static final class Resv { String no, main, stat = "5"; boolean carrel; Place place; LocalDate date; int start, end, cont; List<String> members = new ArrayList<>(); }
    static final class Locker { String no, floor, block, key, user; LocalDate from, to; }
    static final class Hist { String user, gb, date, roomNo, roomNm, seatNo, start, end, stat, statNm, mainChk, resvNo; }
    static final class Book { String id, title, author, publisher, year, callNo; }
    static final class Copy { String book, barcode, location, shelf, map, shelfNo, cols, col, colUse, place; }
    static final class Loan { String key, user, barcode; LocalDate loan, due, ret; int renewed; }
    static final class Review { String seq, book, user, date, text; }
    static final class MGroup { String seq, name, creator; List<String> members = new ArrayList<>(); }
    static final class Memo { String seq, user, gb, group, date, text; Set<String> readBy = new HashSet<>(); }
    static final class Push { String id, user, gb, date, msg; }

    final Map<String, String> settings = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> libraries = new LinkedHashMap<>();
    final List<Room> rooms = new ArrayList<>();
    final Map<String, SeatUse> seats = new HashMap<>();
    final Map<String, List<String[]>> prefer = new HashMap<>();
    final List<SGroup> sgroups = new ArrayList<>();
    final Map<String, Place> srooms = new LinkedHashMap<>();
    final List<CGroup> cgroups = new ArrayList<>();
    final Map<String, Place> carrels = new LinkedHashMap<>();
    final List<Resv> resvs = new ArrayList<>();
    final Map<String, Locker> lockers = new LinkedHashMap<>();
    final List<Hist> hist = new ArrayList<>();
    final Map<String, String> beacons = new HashMap<>();
    final Map<String, String[]> help = new HashMap<>();
    final List<String[]> notices = new ArrayList<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final List<Copy> copies = new ArrayList<>();
    final Map<String, String> mapLocs = new HashMap<>();
    final List<Loan> loans = new ArrayList<>();
    final Map<String, String> tags = new HashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, List<String>> myBooks = new HashMap<>();
    final Map<String, Integer> study = new HashMap<>();
    final Map<String, int[]> today = new HashMap<>();
    final Map<String, String> pushSet = new LinkedHashMap<>();
    final Map<String, Set<String>> pushOff = new HashMap<>();
    final List<Push> pushes = new ArrayList<>();
    final List<MGroup> mgroups = new ArrayList<>();
    final List<Memo> memos = new ArrayList<>();
    final List<Memo> gmemos = new ArrayList<>();
    int nextNo = 1001;

    String next() { return String.valueOf(nextNo++); }

    int setting(String name, int def) {
        String v = settings.get(name);
        return v == null ? def : Integer.parseInt(v);
    }

    static State load() {
        State s = new State();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        }
        int n = 0;
        for (String line : lines) {
            n++;
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                s.add(f);
            } catch (RuntimeException e) {
                throw new IllegalStateException(DATA_FILE + " line " + n + ": " + line, e);
            }
        }
        return s;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "setting": settings.put(f[1], f[2]); break;
            case "user": {
                User u = new User();
                u.id = f[1]; u.pw = f[2]; u.name = f[3]; u.pat = f[4]; u.dept = f[5]; u.type = f[6];
                users.put(u.id, u);
                break;
            }
            case "library": libraries.put(f[1], f[2]); break;
            case "room": {
                Room r = new Room();
                r.lib = f[1]; r.no = f[2]; r.name = f[3]; r.useYn = f[4]; r.tStart = f[5]; r.tEnd = f[6];
                r.total = Integer.parseInt(f[7]);
                for (String x : list(f[8])) r.others.add(Integer.parseInt(x));
                rooms.add(r);
                break;
            }
            case "seat": {
                SeatUse u = new SeatUse();
                u.user = f[1];
                for (Room r : rooms) if (r.no.equals(f[2])) u.room = r;
                u.seat = Integer.parseInt(f[3]);
                u.start = LocalDateTime.now().minusMinutes(Integer.parseInt(f[4]));
                u.end = u.start.plusHours(setting("seatHours", 4));
                seats.put(u.user, u);
                break;
            }
            case "prefer": {
                List<String[]> l = prefer.get(f[1]);
                if (l == null) prefer.put(f[1], l = new ArrayList<>());
                l.add(new String[]{f[2], f[3]});
                break;
            }
            case "sgroup": {
                SGroup g = new SGroup();
                g.lib = f[1]; g.name = f[2]; g.members = Integer.parseInt(f[3]); g.rooms.addAll(list(f[4]));
                sgroups.add(g);
                break;
            }
            case "sroom": srooms.put(f[1], place(f)); break;
            case "cgroup": {
                CGroup g = new CGroup();
                g.id = f[1]; g.name = f[2]; g.useYn = f[3];
                cgroups.add(g);
                break;
            }
            case "carrel": {
                Place p = place(new String[]{f[0], f[2], f[3], f[4], f[5], f[6]});
                p.group = f[1];
                carrels.put(p.no, p);
                break;
            }
            case "resv": {
                Resv r = new Resv();
                r.no = next(); r.carrel = "C".equals(f[1]);
                r.place = r.carrel ? carrels.get(f[2]) : srooms.get(f[2]);
                r.date = date(f[3]); r.start = minutes(f[4]); r.end = r.start + Integer.parseInt(f[5]);
                r.members.addAll(list(f[6])); r.main = r.members.get(0); r.stat = f[7];
                resvs.add(r);
                break;
            }
            case "locker": {
                Locker l = new Locker();
                l.no = f[1]; l.floor = f[2]; l.block = f[3]; l.key = f[4];
                if (f.length > 5 && !f[5].isEmpty()) { l.user = f[5]; l.from = date(f[6]); l.to = date(f[7]); }
                lockers.put(l.no, l);
                break;
            }
            case "hist": {
                Hist h = new Hist();
                h.user = f[1]; h.gb = f[2]; h.date = date(f[3]).toString(); h.roomNo = f[4]; h.roomNm = f[5]; h.seatNo = f[6];
                h.start = f[7]; h.end = f[8]; h.stat = f[9]; h.statNm = f[10]; h.mainChk = f[11]; h.resvNo = f[12];
                hist.add(h);
                break;
            }
            case "beacon": beacons.put(f[1].toUpperCase(), f[2]); break;
            case "help": help.put(f[1], new String[]{f[2], f[3]}); break;
            case "notice": notices.add(new String[]{f[1], date(f[2]).toString(), f[3], f[4]}); break;
            case "book": {
                Book b = new Book();
                b.id = f[1]; b.title = f[2]; b.author = f[3]; b.publisher = f[4]; b.year = f[5]; b.callNo = f[6];
                books.put(b.id, b);
                break;
            }
            case "copy": {
                Copy c = new Copy();
                c.book = f[1]; c.barcode = f[2]; c.location = f[3]; c.shelf = f[4]; c.map = f[5]; c.shelfNo = f[6];
                c.cols = f[7]; c.col = f[8]; c.colUse = f[9]; c.place = f[10];
                copies.add(c);
                break;
            }
            case "maploc": mapLocs.put(f[1] + "|" + f[2], f[3]); break;
            case "loan": {
                Loan l = new Loan();
                l.key = next(); l.user = f[1]; l.barcode = f[2]; l.loan = date(f[3]); l.due = date(f[4]);
                l.ret = f[5].isEmpty() ? null : date(f[5]);
                l.renewed = Integer.parseInt(f[6]);
                loans.add(l);
                break;
            }
            case "tag": tags.put(f[1], f[2]); break;
            case "review": {
                Review r = new Review();
                r.seq = next(); r.book = f[1]; r.user = f[2]; r.date = date(f[3]).toString(); r.text = f[4];
                reviews.add(r);
                break;
            }
            case "mybook": {
                List<String> l = myBooks.get(f[1]);
                if (l == null) myBooks.put(f[1], l = new ArrayList<>());
                l.add(f[2]);
                break;
            }
            case "study": study.put(f[1] + "|" + month(f[2]), Integer.parseInt(f[3])); break;
            case "today": today.put(f[1], new int[]{Integer.parseInt(f[2]), Integer.parseInt(f[3])}); break;
            case "pushset": pushSet.put(f[1], f[2]); break;
            case "pushoff": {
                Set<String> off = pushOff.get(f[1]);
                if (off == null) pushOff.put(f[1], off = new HashSet<>());
                off.add(f[2]);
                break;
            }
            case "push": {
                Push p = new Push();
                p.id = next(); p.user = f[1]; p.gb = f[2]; p.date = date(f[3]) + " " + f[4]; p.msg = f[5];
                pushes.add(p);
                break;
            }
            case "mgroup": {
                MGroup g = new MGroup();
                g.seq = f[1]; g.name = f[2]; g.creator = f[3]; g.members.addAll(list(f[4]));
                mgroups.add(g);
                break;
            }
            case "memo":
            case "gmemo": {
                Memo m = new Memo();
                m.seq = next(); m.user = f[1]; m.gb = f[2]; m.group = f[3]; m.date = date(f[4]) + " " + f[5]; m.text = f[6];
                m.readBy.add(m.user);
                m.readBy.addAll(list(f[7]));
                (f[0].equals("memo") ? memos : gmemos).add(m);
                break;
            }
            default: throw new IllegalArgumentException("unknown record type " + f[0]);
        }
    }

    private static Place place(String[] f) {
        Place p = new Place();
        p.no = f[1]; p.name = f[2]; p.loc = f[3]; p.open = minutes(f[4]); p.close = minutes(f[5]);
        return p;
    }

    static List<String> list(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    /** "T", "T-3", "T+2" (days from today) or yyyy-MM-dd. */
    static LocalDate date(String s) {
        if (s.startsWith("T")) return LocalDate.now().plusDays(s.length() == 1 ? 0 : Integer.parseInt(s.substring(1).replace("+", "")));
        return LocalDate.parse(s);
    }

    /** "M", "M-1" (months from this one) or yyyy-MM; returns yyyy-MM. */
    static String month(String s) {
        if (s.startsWith("M")) return YearMonth.now().plusMonths(s.length() == 1 ? 0 : Integer.parseInt(s.substring(1).replace("+", ""))).toString();
        return YearMonth.parse(s).toString();
    }

    /** "0930" or "09:30" to minutes of the day; -1 if not a time. */
    static int minutes(String s) {
        String t = s.replace(":", "");
        if (t.length() < 3 || t.length() > 4) return -1;
        try {
            int v = Integer.parseInt(t);
            return v / 100 * 60 + v % 100;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
