// Stand-in for the library's server, used by tests and the start command: reading-room seats,
// preferred seats, study rooms, carrels, lockers, the user's current seat status, seat history,
// beacon check-in, and the seat and locker map pages.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.State.Hist;
import stubserver.State.Locker;
import stubserver.State.Place;
import stubserver.State.Resv;
import stubserver.State.Room;
import stubserver.State.SGroup;
import stubserver.State.SeatUse;
import stubserver.State.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

import static stubserver.StubServer.*;

final class Rooms {
    private Rooms() {}

    static void register(Map<String, StubServer.H> m) {
        m.put("/seatStatusList.php", Rooms::seatStatusList);
        m.put("/mySelSeat.php", Rooms::mySelSeat);
        m.put("/insertMySelSeat.php", Rooms::insertMySelSeat);
        m.put("/assignSeat.php", Rooms::assignSeat);
        m.put("/returnSeat.php", Rooms::returnSeat);
        m.put("/contSeat.php", Rooms::contSeat);
        m.put("/seatMap.php", Rooms::seatMap);
        m.put("/studyRoomGBList.php", Rooms::studyRoomList);
        m.put("/studyRoomMapNew.php", Rooms::studyRoomMap);
        m.put("/reserveSroomNew.php", Rooms::reserveStudyRoom);
        m.put("/cancelSroom.php", r -> cancelOrReturn(r, false, false));
        m.put("/studyRoomReturn.php", r -> cancelOrReturn(r, false, true));
        m.put("/studyRoomCont.php", r -> extend(r, false));
        m.put("/carrelList.php", Rooms::carrelList);
        m.put("/carrelMap.php", Rooms::carrelMap);
        m.put("/reserveCarrel.php", Rooms::reserveCarrel);
        m.put("/cancelCarrel.php", r -> cancelOrReturn(r, true, false));
        m.put("/returnCarrel.php", r -> cancelOrReturn(r, true, true));
        m.put("/carrelCont.php", r -> extend(r, true));
        m.put("/mySeatStatus.php", Rooms::mySeatStatus);
        m.put("/mySeatHist.php", Rooms::seatHistory);
        m.put("/lockerMap.php", Rooms::lockerMap);
        m.put("/assignLocker.php", Rooms::assignLocker);
        m.put("/returnLocker.php", Rooms::returnLocker);
        m.put("/beaconCheck.php", Rooms::beaconCheck);
        m.put("/beaconGroupStatUpd.php", Rooms::beaconGroupStatus);
    }

    // ---- reading-room seats ----

    static Room room(String no) {
        for (Room r : st.rooms) if (r.no.equals(no)) return r;
        return null;
    }

    /** Who holds the seat: a user id, "" for a seat taken by someone outside the data, null if free. */
    static String holder(Room room, int seat) {
        if (room.others.contains(seat)) return "";
        for (SeatUse s : st.seats.values()) if (s.room == room && s.seat == seat) return s.user;
        return null;
    }

    static int used(Room room) {
        int n = room.others.size();
        for (SeatUse s : st.seats.values()) if (s.room == room) n++;
        return n;
    }

    static long usedMinutes(SeatUse s) {
        LocalDateTime now = LocalDateTime.now();
        return Math.max(0, java.time.Duration.between(s.start, now.isBefore(s.end) ? now : s.end).toMinutes());
    }

    private static Reply seatStatusList(Req r) {
        String lib = r.p("libGB");
        if (!st.libraries.containsKey(lib)) return fail("도서관 정보가 없습니다.");
        X x = new X("0", "조회되었습니다.");
        for (Room room : st.rooms) {
            if (!room.lib.equals(lib)) continue;
            int used = used(room);
            x.o("item").f("roomNo", room.no).f("roomName", room.name).f("useYN", room.useYn)
                    .f("timeStart", room.tStart).f("timeEnd", room.tEnd).f("totalSeat", room.total)
                    .f("useSeat", used).f("remainSeat", room.total - used)
                    .f("useRate", room.total == 0 ? 0 : used * 100 / room.total).c("item");
        }
        return x.done();
    }

