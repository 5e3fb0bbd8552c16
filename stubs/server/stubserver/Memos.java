// Stand-in for the library's server, used by tests and the start command: memos and group memos,
// push list and push settings, the ID card, help pictures, placeholder PNG images and the notice pages.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.State.MGroup;
import stubserver.State.Memo;
import stubserver.State.Push;
import stubserver.State.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

import static stubserver.StubServer.*;

/**
 * The handlers read and change the shared st; image and notice are called with a file name or path
 * instead of through register.
 */
final class Memos {
    private Memos() {}

    static void register(Map<String, StubServer.H> m) {
        m.put("/memoMain.php", Memos::memoMain);
        m.put("/memoList.php", Memos::memoList);
        m.put("/writeMemo.php", Memos::writeMemo);
        m.put("/delMemo.php", Memos::delMemo);
        m.put("/groupMemoList.php", Memos::groupList);
        m.put("/groupMemoContentList.php", Memos::groupContents);
        m.put("/writeGroupMemo.php", Memos::writeGroupMemo);
        m.put("/delGroupMemo.php", Memos::delGroupMemo);
        m.put("/groupCreateMemo.php", Memos::createGroup);
        m.put("/pushList.php", Memos::pushList);
        m.put("/pushSettingList.php", Memos::pushSettingList);
        m.put("/pushSetting.php", Memos::pushSetting);
        m.put("/idCard.php", Memos::idCard);
        m.put("/help.php", Memos::help);
    }

    // ---- personal memos ----

