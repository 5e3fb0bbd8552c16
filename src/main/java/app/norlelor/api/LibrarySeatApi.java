/*
 * Exposes one shared client for the library app's server calls; each method packs its arguments
 * into RequestParams and hands them to sendRequest with a fixed tag that listeners use to
 * recognise the reply. Most calls POST form fields to the main server under /MA. The lend, renew,
 * charge and book-info calls GET the legacy server, and the catalog search and item calls go to
 * CATALOG_BASE. initialize must run on the instance before any call that reads the stored user id,
 * since the session is set only there. reset cancels all traffic and drops the instance, so the
 * next getInstance returns a fresh, uninitialized client.
 */
package app.norlelor.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;

import app.norlelor.pref.AppPrefs;

public class LibrarySeatApi extends BaseApiClient {
    /**
     * Created lazily by getInstance and cleared by reset.
     */
    private static LibrarySeatApi instance;
    /**
     * Guards creation so that concurrent first calls share one instance.
     */
    private static final Object lock = new Object();
    /**
     * Catalog server root, overridable with the library.catalog system property.
     */
    private static final String CATALOG_BASE = System.getProperty("library.catalog", "http://catalog-library.example");
    /**
     * Set in initialize; every call that sends the stored user id reads it.
     */
    private AppPrefs userSession;

    /**
     * Private, so instances come only from getInstance.
     */
    private LibrarySeatApi() {}