    private static Reply mySelSeat(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        X x = new X("0", "조회되었습니다.");
        List<String[]> list = st.prefer.get(u.id);
        if (list != null) {
            for (String[] p : list) {
                Room room = room(p[0]);
                boolean free = room != null && "Y".equals(room.useYn) && holder(room, num(p[1])) == null;
                x.o("item").f("roomNo", p[0]).f("roomName", room == null ? "" : room.name).f("seatNo", p[1])
                        .f("useYN", free ? "Y" : "N").c("item");
            }
        }
        return x.done();
    }

    private static Reply insertMySelSeat(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String roomNo = r.p("roomNo"), seatNo = r.p("seatNo");
        List<String[]> list = st.prefer.get(u.id);
        if (list == null) st.prefer.put(u.id, list = new ArrayList<>());
        String[] found = null;
        for (String[] p : list) if (p[0].equals(roomNo) && p[1].equals(seatNo)) found = p;
        if ("D".equals(r.p("crud"))) {
            if (found == null) return fail("등록되지 않은 선호좌석입니다.");
            list.remove(found);
            return ok("선호좌석이 삭제되었습니다.");
        }
        if (!"I".equals(r.p("crud"))) return fail("요청 구분이 올바르지 않습니다.");
        Room room = room(roomNo);
        int seat = num(seatNo);
        if (room == null || room.total == 0) return fail("열람실 정보가 없습니다.");
        if (seat < 1 || seat > room.total) return fail("좌석 번호가 올바르지 않습니다.");
        if (found != null) return fail("이미 등록된 선호좌석입니다.");
        int max = st.setting("maxPreferSeats", 3);
        if (list.size() >= max) return fail("선호좌석은 최대 " + max + "개까지 등록할 수 있습니다.");
        list.add(new String[]{roomNo, String.valueOf(seat)});
        return ok(room.name + " " + seat + "번 좌석이 선호좌석으로 등록되었습니다.");
    }

    private static Reply assignSeat(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Room room = room(r.p("roomNo"));
        int seat = num(r.p("seatNo"));
        if (room == null || room.total == 0) return fail("열람실 정보가 없습니다.");
        if (!"Y".equals(room.useYn)) return fail("현재 이용할 수 없는 열람실입니다.");
        if (seat < 1 || seat > room.total) return fail("좌석 번호가 올바르지 않습니다.");
        SeatUse mine = st.seats.get(u.id);
        if (mine != null) return fail("이미 배정받은 좌석이 있습니다. (" + mine.room.name + " " + mine.seat + "번)");
        if (holder(room, seat) != null) return fail("이미 사용중인 좌석입니다.");
        SeatUse s = new SeatUse();
        s.user = u.id; s.room = room; s.seat = seat;
        s.start = LocalDateTime.now().withSecond(0).withNano(0);
        s.end = s.start.plusHours(st.setting("seatHours", 4));
        st.seats.put(u.id, s);
        seatHist(s, "1", "배정");
        return ok(room.name + " " + seat + "번 좌석이 배정되었습니다.");
    }

    private static Reply returnSeat(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        SeatUse s = st.seats.remove(u.id);
        if (s == null) return fail("배정받은 좌석이 없습니다.");
        addStudy(u.id, usedMinutes(s));
        s.end = LocalDateTime.now().isBefore(s.end) ? LocalDateTime.now() : s.end;
        seatHist(s, "3", "반납");
        return ok(s.room.name + " " + s.seat + "번 좌석이 반납되었습니다.");
    }

    private static Reply contSeat(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        SeatUse s = st.seats.get(u.id);
        if (s == null) return fail("배정받은 좌석이 없습니다.");
        int max = st.setting("seatMaxCont", 2);
        if (s.cont >= max) return fail("연장 가능 횟수(" + max + "회)를 모두 사용했습니다.");
        s.cont++;
        s.end = s.end.plusHours(st.setting("seatHours", 4));
        seatHist(s, "2", "연장");
        return ok("좌석이 " + s.end.format(HM) + "까지 연장되었습니다.");
    }