    private static Reply memoList(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        // An empty memoGB lists every kind. The keyword is a case-sensitive substring, so an empty
        // keyword matches every memo. Only the caller's own entries in st.memos are listed, newest
        // first.
        String gb = r.p("memoGB"), kw = r.p("keyword");
        List<Memo> all = new ArrayList<>();
        for (Memo m : st.memos) {
            if (m.user.equals(u.id) && (gb.isEmpty() || m.gb.equals(gb)) && m.text.contains(kw)) all.add(m);
        }
        Collections.reverse(all);
        return memoItems(new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r)), page(all, r), u.id, "").done();
    }

    /**
     * Shared by the personal and group lists; groupSeq is empty for personal memos. delYN is Y
     * only on memos written by me. It returns x so the caller can finish it with done().
     */
    private static X memoItems(X x, List<Memo> list, String me, String groupSeq) {
        for (Memo m : list) {
            User w = st.users.get(m.user);
            x.o("item").f("groupMemoSeq", groupSeq).f("seqID", m.seq).f("groupId", m.group).f("contents", m.text)
                    .f("userID", m.user).f("userName", w == null ? "" : w.name).f("memoDt", m.date)
                    .f("delYN", m.user.equals(me) ? "Y" : "N").c("item");
        }
        return x;
    }

    private static Reply writeMemo(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        // Empty contents are rejected before the edit-or-create choice, so an edit cannot blank a
        // memo.
        if (r.p("contents").isEmpty()) return fail("내용을 입력해 주세요.");
        // A non-empty memoId edits that memo, for its writer only, and refreshes its date;
        // otherwise a new memo is created.
        if (!r.p("memoId").isEmpty()) {
            Memo m = find(st.memos, r.p("memoId"));
            if (m == null) return fail("메모 정보가 없습니다.");
            if (!m.user.equals(u.id)) return fail("본인이 작성한 메모만 수정할 수 있습니다.");
            m.text = r.p("contents");
            m.date = now();
            return ok("메모가 수정되었습니다.");
        }
        Memo m = new Memo();
        // memoGB and groupId are stored as sent, without validation.
        m.seq = st.next(); m.user = u.id; m.gb = r.p("memoGB"); m.group = r.p("groupId"); m.date = now(); m.text = r.p("contents");
        // The writer counts as a reader from the start.
        m.readBy.add(u.id);
        st.memos.add(m);
        return ok("메모가 등록되었습니다.");
    }

    private static Reply delMemo(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Memo m = find(st.memos, r.p("seqID"));
        if (m == null) return fail("메모 정보가 없습니다.");
        if (!m.user.equals(u.id)) return fail("본인이 작성한 메모만 삭제할 수 있습니다.");
        st.memos.remove(m);
        return ok("메모가 삭제되었습니다.");
    }

    // ---- group memos ----

    private static MGroup group(String seq) {
        for (MGroup g : st.mgroups) if (g.seq.equals(seq)) return g;
        return null;
    }

    /**
     * Counts the group's memos not yet read by user. The user's own memos never count, because
     * writing adds the writer to readBy.
     */
    private static int unread(MGroup g, String user) {
        int n = 0;
        for (Memo m : st.gmemos) if (m.group.equals(g.seq) && !m.readBy.contains(user)) n++;
        return n;
    }

    private static Reply memoMain(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        X x = new X("0", "조회되었습니다.");
        int mine = 0;
        for (Memo m : st.memos) if (m.user.equals(u.id)) mine++;
        // The first row, M, shows the caller's personal memo count inside its name and is never
        // flagged as new.
        x.o("item").f("memoGB", "M").f("groupNm", "나의 메모 (" + mine + ")").f("newCnt", 0).f("newYN", "N").c("item");
        int n = 0;
        // The second row, G, sums unread memos over every group the caller belongs to; newYN is Y
        // when that sum is above 0.
        for (MGroup g : st.mgroups) if (g.members.contains(u.id)) n += unread(g, u.id);
        x.o("item").f("memoGB", "G").f("groupNm", "그룹 메모").f("newCnt", n).f("newYN", n > 0 ? "Y" : "N").c("item");
        return x.done();
    }

    private static Reply groupList(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        List<MGroup> all = new ArrayList<>();
        // Lists groups in st.mgroups order. delYN is Y only for groups the caller created.
        for (MGroup g : st.mgroups) if (g.members.contains(u.id)) all.add(g);
        X x = new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r));
        for (MGroup g : page(all, r)) {
            x.o("item").f("groupMemoSeq", g.seq).f("groupMemoName", g.name).f("delYN", g.creator.equals(u.id) ? "Y" : "N").c("item");
        }
        return x.done();
    }

    private static Reply groupContents(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        MGroup g = group(r.p("groupMemoSeq"));
        // A caller who is not a member gets the same failure as for a missing group.
        if (g == null || !g.members.contains(u.id)) return fail("그룹 정보가 없습니다.");
        String kw = r.p("keyword");
        List<Memo> all = new ArrayList<>();
        for (Memo m : st.gmemos) {
            if (!m.group.equals(g.seq)) continue;
            // Opening the list marks every memo of the group as read by the caller, including
            // memos the keyword filters out and memos off the requested page.
            m.readBy.add(u.id);
            if (m.text.contains(kw)) all.add(m);
        }
        Collections.reverse(all);
        return memoItems(new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r)), page(all, r), u.id, g.seq).done();
    }

    private static Reply writeGroupMemo(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        MGroup g = group(r.p("groupMemoSeq"));
        if (g == null || !g.members.contains(u.id)) return fail("그룹 정보가 없습니다.");
        if (r.p("contents").isEmpty()) return fail("내용을 입력해 주세요.");
        Memo m = new Memo();
        m.seq = st.next(); m.user = u.id; m.gb = "G"; m.group = g.seq; m.date = now(); m.text = r.p("contents");
        m.readBy.add(u.id);
        st.gmemos.add(m);
        return ok("메모가 등록되었습니다.");
    }

    private static Reply delGroupMemo(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        Memo m = find(st.gmemos, r.p("seqID"));
        // The memo must belong to the group named in the request; a seqID from another group is
        // reported as missing.
        if (m == null || !m.group.equals(r.p("groupMemoSeq"))) return fail("메모 정보가 없습니다.");
        if (!m.user.equals(u.id)) return fail("본인이 작성한 메모만 삭제할 수 있습니다.");
        st.gmemos.remove(m);
        return ok("메모가 삭제되었습니다.");
    }

    private static Reply createGroup(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String name = r.p("groupMemoName");
        if (name.isEmpty()) return fail("그룹 이름을 입력해 주세요.");
        // Group names need to be unique only among the groups the caller belongs to.
        for (MGroup g : st.mgroups) if (g.members.contains(u.id) && g.name.equals(name)) return fail("같은 이름의 그룹이 있습니다.");
        MGroup g = new MGroup();
        // A new group starts with its creator as its only member.
        g.seq = st.next(); g.name = name; g.creator = u.id; g.members.add(u.id);
        st.mgroups.add(g);
        return ok("그룹이 생성되었습니다.");
    }

    private static Memo find(List<Memo> list, String seq) {
        for (Memo m : list) if (m.seq.equals(seq)) return m;
        return null;
    }

    /**
     * Memo dates are written with the shared YMDHM formatter.
     */
    private static String now() { return LocalDateTime.now().format(YMDHM); }

    // ---- push ----

    private static Reply pushList(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String gb = r.p("pushGB");
        List<Push> all = new ArrayList<>();
        // An empty pushGB or "A" lists every kind of push; any other value must match the push's
        // kind exactly.
        for (Push p : st.pushes) if (p.user.equals(u.id) && (gb.isEmpty() || "A".equals(gb) || p.gb.equals(gb))) all.add(p);
        // Sorts newest first by comparing the date strings in string order.
        Collections.sort(all, new Comparator<Push>() {
            public int compare(Push a, Push b) { return b.date.compareTo(a.date); }
        });
        X x = new X("0", "조회되었습니다.").f("totCnt", all.size()).f("page", pageNo(r));
        for (Push p : page(all, r)) x.o("item").f("pushGB", p.gb).f("pushId", p.id).f("pushDt", p.date).f("pushMsg", p.msg).c("item");
        return x.done();
    }

    /**
     * Returns the user's set of push kinds that are switched off. An empty set is created and
     * stored on first call, so callers can change it in place.
     */
    private static Set<String> off(String user) {
        Set<String> s = st.pushOff.get(user);
        if (s == null) st.pushOff.put(user, s = new HashSet<>());
        return s;
    }

    private static Reply pushSettingList(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        X x = new X("0", "조회되었습니다.");
        // Lists every kind in st.pushSet, in the map's iteration order, with pushUse N when the
        // caller has switched that kind off.
        for (Map.Entry<String, String> e : st.pushSet.entrySet()) {
            x.o("item").f("pushID", e.getKey()).f("pushName", e.getValue()).f("pushUse", off(u.id).contains(e.getKey()) ? "N" : "Y").c("item");
        }
        return x.done();
    }

    /** Turns the given push kind on or off for the user (a toggle). */
    private static Reply pushSetting(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        String id = r.p("pushID");
        if (!st.pushSet.containsKey(id)) return fail("알림 구분이 올바르지 않습니다.");
        Set<String> off = off(u.id);
        // remove returns true when the kind was off, and the call then turns it on; otherwise the
        // kind is added and so turned off. Two calls in a row restore the first state.
        boolean on = off.remove(id);
        if (!on) off.add(id);
        return ok("'" + st.pushSet.get(id) + "' 수신이 " + (on ? "설정" : "해제") + "되었습니다.");
    }

    // ---- ID card, help, pictures, notices ----

    private static Reply idCard(Req r) {
        User u = user(r);
        if (u == null) return noUser();
        // qrCode is the user id followed by the current time to the second, so it changes every
        // second. photoUrl points at the photo_ID.png that image serves.
        return new X("0", "조회되었습니다.").f("userName", u.name).f("userID", u.id).f("patName", u.pat).f("deptName", u.dept)
                .f("qrCode", u.id + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))
                .f("photoUrl", r.base() + "/mobile/MA/img/photo_" + u.id + ".png").f("userType", u.type).done();
    }

    private static Reply help(Req r) {
        // st.help maps a kind to an array: h[0] is the page count and h[1] is the hex color that
        // image reads. One item is produced for each page from 1 to the count.
        String[] h = st.help.get(r.p("helpGB"));
        if (h == null) return fail("도움말이 준비중입니다.");
        X x = new X("0", "조회되었습니다.");
        for (int i = 1; i <= num(h[0]); i++) {
            x.o("item").f("imgUrl", r.base() + "/mobile/MA/img/help_" + r.p("helpGB") + "_" + i + ".png").c("item");
        }
        return x.done();
    }

    /** photo_ID.png (the user's photo) and help_GB_N.png (help pages): plain solid PNGs. */
    static Reply image(String name) throws IOException {
        if (name.startsWith("photo_") && name.endsWith(".png")) {
            // substring(6, length - 4) strips "photo_" and ".png", so photo_abc.png gives abc.
            // Only a known user gets a picture.
            String id = name.substring(6, name.length() - 4);
            // XOR with the id's hashCode masked to 0x333333 makes the same id always get the same
            // shade, while different ids usually differ.
            if (st.users.containsKey(id)) return new Reply(200, "image/png", png(120, 160, 0x8899AA ^ (id.hashCode() & 0x333333)));
        } else if (name.startsWith("help_") && name.endsWith(".png")) {
            // The middle of help_GB_N.png is split on _, so a GB containing _ gives more than two
            // parts and notFound. N must lie between 1 and the page count.
            String[] f = name.substring(5, name.length() - 4).split("_");
            String[] h = f.length == 2 ? st.help.get(f[0]) : null;
            if (h != null && num(f[1]) >= 1 && num(f[1]) <= num(h[0])) return new Reply(200, "image/png", png(360, 640, Integer.parseInt(h[1], 16)));
        }
        return notFound();
    }

    /**
     * Builds a solid-color 8-bit RGB PNG by hand: h identical scanlines, each a filter byte
     * followed by w RGB triples, are compressed into the zlib stream that IDAT holds.
     */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        // row[0] stays 0, which is PNG filter type None for every scanline.
        byte[] row = new byte[1 + w * 3];
        for (int i = 0; i < w; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        // close finishes the deflate stream, so raw holds the complete compressed data before it
        // is copied into IDAT.
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The eight-byte PNG signature must come before any chunk.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8, color type 2 (truecolor RGB), then compression, filter and interlace
        // methods all 0, as the PNG standard defines them.
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        // The empty IEND chunk closes the file.
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Each chunk is written as a four-byte big-endian length of the data only, the type, the data,
     * and then a CRC-32 over type and data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The cast keeps the low 32 bits of the CRC value, which writeInt writes big-endian.
        d.writeInt((int) crc.getValue());
    }

    /** /list/1 lists the notices, /view/ID shows one. */
    static Reply notice(String path, Req r) {
        // Notices are arrays used as id, date text, title and contents.
        if (path.equals("/list/1")) {
            StringBuilder b = new StringBuilder("<ul id=\"notices\">");
            // A copy is sorted so that st.notices keeps its order. Newest first comes from
            // comparing the date texts as strings.
            List<String[]> list = new ArrayList<>(st.notices);
            Collections.sort(list, new Comparator<String[]>() {
                public int compare(String[] a, String[] b) { return b[1].compareTo(a[1]); }
            });
            for (String[] n : list) {
                b.append("<li><a href=\"/bbs/view/").append(esc(n[0])).append("\">").append(esc(n[2])).append("</a> <small>")
                        .append(n[1]).append("</small></li>");
            }
            return html("공지사항", b.append("</ul>").toString());
        }
        if (path.startsWith("/view/")) {
            for (String[] n : st.notices) {
                // substring(6) drops "/view/". An id that matches no notice falls through to
                // notFound.
                if (n[0].equals(path.substring(6))) {
                    return html(n[2], "<p><small>" + n[1] + "</small></p><p id=\"contents\">" + esc(n[3])
                            + "</p><p><a href=\"/bbs/list/1\">목록</a></p>");
                }
            }
        }
        return notFound();
    }
}