    /**
     * The whole check-and-create runs under the lock, so two threads cannot each build an
     * instance.
     */
    public static LibrarySeatApi getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LibrarySeatApi();
            }
            return instance;
        }
    }

    /**
     * Throws NullPointerException if initialize has not run, because userSession is still null.
     */
    private String getUserId() {
        return userSession.getUserId();
    }

    /**
     * Requests one page of up to 100 rows; the page is sent as text, so page 2 becomes "2".
     */
    public void getMyBooks(int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/myBookList.php"), params, "/myBookList.php");
    }

    /**
     * The tag ends with roomGb, so listeners can tell apart replies for different values while
     * several are pending.
     */
    public void getSeatHistory(int page, String roomGb) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomGB", roomGb);
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/mySeatHist.php"), params, "/mySeatHist.php_" + roomGb);
    }

    /**
     * Sets up the queue and listener list in the base class before loading the session; call this
     * once on the shared instance before sending.
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);
        userSession = AppPrefs.getInstance(context);
    }

    /**
     * Takes the user id from the caller, so it works before a session id is stored.
     */
    public void getUserKey(String userId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", userId);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/userKey.php"), params, "/userKey.php");
    }

    /**
     * Uses the same paging as the other list calls: the page number plus a fixed 100 rows.
     */
    public void getBookReviews(String bookId, int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("bookID", bookId);
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/bookReviewList.php"), params, "/bookReviewList.php");
    }

    /**
     * The password goes only in the POST body and is masked as "****" in the request log; deviceGB
     * is the constant "A".
     */
    public void login(String userId, String pwd) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", userId);
        params.putBodyParam("pwd", pwd);
        params.putBodyParam("deviceGB", "A");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/mLogin.php"), params, "/mLogin.php");
    }

    /**
     * The tag ends with memoGb, as with the seat history call.
     */
    public void getMemos(String memoGb, String keyword, int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("memoGB", memoGb);
        params.putBodyParam("keyword", keyword);
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/memoList.php"), params, "/memoList.php_" + memoGb);
    }

    /**
     * groupId is left out entirely when null or empty rather than sent blank; seqID is always
     * sent.
     */
    public void deleteMemo(String memoGb, String groupId, String seqId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("memoGB", memoGb);
        if (!TextUtils.isEmpty(groupId)) {
            params.putBodyParam("groupId", groupId);
        }
        params.putBodyParam("seqID", seqId);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/delMemo.php"), params, "/delMemo.php_" + memoGb);
    }

    /**
     * Pages a group memo's contents with the stored user id, 100 rows per page.
     */
    public void getGroupMemoContents(String userId, String groupMemoSeq, String keyword, int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("groupMemoSeq", groupMemoSeq);
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        params.putBodyParam("keyword", keyword);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/groupMemoContentList.php"), params, "/groupMemoContentList.php");
    }

    /**
     * groupId and memoId are omitted when null or empty, so the server receives them only when
     * they are given.
     */
    public void writeMemo(String memoGb, String groupId, String memoId, String contents) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("memoGB", memoGb);
        if (!TextUtils.isEmpty(groupId)) {
            params.putBodyParam("groupId", groupId);
        }
        if (!TextUtils.isEmpty(memoId)) {
            params.putBodyParam("memoId", memoId);
        }
        params.putBodyParam("contents", contents);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/writeMemo.php"), params, "/writeMemo.php");
    }

    /**
     * Every field comes from the caller, including the user id; no session value is used.
     */
    public void reserveStudyRoom(String userId, String userName, String reserveDate, String roomNo, String startTime, String useTime) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", userId);
        params.putBodyParam("userName", userName);
        params.putBodyParam("reserveDate", reserveDate);
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("startTime", startTime);
        params.putBodyParam("useTime", useTime);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/reserveSroomNew.php"), params, "/reserveSroomNew.php");
    }

    /**
     * Cancels pending requests and clears listeners through the base class, then drops the
     * singleton.
     */
    @Override
    public void reset() {
        super.reset();
        // After this, getInstance builds a new client whose queue and session stay unset until
        // initialize runs again; callers still holding the old reference keep using the old,
        // emptied object.
        instance = null;
    }

    /**
     * Pages the stored user's group memos, 100 rows per page, with no tag suffix.
     */
    public void getGroupMemos(int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/groupMemoList.php"), params, "/groupMemoList.php");
    }

    /**
     * The tag ends with limitGb, so replies for different values stay distinguishable.
     */
    public void getLimitStatus(int page, String limitGb) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("limitGB", limitGb);
        params.putBodyParam("page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/limitStatus.php"), params, "/limitStatus.php_" + limitGb);
    }

    /**
     * This is a legacy GET, so the fields go into the query string; it uses the key user_id rather
     * than userID, and omits year when it is null or empty.
     */
    public void getLendHistory(String year) {
        RequestParams params = new RequestParams();
        params.putBodyParam("user_id", getUserId());
        if (!TextUtils.isEmpty(year)) {
            params.putBodyParam("year", year);
        }
        sendRequest(Request.Method.GET, ApiUrls.buildLegacyUrl("/GetLendHistory.asp"), params, "/GetLendHistory.asp");
    }

    /**
     * Example: page 3 sends offset 40 with max 20, and page 1 sends offset 0; the value "k|a|"
     * plus the keyword is URL-encoded into the query, so "|" becomes %7C.
     */
    public void searchBooks(String keyword, int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("all", "k|a|" + keyword);
        params.putBodyParam("max", "20");
        params.putBodyParam("offset", "" + ((page - 1) * 20));
        // Listeners must match this full literal string as the tag.
        sendRequest(Request.Method.GET, CATALOG_BASE + "/pyxis-api/1/collections/1/search", params, "http://catalog-library.example/pyxis-api/1/collections/1/search");
    }

    /**
     * The caller supplies the user id; deviceGB is the same constant "A" used at login.
     */
    public void registerPushKey(String userId, String pushKey) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", userId);
        params.putBodyParam("deviceGB", "A");
        params.putBodyParam("pushKey", pushKey);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/pushKeyInsert.php"), params, "/pushKeyInsert.php");
    }

    /**
     * Reserves for the stored user; the date and time fields are passed through as the given
     * strings.
     */
    public void reserveCarrel(String roomNo, String reserveDate, String startTime, String useTime) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("reserveDate", reserveDate);
        params.putBodyParam("startTime", startTime);
        params.putBodyParam("useTime", useTime);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/reserveCarrel.php"), params, "/reserveCarrel.php");
    }

    /**
     * Sends only the stored user id.
     */
    public void getIdCard() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/idCard.php"), params, "/idCard.php");
    }

    /**
     * helpGb is sent as its decimal text, so 2 becomes "2".
     */
    public void getHelp(int helpGb) {
        RequestParams params = new RequestParams();
        params.putBodyParam("helpGB", String.valueOf(helpGb));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/help.php"), params, "/help.php");
    }

    /**
     * bookId is substituted for %s in the path, so "123" gives ".../biblios/123/items"; the
     * request is a POST with no body fields, and its tag keeps the literal %s rather than the id.
     */
    public void getBookItems(String bookId) {
        sendRequest(Request.Method.POST, String.format(CATALOG_BASE + "/pyxis-api/1/biblios/%s/items", bookId), new RequestParams(), "http://catalog-library.example/pyxis-api/1/biblios/%s/items");
    }

    /**
     * Pushes are listed by pushGb, 100 rows per page; unlike the seat and memo lists, the tag has
     * no suffix.
     */
    public void getPushList(String pushGb, int page) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("pushGB", pushGb);
        params.putBodyParam("Page", String.valueOf(page));
        params.putBodyParam("rows", String.valueOf(100));
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/pushList.php"), params, "/pushList.php");
    }

    /**
     * Creates a review by bookID; updateBookReview and deleteBookReview address a review by seqID
     * instead.
     */
    public void writeBookReview(String bookId, String review) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("bookID", bookId);
        params.putBodyParam("review", review);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/writeBookReview.php"), params, "/writeBookReview.php");
    }

    public void getTodayActivity() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/todayAct.php"), params, "/todayAct.php");
    }

    /**
     * This legacy GET sends only book_id; no user id is included.
     */
    public void renewBook(String bookId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("book_id", bookId);
        sendRequest(Request.Method.GET, ApiUrls.buildLegacyUrl("/RunRenew.asp"), params, "/RunRenew.asp");
    }

    public void updateBookReview(String seqId, String review) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("seqID", seqId);
        params.putBodyParam("review", review);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/updateBookReview.php"), params, "/updateBookReview.php");
    }

    public void getMyPageStudy() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/myPageStudy.php"), params, "/myPageStudy.php");
    }

    public void deleteBookReview(String seqId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("seqID", seqId);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/delBookReview.php"), params, "/delBookReview.php");
    }

    /**
     * Sends the stored user id with the room and seat numbers.
     */
    public void continueSeat(String roomNo, String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("seatNo", seatNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/contSeat.php"), params, "/contSeat.php");
    }

    /**
     * Legacy GET keyed only by user_id.
     */
    public void getLendInfo() {
        RequestParams params = new RequestParams();
        params.putBodyParam("user_id", getUserId());
        sendRequest(Request.Method.GET, ApiUrls.buildLegacyUrl("/GetLendInfo.asp"), params, "/GetLendInfo.asp");
    }

    /**
     * Sends the seat number with the stored user id.
     */
    public void returnLocker(String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("seatNo", seatNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/returnLocker.php "), params, "/returnLocker.php ");
    }

    /**
     * Sends the same fields as assignSeat and continueSeat to a different endpoint.
     */
    public void returnSeat(String roomNo, String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("seatNo", seatNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/returnSeat.php"), params, "/returnSeat.php");
    }

    public void getSeatStatus() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/mySeatStatus.php"), params, "/mySeatStatus.php");
    }

    /**
     * The reservation is identified by reserveNo; cancelCarrel, returnCarrel and returnStudyRoom
     * send the same two fields.
     */
    public void cancelStudyRoom(String reserveNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/cancelSroom.php"), params, "/cancelSroom.php");
    }

    /**
     * Sends no user id, only the arrangement number and the date.
     */
    public void getStudyRoomMap(String reserveDate, String roomArrNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("sRoomArrNo", roomArrNo);
        params.putBodyParam("reserveDate", reserveDate);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/studyRoomMapNew.php"), params, "/studyRoomMapNew.php");
    }

    public void getMemoMain() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/memoMain.php"), params, "/memoMain.php");
    }

    /**
     * Shares its endpoint and tag with addMyBook and differs only in crud ("D" here, "I" there),
     * so a listener cannot tell the two replies apart by tag alone.
     */
    public void deleteMyBook(String bookId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("bookID", bookId);
        params.putBodyParam("crud", "D");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/regMyBook.php"), params, "/regMyBook.php");
    }

    /**
     * seatCount is passed through unchanged as a string.
     */
    public void getCarrelMap(String seatCount, String reserveDate) {
        RequestParams params = new RequestParams();
        params.putBodyParam("seatCnt", seatCount);
        params.putBodyParam("reserveDate", reserveDate);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/carrelMap.php"), params, "/carrelMap.php");
    }

    public void getPushSettings() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/pushSettingList.php"), params, "/pushSettingList.php");
    }

    public void addMyBook(String bookId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("bookID", bookId);
        params.putBodyParam("crud", "I");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/regMyBook.php"), params, "/regMyBook.php");
    }

    /**
     * Posts the stored user id with the room and seat numbers.
     */
    public void assignSeat(String roomNo, String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("seatNo", seatNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/assignSeat.php"), params, "/assignSeat.php");
    }

    public void getMySelectedSeat() {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/mySelSeat.php"), params, "/mySelSeat.php");
    }

    /**
     * Legacy GET; the book id goes into the query string as book_id.
     */
    public void getBookInfo(String bookId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("book_id", bookId);
        sendRequest(Request.Method.GET, ApiUrls.buildLegacyUrl("/GetBookInfo.asp"), params, "/GetBookInfo.asp");
    }

    /**
     * Adds content to the group memo identified by groupMemoSeq.
     */
    public void writeGroupMemo(String groupMemoSeq, String contents) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("groupMemoSeq", groupMemoSeq);
        params.putBodyParam("contents", contents);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/writeGroupMemo.php"), params, "/writeGroupMemo.php");
    }

    /**
     * Sends only the default headers and an empty body.
     */
    public void getCarrelList() {
        RequestParams params = new RequestParams();
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/carrelList.php"), params, "/carrelList.php");
    }

    /**
     * Legacy GET carrying both user_id and book_id.
     */
    public void chargeBook(String bookId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("user_id", getUserId());
        params.putBodyParam("book_id", bookId);
        sendRequest(Request.Method.GET, ApiUrls.buildLegacyUrl("/RunCharge.asp"), params, "/RunCharge.asp");
    }

    /**
     * Sends both the group sequence and the entry's seqID along with the stored user id.
     */
    public void deleteGroupMemo(String groupMemoSeq, String seqId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("groupMemoSeq", groupMemoSeq);
        params.putBodyParam("seqID", seqId);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/delGroupMemo.php"), params, "/delGroupMemo.php");
    }

    /**
     * Not tied to a user: only libGB is sent.
     */
    public void getSeatStatusList(String libGb) {
        RequestParams params = new RequestParams();
        params.putBodyParam("libGB", libGb);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/seatStatusList.php"), params, "/seatStatusList.php");
    }

    /**
     * Shares its endpoint and tag with cancelSeat; the two calls differ only in crud ("I" here,
     * "D" there).
     */
    public void insertSeat(String roomNo, String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("seatNo", seatNo);
        params.putBodyParam("crud", "I");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/insertMySelSeat.php"), params, "/insertMySelSeat.php");
    }

    /**
     * Like getSeatStatusList, this sends only libGB.
     */
    public void getStudyRoomList(String libGb) {
        RequestParams params = new RequestParams();
        params.putBodyParam("libGB", libGb);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/studyRoomGBList.php"), params, "/studyRoomGBList.php");
    }

    public void cancelSeat(String roomNo, String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("roomNo", roomNo);
        params.putBodyParam("seatNo", seatNo);
        params.putBodyParam("crud", "D");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/insertMySelSeat.php"), params, "/insertMySelSeat.php");
    }

    /**
     * Sends the seat number with the stored user id, like returnLocker.
     */
    public void assignLocker(String seatNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("seatNo", seatNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/assignLocker.php"), params, "/assignLocker.php");
    }

    /**
     * contTime is passed through as given; continueStudyRoom sends the same fields to its own
     * endpoint.
     */
    public void continueCarrel(String reserveNo, String contTime) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        params.putBodyParam("contTime", contTime);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/carrelCont.php"), params, "/carrelCont.php");
    }

    /**
     * Sends the new group's name with the stored user id.
     */
    public void createGroupMemo(String groupMemoName) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("groupMemoName", groupMemoName);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/groupCreateMemo.php"), params, "/groupCreateMemo.php");
    }

    public void continueStudyRoom(String reserveNo, String contTime) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        params.putBodyParam("contTime", contTime);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/studyRoomCont.php"), params, "/studyRoomCont.php");
    }

    /**
     * pushID is left out when null or empty, so the request can carry the user id alone.
     */
    public void setPushSetting(String pushId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        if (!TextUtils.isEmpty(pushId)) {
            params.putBodyParam("pushID", pushId);
        }
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/pushSetting.php"), params, "/pushSetting.php");
    }

    /**
     * Looks up by barcode and sends no user id.
     */
    public void getBookLocation(String barcodeNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("barcodeNO", barcodeNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/bookLocationInfo.php"), params, "/bookLocationInfo.php");
    }

    /**
     * Sends only myLocationQR and mapName.
     */
    public void checkBookLocation(String myLocationQr, String mapName) {
        RequestParams params = new RequestParams();
        params.putBodyParam("myLocationQR", myLocationQr);
        params.putBodyParam("mapName", mapName);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/bookMyLocationCheck.php"), params, "/bookMyLocationCheck.php");
    }

    /**
     * deviceGB is "A" here too, sent alongside the app version text.
     */
    public void checkVersion(String appVersion) {
        RequestParams params = new RequestParams();
        params.putBodyParam("appVersion", appVersion);
        params.putBodyParam("deviceGB", "A");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/versionCheck.php"), params, "/versionCheck.php");
    }

    /**
     * One of the main-server calls sent as GET, so beaconID and location go into the query string.
     */
    public void checkBeacon(String beaconId, String location) {
        RequestParams params = new RequestParams();
        params.putBodyParam("beaconID", beaconId);
        params.putBodyParam("location", location);
        sendRequest(Request.Method.GET, ApiUrls.buildUrl("/beaconCheck.php"), params, "/beaconCheck.php");
    }

    /**
     * tagInfo is always the constant "OFF".
     */
    public void getTagInfo(String tagId) {
        RequestParams params = new RequestParams();
        params.putBodyParam("tagID", tagId);
        params.putBodyParam("tagInfo", "OFF");
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/tagInfo.php"), params, "/tagInfo.php");
    }

    public void cancelCarrel(String reserveNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/cancelCarrel.php"), params, "/cancelCarrel.php");
    }

    /**
     * Sends the stored user id and the reservation number.
     */
    public void updateBeaconGroupStatus(String reserveNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/beaconGroupStatUpd.php"), params, "/beaconGroupStatUpd.php");
    }

    public void returnCarrel(String reserveNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/returnCarrel.php"), params, "/returnCarrel.php");
    }

    /**
     * The tag is "/studyRoomReturn.php", so listeners must match that spelling rather than the
     * method name.
     */
    public void returnStudyRoom(String reserveNo) {
        RequestParams params = new RequestParams();
        params.putBodyParam("userID", getUserId());
        params.putBodyParam("reserveNo", reserveNo);
        sendRequest(Request.Method.POST, ApiUrls.buildUrl("/studyRoomReturn.php"), params, "/studyRoomReturn.php");
    }
}