    private static void seatHist(SeatUse s, String stat, String statNm) {
        hist(s.user, "R", LocalDate.now(), s.room.no, s.room.name, String.valueOf(s.seat), s.start.format(HM), s.end.format(HM), stat, statNm, "Y", "");
    }

    private static void hist(String user, String gb, LocalDate date, String roomNo, String roomNm, String seatNo, String start, String end,
                             String stat, String statNm, String mainChk, String resvNo) {
        Hist h = new Hist();
        h.user = user; h.gb = gb; h.date = date.toString(); h.roomNo = roomNo; h.roomNm = roomNm; h.seatNo = seatNo;
        h.start = start; h.end = end; h.stat = stat; h.statNm = statNm; h.mainChk = mainChk; h.resvNo = resvNo;
        st.hist.add(h);
    }

    private static Reply seatMap(Req r) {
        Room room = room(r.p("roomNo"));
        boolean prefer = "W".equals(r.p("searchGB"));
        if (room == null) return html("좌석 배치도", "<p>열람실 정보가 없습니다.</p>");
        StringBuilder b = new StringBuilder();
        if (room.total == 0) {
            b.append("<p>").append(esc(st.libraries.get(room.lib))).append(" 열람실 이용안내</p><table>");
            for (Room o : st.rooms) {
                if (!o.lib.equals(room.lib) || o.total == 0) continue;
                b.append("<tr><td>").append(esc(o.name)).append("</td><td>").append(esc(o.tStart)).append(" ~ ")
                        .append(esc(o.tEnd)).append("</td><td>").append(o.total).append("석</td></tr>");
            }
            b.append("</table><p>좌석 이용 시간은 ").append(st.setting("seatHours", 4)).append("시간이며 ")
                    .append(st.setting("seatMaxCont", 2)).append("회까지 연장할 수 있습니다.</p>");
            return html(room.name, b.toString());
        }
        int used = used(room);
        b.append("<p id=\"summary\">전체 ").append(room.total).append("석 / 사용 ").append(used).append("석 / 잔여 ")
                .append(room.total - used).append("석</p><div id=\"seats\">");
        for (int i = 1; i <= room.total; i++) {
            boolean free = "Y".equals(room.useYn) && holder(room, i) == null;
            if (prefer || free) {
                String call = "mobile.setSeat(" + js(room.name) + "," + js(room.no) + "," + js(String.valueOf(i)) + ")";
                b.append("<button class=\"seat free\" id=\"seat").append(i).append("\" onclick=\"").append(attr(call)).append("\">")
                        .append(i).append("</button>");
            } else {
                b.append("<button class=\"seat used\" id=\"seat").append(i).append("\" disabled>").append(i).append("</button>");
            }
            if (i % 10 == 0) b.append("<br>");
        }
        return html(room.name, b.append("</div>").toString());
    }

    // ---- study rooms and carrels ----

    private static boolean bookable(LocalDate d) {
        LocalDate today = LocalDate.now();
        return !d.isBefore(today) && d.isBefore(today.plusDays(st.setting("reserveDays", 7)));
    }

    /** "5" reserved, "7" in use; a carrel is in use from its start time on (or as the data says). */
    static String stat(Resv v) {
        if (!v.carrel || "7".equals(v.stat)) return v.stat;
        return LocalDateTime.now().isBefore(v.date.atStartOfDay().plusMinutes(v.start)) ? "5" : "7";
    }

    static String statName(String stat) { return "7".equals(stat) ? "사용중" : "예약"; }

    private static Resv covering(Place p, LocalDate d, int minute) {
        for (Resv v : st.resvs) {
            if (v.place == p && v.date.equals(d) && v.start <= minute && minute < v.end) return v;
        }
        return null;
    }

    private static String slot(Place p, LocalDate d, int minute) {
        if (!bookable(d) || minute < p.open || minute + 30 > p.close) return "10";
        Resv v = covering(p, d, minute);
        return v == null ? "0" : stat(v);
    }

    /** Null if the slots from start for the given minutes can be taken (ignoring self), else why not. */
    private static String checkSlots(Place p, LocalDate d, int start, int minutes, Resv self) {
        if (d == null || !bookable(d)) return "예약할 수 없는 날짜입니다.";
        if (minutes <= 0 || minutes % 30 != 0 || minutes > st.setting("maxUseMinutes", 180)) return "이용 시간이 올바르지 않습니다.";
        if (start < 0 || start % 30 != 0 || start < p.open || start + minutes > p.close) return "이용 가능 시간을 벗어났습니다.";
        for (int m = start; m < start + minutes; m += 30) {
            Resv v = covering(p, d, m);
            if (v != null && v != self) return "이미 예약된 시간입니다.";
        }
        return null;
    }

    private static Reply schedule(List<Place> places, LocalDate d) {
        X x = new X("0", "조회되었습니다.");
        StringBuilder names = new StringBuilder();
        int from = 24 * 60, to = 0;
        for (Place p : places) {
            names.append(names.length() == 0 ? "" : ",").append(p.name);
            from = Math.min(from, p.open);
            to = Math.max(to, p.close);
        }
        x.f("roomName", names).f("selectDay", st.setting("reserveDays", 7));
        for (int m = from; m < to; m += 30) {
            x.o("time_list").f("timePeriod", clock(m).replace(":", ""));
            for (Place p : places) x.o("time_info").f("time_room_no", p.no).f("time_status", slot(p, d, m)).c("time_info");
            x.c("time_list");
        }
        return x.done();
    }

    private static Reply studyRoomList(Req r) {
        String lib = r.p("libGB");
        if (!st.libraries.containsKey(lib)) return fail("도서관 정보가 없습니다.");
        X x = new X("0", "조회되었습니다.");
        for (SGroup g : st.sgroups) {
            if (!g.lib.equals(lib)) continue;
            x.o("item").f("studyRoomGBName", g.name).f("sRoomArrNo", String.join(",", g.rooms)).f("seatCnt", g.members).c("item");
        }
        return x.done();
    }

    private static Reply studyRoomMap(Req r) {
        List<Place> places = new ArrayList<>();
        for (String no : State.list(r.p("sRoomArrNo"))) {
            Place p = st.srooms.get(no);
            if (p == null) return fail("스터디룸 정보가 없습니다. (" + no + ")");
            places.add(p);
        }
        if (places.isEmpty()) return fail("스터디룸 정보가 없습니다.");
        LocalDate d = ymd(r.p("reserveDate"));
        if (d == null) return fail("날짜 형식이 올바르지 않습니다.");
        return schedule(places, d);
    }

    private static Reply reserveStudyRoom(Req r) {
        Place p = st.srooms.get(r.p("roomNo"));
        if (p == null) return fail("스터디룸 정보가 없습니다.");
        SGroup g = null;
        for (SGroup x : st.sgroups) if (x.rooms.contains(p.no)) g = x;
        String[] ids = r.p("userID").split("\\|", -1), names = r.p("userName").split("\\|", -1);
        if (ids.length != names.length) return fail("이용자 학번과 이름의 수가 맞지 않습니다.");
        List<String> members = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            User u = st.users.get(ids[i].trim());
            if (u == null || !u.name.equals(names[i].trim())) return fail("이용자 정보가 일치하지 않습니다. (" + ids[i].trim() + ")");
            if (members.contains(u.id)) return fail("같은 이용자가 중복 입력되었습니다. (" + u.id + ")");
            members.add(u.id);
        }
        if (g != null && members.size() < g.members) return fail("이용 인원은 최소 " + g.members + "명입니다.");
        LocalDate d = ymd(r.p("reserveDate"));
        int start = State.minutes(r.p("startTime")), minutes = num(r.p("useTime"));
        String why = checkSlots(p, d, start, minutes, null);
        if (why != null) return fail(why);
        for (Resv v : st.resvs) {
            if (v.carrel || !v.date.equals(d) || v.end <= start || start + minutes <= v.start) continue;
            for (String m : members) if (v.members.contains(m)) return fail(m + " 님은 같은 시간에 다른 스터디룸 예약이 있습니다.");
        }
        Resv v = new Resv();
        v.no = st.next(); v.place = p; v.date = d; v.start = start; v.end = start + minutes;
        v.members.addAll(members); v.main = members.get(0);
        st.resvs.add(v);
        for (String m : members) resvHist(v, m, "5", "예약");
        return ok(p.name + " " + d + " " + clock(v.start) + "~" + clock(v.end) + " 예약되었습니다.");
    }

    private static Reply carrelList(Req r) {
        X x = new X("0", "조회되었습니다.");
        for (State.CGroup g : st.cgroups) {
            x.o("item").f("roomNo", g.id).f("roomName", g.name).f("useYN", g.useYn).f("seatCnt", g.id).c("item");
        }
        return x.done();
    }

    private static List<Place> carrelsOf(String group) {
        List<Place> l = new ArrayList<>();
        for (Place p : st.carrels.values()) if (p.group.equals(group)) l.add(p);
        return l;
    }

    private static Reply carrelMap(Req r) {
        List<Place> places = carrelsOf(r.p("seatCnt"));
        if (places.isEmpty()) return fail("캐럴 정보가 없습니다.");
        LocalDate d = ymd(r.p("reserveDate"));
        if (d == null) return fail("날짜 형식이 올바르지 않습니다.");
        return schedule(places, d);
    }

    private static Reply reserveCarrel(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Place p = st.carrels.get(r.p("roomNo"));
        if (p == null) return fail("캐럴 정보가 없습니다.");
        for (State.CGroup g : st.cgroups) if (g.id.equals(p.group) && !"Y".equals(g.useYn)) return fail("현재 이용할 수 없는 캐럴입니다.");
        for (Resv v : st.resvs) if (v.carrel && v.main.equals(u.id)) return fail("이미 예약한 캐럴이 있습니다. (" + v.place.name + ")");
        LocalDate d = ymd(r.p("reserveDate"));
        int start = State.minutes(r.p("startTime")), minutes = num(r.p("useTime"));
        String why = checkSlots(p, d, start, minutes, null);
        if (why != null) return fail(why);
        Resv v = new Resv();
        v.no = st.next(); v.carrel = true; v.place = p; v.date = d; v.start = start; v.end = start + minutes;
        v.main = u.id; v.members.add(u.id);
        st.resvs.add(v);
        resvHist(v, u.id, "5", "예약");
        return ok(p.name + " 캐럴 " + d + " " + clock(v.start) + "~" + clock(v.end) + " 예약되었습니다.");
    }

    private static Resv findResv(Req r, boolean carrel) {
        for (Resv v : st.resvs) if (v.carrel == carrel && v.no.equals(r.p("reserveNo"))) return v;
        return null;
    }

    /** Cancel (before use) or return (in use). The main user ends the reservation; another member only leaves it. */
    private static Reply cancelOrReturn(Req r, boolean carrel, boolean ret) {
        User u = user(r);
        if (u == null) return noUser();
        Resv v = findResv(r, carrel);
        if (v == null || !v.members.contains(u.id)) return fail("예약 정보가 없습니다.");
        String stat = stat(v);
        if (!ret && "7".equals(stat)) return fail("이용중인 예약은 취소할 수 없습니다. 반납해 주세요.");
        if (ret && !"7".equals(stat)) return fail(carrel ? "이용 시작 전에는 반납할 수 없습니다. 예약을 취소해 주세요." : "입실 확인 후 반납할 수 있습니다.");
        String code = ret ? "3" : "4", name = ret ? "반납" : "취소";
        if (!u.id.equals(v.main)) {
            v.members.remove(u.id);
            resvHist(v, u.id, code, name);
            return ok("예약에서 제외되었습니다.");
        }
        st.resvs.remove(v);
        for (String m : v.members) resvHist(v, m, code, name);
        return ok(ret ? "반납되었습니다." : "예약이 취소되었습니다.");
    }

    private static Reply extend(Req r, boolean carrel) {
        User u = user(r);
        if (u == null) return noUser();
        Resv v = findResv(r, carrel);
        if (v == null || !v.members.contains(u.id)) return fail("예약 정보가 없습니다.");
        if (!u.id.equals(v.main)) return fail("대표 예약자만 연장할 수 있습니다.");
        int max = st.setting("roomMaxCont", 1);
        if (v.cont >= max) return fail("연장 가능 횟수(" + max + "회)를 모두 사용했습니다.");
        int minutes = num(r.p("contTime"));
        String why = checkSlots(v.place, v.date, v.end, minutes, v);
        if (why != null) return fail(why);
        v.end += minutes;
        v.cont++;
        for (String m : v.members) resvHist(v, m, "2", "연장");
        return ok(clock(v.end) + "까지 연장되었습니다.");
    }

    private static void resvHist(Resv v, String user, String stat, String statNm) {
        // Once cancelled, returned or checked in, the user's "5" rows of it no longer offer the cancel.
        if (!"2".equals(stat)) for (Hist h : st.hist) if (h.user.equals(user) && v.no.equals(h.resvNo) && "5".equals(h.stat)) h.stat = stat;
        hist(user, v.carrel ? "C" : "G", v.date, v.place.no, v.place.name, v.place.name, clock(v.start), clock(v.end), stat, statNm,
                user.equals(v.main) ? "Y" : "N", v.no);
    }

    private static Reply beaconCheck(Req r) {
        String loc = st.beacons.get(r.p("beaconID").toUpperCase());
        if (loc == null || (!r.p("location").isEmpty() && !loc.equals(r.p("location")))) return fail("등록되지 않은 비콘입니다.");
        return ok("확인되었습니다.");
    }

    private static Reply beaconGroupStatus(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Resv v = findResv(r, false);
        if (v == null || !v.members.contains(u.id)) return fail("예약 정보가 없습니다.");
        if ("7".equals(v.stat)) return fail("이미 입실 확인된 예약입니다.");
        if (!v.date.equals(LocalDate.now())) return fail("예약일에만 입실 확인할 수 있습니다.");
        v.stat = "7";
        for (String m : v.members) resvHist(v, m, "7", "입실");
        return ok("입실이 확인되었습니다.");
    }

    // ---- my seat ----

    private static Reply mySeatStatus(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        X x = new X("0", "조회되었습니다.");
        SeatUse s = st.seats.get(u.id);
        if (s == null) {
            x.o("library").f("libDataEmpty", "Y").c("library");
        } else {
            x.o("library").f("libDataEmpty", "N").f("roomNo", s.room.no).f("roomNm", s.room.name).f("seatNo", s.seat)
                    .f("startTm", s.start.format(HM)).f("endTm", s.end.format(HM)).f("remTm", dur(minutesUntil(s.end)))
                    .f("contCnt", s.cont).f("outTm", "").f("inLimitTm", "").f("outYn", "N").f("status", "사용중")
                    .f("resrveYn", "N").f("reserveTm", "").f("location", st.libraries.get(s.room.lib)).c("library");
        }
        boolean any = false;
        for (Resv v : st.resvs) {
            if (v.carrel || !v.members.contains(u.id)) continue;
            any = true;
            x.o("studyRoom").f("sRoomDataEmpty", "N").f("sRoomReserveNo", v.no).f("sRoomMainChkj", u.id.equals(v.main) ? "Y" : "N")
                    .f("sRoomNm", v.place.name).f("sRoomLoc", v.place.loc).f("sRoomUseDt", v.date).f("sRoomUseStm", clock(v.start))
                    .f("sRoomUseEtm", clock(v.end)).f("sRoomStat", v.stat).f("sRoomStatNm", statName(v.stat))
                    .f("sBeaconChkYN", "5".equals(v.stat) && v.date.equals(LocalDate.now()) ? "Y" : "N").c("studyRoom");
        }
        if (!any) x.o("studyRoom").f("sRoomDataEmpty", "Y").c("studyRoom");
        any = false;
        for (Resv v : st.resvs) {
            if (!v.carrel || !v.members.contains(u.id)) continue;
            any = true;
            String stat = stat(v);
            x.o("carrel").f("cRoomDataEmpty", "N").f("cRoomReserveNo", v.no).f("cRoomMainChkj", "Y")
                    .f("cRoomNm", v.place.name).f("cRoomLoc", v.place.loc).f("cRoomUseDt", v.date).f("cRoomUseStm", clock(v.start))
                    .f("cRoomUseEtm", clock(v.end)).f("cRoomStat", stat).f("cRoomStatNm", statName(stat))
                    .f("cRoomOutYn", "N").f("cRoomRemTm", dur(minutesUntil(v.date.atStartOfDay().plusMinutes(v.end)))).c("carrel");
        }
        if (!any) x.o("carrel").f("cRoomDataEmpty", "Y").c("carrel");
        Locker l = lockerOf(u.id);
        x.o("locker").f("lockerNO", l == null ? "" : l.no).f("lockerKeyNo", l == null ? "" : l.key)
                .f("lockerUseTime", l == null ? "" : l.from + " ~ " + l.to).c("locker");
        return x.done();
    }

    private static Reply seatHistory(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String gb = r.p("roomGB");
        List<Hist> all = new ArrayList<>();
        for (Hist h : st.hist) if (h.user.equals(u.id) && (gb.isEmpty() || h.gb.equals(gb))) all.add(h);
        Collections.reverse(all);
        X x = new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r));
        for (Hist h : page(all, r)) {
            x.o("item").f("useDt", h.date).f("roomGb", h.gb).f("roomNo", h.roomNo).f("seatNo", h.seatNo).f("roomNm", h.roomNm)
                    .f("startTm", h.start).f("endTm", h.end).f("sRoomStat", h.stat).f("sRoomStatNm", h.statNm)
                    .f("sRoomMainChk", h.mainChk).f("sRoomRerveNoj", h.resvNo).c("item");
        }
        return x.done();
    }

    // ---- lockers ----

    private static Locker lockerOf(String user) {
        for (Locker l : st.lockers.values()) if (user.equals(l.user)) return l;
        return null;
    }

    private static Reply lockerMap(Req r) {
        StringBuilder b = new StringBuilder("<div id=\"lockers\">");
        String group = null;
        for (Locker l : st.lockers.values()) {
            String g = l.floor + " " + l.block;
            if (!g.equals(group)) b.append(group == null ? "" : "</p>").append("<p>").append(esc(g)).append("<br>");
            group = g;
            if (l.user == null) {
                String call = "mobile.setSeat(" + js(l.floor) + "," + js(l.block) + "," + js(l.no) + ")";
                b.append("<button class=\"locker free\" id=\"locker").append(esc(l.no)).append("\" onclick=\"").append(attr(call))
                        .append("\">").append(esc(l.no)).append("</button>");
            } else {
                b.append("<button class=\"locker used\" id=\"locker").append(esc(l.no)).append("\" disabled>").append(esc(l.no)).append("</button>");
            }
        }
        return html("사물함 배치도", b.append(group == null ? "" : "</p>").append("</div>").toString());
    }

    private static Reply assignLocker(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Locker l = st.lockers.get(r.p("seatNo"));
        if (l == null) return fail("사물함 정보가 없습니다.");
        Locker mine = lockerOf(u.id);
        if (mine != null) return fail("이미 사용중인 사물함이 있습니다. (" + mine.no + "번)");
        if (l.user != null) return fail("이미 사용중인 사물함입니다.");
        l.user = u.id;
        l.from = LocalDate.now();
        l.to = l.from.plusDays(st.setting("lockerDays", 90) - 1);
        hist(u.id, "L", LocalDate.now(), l.no, l.floor + " " + l.block, l.no, l.from.toString(), l.to.toString(), "1", "배정", "Y", "");
        return ok(l.no + "번 사물함이 배정되었습니다.");
    }

    private static Reply returnLocker(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Locker l = lockerOf(u.id);
        if (l == null) return fail("사용중인 사물함이 없습니다.");
        if (!l.no.equals(r.p("seatNo"))) return fail("본인이 사용중인 사물함이 아닙니다.");
        hist(u.id, "L", LocalDate.now(), l.no, l.floor + " " + l.block, l.no, l.from.toString(), LocalDate.now().toString(), "3", "반납", "Y", "");
        l.user = null;
        l.from = l.to = null;
        return ok(l.no + "번 사물함이 반납되었습니다.");
    }
}
