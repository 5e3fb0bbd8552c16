/*
 * Turns an XML reply from the server into a filled response model through one static method that
 * streams the text with a pull parser. Every start tag is first checked for resultCode and
 * resultMsg and is then routed by requestTag to one branch. That branch either sets a field on the
 * response or opens or fills the row object held in the shared local item. A container's end tag
 * appends the finished row to a list on the response, and the nested schedule slots use a second
 * local, scheduleSlot. Leaf values are read with nextText, so only container end tags reach the
 * END_TAG handling.
 */
package app.norlelor.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.norlelor.model.BaseResponse;
import app.norlelor.model.BookInfoResponse;
import app.norlelor.model.BookLocationResponse;
import app.norlelor.model.BookReviewListResponse;
import app.norlelor.model.CardInfo;
import app.norlelor.model.CarrelListResponse;
import app.norlelor.model.CarrelScheduleResponse;
import app.norlelor.model.CheckResponse;
import app.norlelor.model.GroupItems;
import app.norlelor.model.GroupMemoListResponse;
import app.norlelor.model.GroupResponse;
import app.norlelor.model.HelpResponse;
import app.norlelor.model.HistoryResponse;
import app.norlelor.model.LendHistoryResponse;
import app.norlelor.model.LibraryInfo;
import app.norlelor.model.LoginResponse;
import app.norlelor.model.MemoListResponse;
import app.norlelor.model.MemoMainResponse;
import app.norlelor.model.MyBookListResponse;
import app.norlelor.model.PushListResponse;
import app.norlelor.model.PushSettingListResponse;
import app.norlelor.model.ReserveListResponse;
import app.norlelor.model.ReserveResponse;
import app.norlelor.model.MySeatStatusResponse;
import app.norlelor.model.ResponseItem;
import app.norlelor.model.RunChargeResponse;
import app.norlelor.model.SecKeyResponse;
import app.norlelor.model.SeatListResponse;
import app.norlelor.model.StatusResponse;
import app.norlelor.model.TodayActResponse;
import app.norlelor.model.UseResponse;

import mmm.slpck.dankook.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no fields at all. Every piece of parsing state is a local of parseResponse, so one call
 * never sees rows or values left over from another call, and the class needs no instance.
 */
public class ResponseParser {
    /**
     * Builds a response of type cls from xmlStr, choosing which elements to read by requestTag, the
     * request path the XML came from (or, for one search call, its full address). requestTag must not
     * be null: when it matches none of the exact comparisons that come first, startsWith is called
     * on it. Returns null for null or empty xmlStr.
     */
    public static <T extends BaseResponse> T parseResponse(String requestTag, String xmlStr, Class<T> cls) {
        // Holds the object the caller gets back. It is replaced by a fresh instance of cls before
        // parsing starts and is filled in place as tags arrive. Nothing is copied into a new
        // object at the end.
        T baseResponse = null;
        // The row currently being built. A container start tag creates a new row object: item,
        // useMonthList, library, studyRoom, carrel, locker or time_list, depending on the path.
        // Leaf tags then fill that row, and the container's end tag appends it to a list on
        // baseResponse. Because it is typed as ResponseItem, each leaf setter casts it to the
        // concrete row type for the path. For example, on /pushList.php a pushMsg tag casts it to
        // PushListResponse.PushItem.
        ResponseItem item = null;
        // Schedule slots nest inside a time_list row, so they need their own variable. item has to
        // keep pointing at the enclosing RoomTimeItem while a slot is being filled, and the slot
        // is attached to that row only when time_info closes. Only /studyRoomMapNew.php and
        // /carrelMap.php touch this variable.
        CarrelScheduleResponse.ScheduleSlot scheduleSlot = null;
        // TextUtils.isEmpty is true for null and for the zero-length string. A string holding only
        // spaces or a newline is not empty, so it goes on to the parser.
        if (TextUtils.isEmpty(xmlStr)) {
            // No instance is created and no parsing happens in this case. Control goes straight to
            // the final return.
            Logger.debug("xmlStr is null!");
        } else {
            try {
                // Reflective creation needs cls to have an accessible no-argument constructor. An
                // abstract class or an interface raises InstantiationException, and a private
                // constructor raises IllegalAccessException. Both are only printed by the two
                // catch blocks.
                baseResponse = cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // One try block covers the whole parse. Any XML or I/O error stops reading at that
            // point, and the method still returns baseResponse with whatever fields and rows were
            // set before the error. A caller can therefore receive a partly filled object, for
            // example with resultCode set but only the first few rows of a list.
            try {
                // A new factory and a new parser are built on every call. Nothing is cached
                // between responses, so the calls do not depend on each other.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace processing on, getName returns the local part of a prefixed tag.
                // A tag written as ns:item therefore still matches the plain item branches below.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // The string is encoded to UTF-8 bytes, and the same charset name is passed to
                // setInput, so the parser reads the bytes as UTF-8. getBytes with a charset name
                // can throw UnsupportedEncodingException, which is a subclass of IOException and
                // is caught by the second catch.
                xpp.setInput(new ByteArrayInputStream(xmlStr.getBytes("UTF-8")), "UTF-8");
                // event types: 1 end of document, 2 start tag, 3 end tag
                for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    String tagName;
                    // Only START_TAG and END_TAG are handled. The START_DOCUMENT event that the
                    // loop begins on, and text or other events between tags, match no case. For
                    // those the loop simply advances with next().
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // On a start tag getName is never null, so the equals calls and the
                            // string switch statements below cannot throw on the tag name itself.
                            tagName = xpp.getName();
                            // resultCode and resultMsg are read for every path because they live
                            // on BaseResponse. No break follows, so the same tag name still runs
                            // through the path branches below. None of those branches lists either
                            // name, so nothing more happens for it.
                            if (tagName.equals("resultCode")) {
                                // nextText returns the element's text and leaves the parser
                                // positioned on that element's end tag. The loop's next() then
                                // moves past it, which is why leaf elements such as resultCode
                                // never reach the END_TAG case.
                                baseResponse.setResultCode(xpp.nextText());
                            } else if (tagName.equals("resultMsg")) {
                                baseResponse.setResultMsg(xpp.nextText());
                            }
                            // /userKey.php is tested in its own if, outside the main else-if
                            // chain. When secKey is not the tag, evaluation continues into the
                            // chain below for the same tag, and no branch there matches this path.
                            if ("/userKey.php".equals(requestTag)) {
                                if (tagName.equals("secKey")) {
                                    ((SecKeyResponse) baseResponse).setSecKey(xpp.nextText());
                                    // This break leaves the outer event switch, not just the if.
                                    // The rest of the start-tag handling is skipped for this tag,
                                    // and the loop advances.
                                    break;
                                }
                            }
                            // From here each branch is chosen by the request path in requestTag and
                            // casts baseResponse to one model type. cls must be that type for the
                            // path, for example CardInfo for /idCard.php. Any other class throws
                            // ClassCastException on the first matching tag, and that exception is
                            // not caught here.
                            if ("/mLogin.php".equals(requestTag)) {
                                // Login fields use the same early break as secKey. After userID or
                                // userName is stored, the event switch is exited directly instead
                                // of reaching the break after the chain.
                                if (tagName.equals("userID")) {
                                    ((LoginResponse) baseResponse).setUserId(xpp.nextText());
                                    break;
                                } else if (tagName.equals("userName")) {
                                    ((LoginResponse) baseResponse).setUserName(xpp.nextText());
                                    break;
                                }
                            } else if ("/idCard.php".equals(requestTag)) {
                                // Every card field is stored on the response itself, and this path
                                // opens no rows. Nothing is appended at any end tag, and a
                                // repeated tag simply overwrites the earlier value.
                                switch (tagName) {
                                    case "userName":
                                        ((CardInfo) baseResponse).setUserName(xpp.nextText());
                                        break;
                                    case "userID":
                                        ((CardInfo) baseResponse).setUserId(xpp.nextText());
                                        break;
                                    case "patName":
                                        ((CardInfo) baseResponse).setPatName(xpp.nextText());
                                        break;
                                    case "deptName":
                                        ((CardInfo) baseResponse).setDeptName(xpp.nextText());
                                        break;
                                    case "qrCode":
                                        ((CardInfo) baseResponse).setQrCode(xpp.nextText());
                                        break;
                                    case "photoUrl":
                                        ((CardInfo) baseResponse).setPhotoUrl(xpp.nextText());
                                        break;
                                    case "userType":
                                        ((CardInfo) baseResponse).setUserType(xpp.nextText());
                                        break;
                                }
                            } else if ("/todayAct.php".equals(requestTag)) {
                                // The three counters are stored as the raw element text, with no
                                // number parsing here. An empty or non-numeric value only causes
                                // trouble where the field is later used.
                                switch (tagName) {
                                    case "studyTm":
                                        ((TodayActResponse) baseResponse).setStudyTm(xpp.nextText());
                                        break;
                                    case "loanCnt":
                                        ((TodayActResponse) baseResponse).setLoanCnt(xpp.nextText());
                                        break;
                                    case "visitCnt":
                                        ((TodayActResponse) baseResponse).setVisitCnt(xpp.nextText());
                                        break;
                                }
                            } else if ("/myPageStudy.php".equals(requestTag)) {
                                // Monthly rows are wrapped in useMonthList rather than item.
                                // totalUseMonth goes to the response title, while useYear,
                                // useMonth and useTime go into the row's code, label and note. The
                                // row joins getItems when useMonthList closes, not when an item
                                // tag closes.
                                switch (tagName) {
                                    case "totalUseMonth":
                                        ((GroupResponse) baseResponse).setTitle(xpp.nextText());
                                        break;
                                    case "useMonthList":
                                        item = new GroupResponse.GroupItem();
                                        break;
                                    case "useYear":
                                        ((GroupResponse.GroupItem) item).setCode(xpp.nextText());
                                        break;
                                    case "useMonth":
                                        ((GroupResponse.GroupItem) item).setLabel(xpp.nextText());
                                        break;
                                    case "useTime":
                                        ((GroupResponse.GroupItem) item).setNote(xpp.nextText());
                                        break;
                                }
                            } else if ("/bookReviewList.php".equals(requestTag)) {
                                // totCnt and page describe the whole list and go on the response.
                                // The other listed tags belong to the review row opened by item,
                                // so a userName or userID outside an item would be routed to
                                // whatever row item last held.
                                switch (tagName) {
                                    case "totCnt":
                                        ((BookReviewListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((BookReviewListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new BookReviewListResponse.BookReviewItem();
                                        break;
                                    case "seqID":
                                        ((BookReviewListResponse.BookReviewItem) item).setSeqId(xpp.nextText());
                                        break;
                                    case "review":
                                        ((BookReviewListResponse.BookReviewItem) item).setReview(xpp.nextText());
                                        break;
                                    case "userName":
                                        ((BookReviewListResponse.BookReviewItem) item).setUserName(xpp.nextText());
                                        break;
                                    case "userID":
                                        ((BookReviewListResponse.BookReviewItem) item).setUserId(xpp.nextText());
                                        break;
                                    case "reviewDt":
                                        ((BookReviewListResponse.BookReviewItem) item).setReviewDt(xpp.nextText());
                                        break;
                                    case "delYN":
                                        ((BookReviewListResponse.BookReviewItem) item).setDelYn(xpp.nextText());
                                        break;
                                }
                            } else if ("/seatStatusList.php".equals(requestTag)) {
                                // Each item becomes a ReserveItem describing one room: name and
                                // number, the use flag, opening and closing times, total, used and
                                // remaining seats, and the use rate. All values are kept as
                                // strings, and the rows are added to getReserves at the item end
                                // tag.
                                switch (tagName) {
                                    case "item":
                                        item = new ReserveListResponse.ReserveItem();
                                        break;
                                    case "roomNo":
                                        ((ReserveListResponse.ReserveItem) item).setRoomNo(xpp.nextText());
                                        break;
                                    case "roomName":
                                        ((ReserveListResponse.ReserveItem) item).setRoomName(xpp.nextText());
                                        break;
                                    case "useYN":
                                        ((ReserveListResponse.ReserveItem) item).setUseYn(xpp.nextText());
                                        break;
                                    case "timeStart":
                                        ((ReserveListResponse.ReserveItem) item).setTimeStart(xpp.nextText());
                                        break;
                                    case "timeEnd":
                                        ((ReserveListResponse.ReserveItem) item).setTimeEnd(xpp.nextText());
                                        break;
                                    case "totalSeat":
                                        ((ReserveListResponse.ReserveItem) item).setTotalSeat(xpp.nextText());
                                        break;
                                    case "useSeat":
                                        ((ReserveListResponse.ReserveItem) item).setUseSeat(xpp.nextText());
                                        break;
                                    case "remainSeat":
                                        ((ReserveListResponse.ReserveItem) item).setRemainSeat(xpp.nextText());
                                        break;
                                    case "useRate":
                                        ((ReserveListResponse.ReserveItem) item).setUseRate(xpp.nextText());
                                        break;
                                }
                            } else if ("/mySeatStatus.php".equals(requestTag)) {
                                // This reply carries four kinds of block, each with its own
                                // container tag. library gives a RoomSeat, studyRoom and carrel
                                // each give a RoomReserve, and locker gives a LockerUsage. All
                                // four share the item variable, so each block's children must come
                                // after its own opening tag and before the next block opens.
                                switch (tagName) {
                                    case "library":
                                        item = new MySeatStatusResponse.RoomSeat();
                                        break;
                                    // The flag is true only for the exact text Y. N, lower-case y,
                                    // an empty element or any other text all give false.
                                    case "libDataEmpty":
                                        ((MySeatStatusResponse.RoomSeat) item).setDataEmpty(TextUtils.equals(xpp.nextText(), "Y"));
                                        break;
                                    case "roomNo":
                                        ((MySeatStatusResponse.RoomSeat) item).setRoomNo(xpp.nextText());
                                        break;
                                    case "roomNm":
                                        ((MySeatStatusResponse.RoomSeat) item).setRoomNm(xpp.nextText());
                                        break;
                                    case "seatNo":
                                        ((MySeatStatusResponse.RoomSeat) item).setSeatNo(xpp.nextText());
                                        break;
                                    case "startTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setStartTm(xpp.nextText());
                                        break;
                                    case "endTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setEndTm(xpp.nextText());
                                        break;
                                    case "remTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setRemTm(xpp.nextText());
                                        break;
                                    case "contCnt":
                                        ((MySeatStatusResponse.RoomSeat) item).setContCnt(xpp.nextText());
                                        break;
                                    // The outTm element is stored through setUseTm, so code that
                                    // reads the seat's use time gets the value sent as outTm.
                                    case "outTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setUseTm(xpp.nextText());
                                        break;
                                    case "inLimitTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setInLimitTm(xpp.nextText());
                                        break;
                                    case "outYn":
                                        ((MySeatStatusResponse.RoomSeat) item).setOutYn(xpp.nextText());
                                        break;
                                    case "status":
                                        ((MySeatStatusResponse.RoomSeat) item).setStatus(xpp.nextText());
                                        break;
                                    // The tag name is compared exactly as written here, resrveYn.
                                    // Its value goes to setReserveYn on the current RoomSeat.
                                    case "resrveYn":
                                        ((MySeatStatusResponse.RoomSeat) item).setReserveYn(xpp.nextText());
                                        break;
                                    case "reserveTm":
                                        ((MySeatStatusResponse.RoomSeat) item).setReserveTm(xpp.nextText());
                                        break;
                                    case "location":
                                        ((MySeatStatusResponse.RoomSeat) item).setLocation(xpp.nextText());
                                        break;
                                    // studyRoom and carrel build the same RoomReserve type from
                                    // differently prefixed child tags. Only the end tag decides
                                    // the list: studyRoom goes into getStudyRoomReserves and carrel
                                    // into getCarrelReserves.
                                    case "studyRoom":
                                        item = new MySeatStatusResponse.RoomReserve();
                                        break;
                                    // Uses the same rule as libDataEmpty: only the exact text Y
                                    // marks the study-room block as empty.
                                    case "sRoomDataEmpty":
                                        ((MySeatStatusResponse.RoomReserve) item).setDataEmpty(TextUtils.equals(xpp.nextText(), "Y"));
                                        break;
                                    case "sRoomReserveNo":
                                        ((MySeatStatusResponse.RoomReserve) item).setReserveNo(xpp.nextText());
                                        break;
                                    case "sRoomMainChkj":
                                        ((MySeatStatusResponse.RoomReserve) item).setMainChk(xpp.nextText());
                                        break;
                                    case "sRoomNm":
                                        ((MySeatStatusResponse.RoomReserve) item).setRoomNm(xpp.nextText());
                                        break;
                                    case "sRoomLoc":
                                        ((MySeatStatusResponse.RoomReserve) item).setRoomLoc(xpp.nextText());
                                        break;
                                    case "sRoomUseDt":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseDt(xpp.nextText());
                                        break;
                                    case "sRoomUseStm":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseStm(xpp.nextText());
                                        break;
                                    case "sRoomUseEtm":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseEtm(xpp.nextText());
                                        break;
                                    case "sRoomStat":
                                        ((MySeatStatusResponse.RoomReserve) item).setStatCode(xpp.nextText());
                                        break;
                                    case "sRoomStatNm":
                                        ((MySeatStatusResponse.RoomReserve) item).setStatNm(xpp.nextText());
                                        break;
                                    case "sBeaconChkYN":
                                        ((MySeatStatusResponse.RoomReserve) item).setBeaconChkYn(xpp.nextText());
                                        break;
                                    // The c-prefixed tags below use the same setters as the
                                    // s-prefixed study-room tags. They also add cRoomOutYn and
                                    // cRoomRemTm, which the study-room block does not read, while
                                    // sBeaconChkYN exists only for study rooms.
                                    case "carrel":
                                        item = new MySeatStatusResponse.RoomReserve();
                                        break;
                                    case "cRoomDataEmpty":
                                        ((MySeatStatusResponse.RoomReserve) item).setDataEmpty(TextUtils.equals(xpp.nextText(), "Y"));
                                        break;
                                    case "cRoomReserveNo":
                                        ((MySeatStatusResponse.RoomReserve) item).setReserveNo(xpp.nextText());
                                        break;
                                    case "cRoomMainChkj":
                                        ((MySeatStatusResponse.RoomReserve) item).setMainChk(xpp.nextText());
                                        break;
                                    case "cRoomNm":
                                        ((MySeatStatusResponse.RoomReserve) item).setRoomNm(xpp.nextText());
                                        break;
                                    case "cRoomLoc":
                                        ((MySeatStatusResponse.RoomReserve) item).setRoomLoc(xpp.nextText());
                                        break;
                                    case "cRoomUseDt":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseDt(xpp.nextText());
                                        break;
                                    case "cRoomUseStm":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseStm(xpp.nextText());
                                        break;
                                    case "cRoomUseEtm":
                                        ((MySeatStatusResponse.RoomReserve) item).setUseEtm(xpp.nextText());
                                        break;
                                    case "cRoomStat":
                                        ((MySeatStatusResponse.RoomReserve) item).setStatCode(xpp.nextText());
                                        break;
                                    case "cRoomStatNm":
                                        ((MySeatStatusResponse.RoomReserve) item).setStatNm(xpp.nextText());
                                        break;
                                    case "cRoomOutYn":
                                        ((MySeatStatusResponse.RoomReserve) item).setRoomOutYn(xpp.nextText());
                                        break;
                                    case "cRoomRemTm":
                                        ((MySeatStatusResponse.RoomReserve) item).setRemTm(xpp.nextText());
                                        break;
                                    // Locker number, key number and use time fill the LockerUsage
                                    // opened here. It is added to getLockers when locker closes.
                                    case "locker":
                                        item = new MySeatStatusResponse.LockerUsage();
                                        break;
                                    case "lockerNO":
                                        ((MySeatStatusResponse.LockerUsage) item).setLockerNo(xpp.nextText());
                                        break;
                                    case "lockerKeyNo":
                                        ((MySeatStatusResponse.LockerUsage) item).setLockerKeyNo(xpp.nextText());
                                        break;
                                    case "lockerUseTime":
                                        ((MySeatStatusResponse.LockerUsage) item).setLockerUseTime(xpp.nextText());
                                        break;
                                }
                            } else if ("/libList.php".equals(requestTag)) {
                                // Each item becomes a Library holding a display name from libName
                                // and a code from libGB. It is appended to getLibraries at the
                                // item end tag.
                                switch (tagName) {
                                    case "item":
                                        item = new LibraryInfo.Library();
                                        break;
                                    case "libName":
                                        ((LibraryInfo.Library) item).setName(xpp.nextText());
                                        // Writes an info-level line to the Android log each time a
                                        // libName is read. The parsed value is not affected.
                                        Log.i("MyTag", "A.1");
                                        break;
                                    case "libGB":
                                        ((LibraryInfo.Library) item).setCode(xpp.nextText());
                                        break;
                                }
                            } else if (requestTag.startsWith("/mySeatHist.php")) {
                                // This path is matched with startsWith, so any requestTag that
                                // begins with /mySeatHist.php lands here, whatever text follows.
                                // The item end-tag chain repeats the same prefix test so the rows
                                // are appended.
                                switch (tagName) {
                                    case "item":
                                        item = new SeatListResponse.SeatItem();
                                        break;
                                    case "totCnt":
                                        ((SeatListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((SeatListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "useDt":
                                        ((SeatListResponse.SeatItem) item).setUseDt(xpp.nextText());
                                        break;
                                    case "roomGb":
                                        ((SeatListResponse.SeatItem) item).setRoomGb(xpp.nextText());
                                        break;
                                    case "roomNo":
                                        ((SeatListResponse.SeatItem) item).setRoomNo(xpp.nextText());
                                        break;
                                    case "seatNo":
                                        ((SeatListResponse.SeatItem) item).setSeatNo(xpp.nextText());
                                        break;
                                    case "roomNm":
                                        ((SeatListResponse.SeatItem) item).setRoomNm(xpp.nextText());
                                        break;
                                    case "startTm":
                                        ((SeatListResponse.SeatItem) item).setStartTm(xpp.nextText());
                                        break;
                                    case "endTm":
                                        ((SeatListResponse.SeatItem) item).setEndTm(xpp.nextText());
                                        break;
                                    case "sRoomStat":
                                        ((SeatListResponse.SeatItem) item).setStatCode(xpp.nextText());
                                        break;
                                    case "sRoomStatNm":
                                        ((SeatListResponse.SeatItem) item).setStatNm(xpp.nextText());
                                        break;
                                    // sRoomMainChk and sRoomMainChkj both fall through to
                                    // setMainChk. If a row carries both, whichever comes later in
                                    // the XML overwrites the other.
                                    case "sRoomMainChk":
                                    case "sRoomMainChkj":
                                        ((SeatListResponse.SeatItem) item).setMainChk(xpp.nextText());
                                        break;
                                    case "sRoomRerveNoj":
                                        ((SeatListResponse.SeatItem) item).setReserveNo(xpp.nextText());
                                        break;
                                }
                            } else if (requestTag.startsWith("/limitStatus.php")) {
                                // totCnt, page and the two summary texts limitCntTxt and
                                // limitDateTxt go on the response. Each item row holds one limit
                                // entry: its date, kind, room and time.
                                switch (tagName) {
                                    case "item":
                                        item = new HistoryResponse.HistoryItem();
                                        break;
                                    case "totCnt":
                                        ((HistoryResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((HistoryResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "limitCntTxt":
                                        ((HistoryResponse) baseResponse).setLimitCntTxt(xpp.nextText());
                                        break;
                                    case "limitDateTxt":
                                        ((HistoryResponse) baseResponse).setLimitDateTxt(xpp.nextText());
                                        break;
                                    case "limitDate":
                                        ((HistoryResponse.HistoryItem) item).setLimitDate(xpp.nextText());
                                        break;
                                    case "limitGB":
                                        ((HistoryResponse.HistoryItem) item).setLimitGB(xpp.nextText());
                                        break;
                                    case "limitRoom":
                                        ((HistoryResponse.HistoryItem) item).setLimitRoom(xpp.nextText());
                                        break;
                                    case "limitTime":
                                        ((HistoryResponse.HistoryItem) item).setLimitTime(xpp.nextText());
                                        break;
                                }
                            } else if ("http://catalog-library.example/pyxis-api/1/collections/1/search".equals(requestTag)) {
                                // This branch is selected by a full address rather than a path, so
                                // requestTag must equal that string character for character,
                                // including scheme and host. resultCount is a response-level
                                // count, and each item builds a BookItem that joins getBooks at
                                // its end tag.
                                switch (tagName) {
                                    case "resultCount":
                                        ((ReserveResponse) baseResponse).setResultCount(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new ReserveResponse.BookItem();
                                        break;
                                    case "recn":
                                        ((ReserveResponse.BookItem) item).setRecn(xpp.nextText());
                                        break;
                                    case "regno":
                                        ((ReserveResponse.BookItem) item).setRegno(xpp.nextText());
                                        break;
                                    case "stitle":
                                        ((ReserveResponse.BookItem) item).setStitle(xpp.nextText());
                                        break;
                                    case "author":
                                        ((ReserveResponse.BookItem) item).setAuthor(xpp.nextText());
                                        break;
                                    case "publisher":
                                        ((ReserveResponse.BookItem) item).setPublisher(xpp.nextText());
                                        break;
                                    case "pubyear":
                                        ((ReserveResponse.BookItem) item).setPubyear(xpp.nextText());
                                        break;
                                    case "hloc":
                                        ((ReserveResponse.BookItem) item).setHloc(xpp.nextText());
                                        break;
                                    case "position":
                                        ((ReserveResponse.BookItem) item).setPosition(xpp.nextText());
                                        break;
                                    case "callnumber":
                                        ((ReserveResponse.BookItem) item).setCallnumber(xpp.nextText());
                                        break;
                                    case "lendcount":
                                        ((ReserveResponse.BookItem) item).setLendcount(xpp.nextText());
                                        break;
                                    case "resvcount":
                                        ((ReserveResponse.BookItem) item).setResvcount(xpp.nextText());
                                        break;
                                }
                            } else if ("/GetBookInfo.asp".equals(requestTag)) {
                                // A single book is described, so every field is set on the
                                // response itself and no rows are created.
                                switch (tagName) {
                                    case "locCode":
                                        ((BookInfoResponse) baseResponse).setLocCode(xpp.nextText());
                                        break;
                                    case "userID":
                                        ((BookInfoResponse) baseResponse).setUserId(xpp.nextText());
                                        break;
                                    case "regNo":
                                        ((BookInfoResponse) baseResponse).setRegNo(xpp.nextText());
                                        break;
                                    case "title":
                                        ((BookInfoResponse) baseResponse).setTitle(xpp.nextText());
                                        break;
                                    case "lendCheck":
                                        ((BookInfoResponse) baseResponse).setLendCheck(xpp.nextText());
                                        break;
                                }
                            } else if ("/RunCharge.asp".equals(requestTag)) {
                                // Only message is read beyond resultCode and resultMsg. Any other
                                // tag in this reply is ignored.
                                switch (tagName) {
                                    case "message":
                                        ((RunChargeResponse) baseResponse).setMessage(xpp.nextText());
                                        break;
                                }
                            } else if ("/tagInfo.php".equals(requestTag)) {
                                // The tagSecure element is stored through setMessage on
                                // StatusResponse, so cls must be StatusResponse or a subclass of
                                // it.
                                switch (tagName) {
                                    case "tagSecure":
                                        ((StatusResponse) baseResponse).setMessage(xpp.nextText());
                                        break;
                                }
                            } else if ("/pushList.php".equals(requestTag)) {
                                // totCnt and page go on the response, and every item becomes a
                                // PushItem holding kind, id, date and message. Each PushItem is
                                // appended to getItems when item closes.
                                switch (tagName) {
                                    case "totCnt":
                                        ((PushListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((PushListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new PushListResponse.PushItem();
                                        break;
                                    case "pushGB":
                                        ((PushListResponse.PushItem) item).setPushGb(xpp.nextText());
                                        break;
                                    case "pushId":
                                        ((PushListResponse.PushItem) item).setPushId(xpp.nextText());
                                        break;
                                    case "pushDt":
                                        ((PushListResponse.PushItem) item).setPushDt(xpp.nextText());
                                        break;
                                    case "pushMsg":
                                        ((PushListResponse.PushItem) item).setPushMsg(xpp.nextText());
                                        break;
                                }
                            } else if (requestTag.startsWith("/bookLocationInfo.php")) {
                                // This path is matched by prefix, like /mySeatHist.php. Each item
                                // becomes a BookLocationItem with location, shelf, map name and
                                // column details, and the rows end up in getLocationList.
                                switch (tagName) {
                                    case "item":
                                        item = new BookLocationResponse.BookLocationItem();
                                        break;
                                    case "locationInfo":
                                        ((BookLocationResponse.BookLocationItem) item).setLocationInfo(xpp.nextText());
                                        break;
                                    case "shelfInfo":
                                        ((BookLocationResponse.BookLocationItem) item).setShelfInfo(xpp.nextText());
                                        break;
                                    case "mapName":
                                        ((BookLocationResponse.BookLocationItem) item).setMapName(xpp.nextText());
                                        break;
                                    case "columnUseYN":
                                        ((BookLocationResponse.BookLocationItem) item).setColumnUseYn(xpp.nextText());
                                        break;
                                    case "bookShelfNo":
                                        ((BookLocationResponse.BookLocationItem) item).setBookShelfNo(xpp.nextText());
                                        break;
                                    case "totalColumnCnt":
                                        ((BookLocationResponse.BookLocationItem) item).setTotalColumnCnt(xpp.nextText());
                                        break;
                                    case "bookColumnNo":
                                        ((BookLocationResponse.BookLocationItem) item).setBookColumnNo(xpp.nextText());
                                        break;
                                }
                            } else if (requestTag.startsWith("/memoList.php") || requestTag.equals("/groupMemoContentList.php")) {
                                // Two requests share one row type: any tag starting with
                                // /memoList.php, or exactly /groupMemoContentList.php. Both need
                                // cls to be MemoListResponse, and the end-tag chain repeats this
                                // combined test so the rows are added.
                                switch (tagName) {
                                    case "totCnt":
                                        ((MemoListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((MemoListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new MemoListResponse.MemoItem();
                                        break;
                                    case "groupMemoSeq":
                                        ((MemoListResponse.MemoItem) item).setGroupMemoSeq(xpp.nextText());
                                        break;
                                    case "seqID":
                                        ((MemoListResponse.MemoItem) item).setSeqId(xpp.nextText());
                                        break;
                                    case "groupId":
                                        ((MemoListResponse.MemoItem) item).setGroupId(xpp.nextText());
                                        break;
                                    case "contents":
                                        ((MemoListResponse.MemoItem) item).setContents(xpp.nextText());
                                        break;
                                    case "userID":
                                        ((MemoListResponse.MemoItem) item).setUserId(xpp.nextText());
                                        break;
                                    case "userName":
                                        ((MemoListResponse.MemoItem) item).setUserName(xpp.nextText());
                                        break;
                                    case "memoDt":
                                        ((MemoListResponse.MemoItem) item).setMemoDt(xpp.nextText());
                                        break;
                                    case "delYN":
                                        ((MemoListResponse.MemoItem) item).setDelYn(xpp.nextText());
                                        break;
                                }
                            } else if ("/memoMain.php".equals(requestTag)) {
                                // Each item becomes a MemoMainItem. Its id comes from groupId or
                                // memoGB, its name from groupNm, and newCnt and newYN give its
                                // new-entry count and flag.
                                switch (tagName) {
                                    case "item":
                                        item = new MemoMainResponse.MemoMainItem();
                                        break;
                                    // groupId and memoGB share setGroupId. When both appear in one
                                    // row, the one that comes later wins.
                                    case "groupId":
                                    case "memoGB":
                                        ((MemoMainResponse.MemoMainItem) item).setGroupId(xpp.nextText());
                                        break;
                                    case "groupNm":
                                        ((MemoMainResponse.MemoMainItem) item).setGroupNm(xpp.nextText());
                                        break;
                                    case "newCnt":
                                        ((MemoMainResponse.MemoMainItem) item).setNewCnt(xpp.nextText());
                                        break;
                                    case "newYN":
                                        ((MemoMainResponse.MemoMainItem) item).setNewYn(xpp.nextText());
                                        break;
                                }
                            } else if ("/groupMemoList.php".equals(requestTag)) {
                                // Group memo lists carry totCnt and page on the response, and each
                                // item holds a sequence, a name and a deletion flag.
                                switch (tagName) {
                                    case "totCnt":
                                        ((GroupMemoListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((GroupMemoListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new GroupMemoListResponse.GroupMemoItem();
                                        break;
                                    case "groupMemoSeq":
                                        ((GroupMemoListResponse.GroupMemoItem) item).setGroupMemoSeq(xpp.nextText());
                                        break;
                                    case "groupMemoName":
                                        ((GroupMemoListResponse.GroupMemoItem) item).setGroupMemoName(xpp.nextText());
                                        break;
                                    case "delYN":
                                        ((GroupMemoListResponse.GroupMemoItem) item).setDelYn(xpp.nextText());
                                        break;
                                }
                            } else if ("/studyRoomGBList.php".equals(requestTag)) {
                                // Each item becomes a GroupItems.GroupItem with a name, an
                                // arrangement number and a seat count. The rows are appended to
                                // getItems of GroupItems.
                                switch (tagName) {
                                    case "item":
                                        item = new GroupItems.GroupItem();
                                        break;
                                    case "studyRoomGBName":
                                        ((GroupItems.GroupItem) item).setName(xpp.nextText());
                                        break;
                                    case "sRoomArrNo":
                                        ((GroupItems.GroupItem) item).setArrNo(xpp.nextText());
                                        break;
                                    case "seatCnt":
                                        ((GroupItems.GroupItem) item).setSeatCnt(xpp.nextText());
                                        break;
                                }
                            } else if ("/studyRoomMapNew.php".equals(requestTag)) {
                                // roomName and selectDay describe the whole map. Each time_list
                                // row holds a timePeriod and a series of time_info slots, and the
                                // slot fields are set directly on scheduleSlot, not through item.
                                switch (tagName) {
                                    case "roomName":
                                        ((CarrelScheduleResponse) baseResponse).setRoomName(xpp.nextText());
                                        break;
                                    case "selectDay":
                                        ((CarrelScheduleResponse) baseResponse).setSelectDay(xpp.nextText());
                                        break;
                                    case "time_list":
                                        item = new CarrelScheduleResponse.RoomTimeItem();
                                        break;
                                    case "timePeriod":
                                        ((CarrelScheduleResponse.RoomTimeItem) item).setTimePeriod(xpp.nextText());
                                        break;
                                    case "time_info":
                                        // A new slot is created for each time_info so earlier
                                        // slots already added to the row are not overwritten. Its
                                        // two fields are filled by the tags that follow.
                                        scheduleSlot = new CarrelScheduleResponse.ScheduleSlot();
                                        break;
                                    case "time_room_no":
                                        // time_room_no and time_status go to the most recently
                                        // opened slot. That slot is joined to the current row only
                                        // when time_info closes.
                                        scheduleSlot.setTimeRoomNo(xpp.nextText());
                                        break;
                                    case "time_status":
                                        scheduleSlot.setTimeStatus(xpp.nextText());
                                        break;
                                }
                            } else if ("/carrelMap.php".equals(requestTag)) {
                                // Handled exactly like /studyRoomMapNew.php: same tags, same
                                // objects, same CarrelScheduleResponse. A change to one of the two
                                // branches needs the matching change in the other and in both
                                // end-tag cases.
                                switch (tagName) {
                                    case "roomName":
                                        ((CarrelScheduleResponse) baseResponse).setRoomName(xpp.nextText());
                                        break;
                                    case "selectDay":
                                        ((CarrelScheduleResponse) baseResponse).setSelectDay(xpp.nextText());
                                        break;
                                    case "time_list":
                                        item = new CarrelScheduleResponse.RoomTimeItem();
                                        break;
                                    case "timePeriod":
                                        ((CarrelScheduleResponse.RoomTimeItem) item).setTimePeriod(xpp.nextText());
                                        break;
                                    case "time_info":
                                        scheduleSlot = new CarrelScheduleResponse.ScheduleSlot();
                                        break;
                                    case "time_room_no":
                                        scheduleSlot.setTimeRoomNo(xpp.nextText());
                                        break;
                                    case "time_status":
                                        scheduleSlot.setTimeStatus(xpp.nextText());
                                        break;
                                }
                            } else if ("/mySelSeat.php".equals(requestTag)) {
                                // Room number, room name and seat number are stored in the row's
                                // code, label and note. Code reading a CheckItem must use those
                                // accessors to get the room and seat.
                                switch (tagName) {
                                    case "item":
                                        item = new CheckResponse.CheckItem();
                                        break;
                                    case "roomNo":
                                        ((CheckResponse.CheckItem) item).setCode(xpp.nextText());
                                        break;
                                    case "roomName":
                                        ((CheckResponse.CheckItem) item).setLabel(xpp.nextText());
                                        break;
                                    case "seatNo":
                                        ((CheckResponse.CheckItem) item).setNote(xpp.nextText());
                                        break;
                                    case "useYN":
                                        ((CheckResponse.CheckItem) item).setUseYn(xpp.nextText());
                                        break;
                                }
                            } else if ("/noticeList.php".equals(requestTag)) {
                                // Notice fields are stored through UseItem setters under other
                                // names. The id goes to roomNo, the title to startTm, the contents
                                // to endTm, the user id to remTm, the user name to status and the
                                // date to memo, so readers must use the matching getters.
                                switch (tagName) {
                                    case "item":
                                        item = new UseResponse.UseItem();
                                        break;
                                    case "noticeId":
                                        ((UseResponse.UseItem) item).setRoomNo(xpp.nextText());
                                        break;
                                    case "title":
                                        ((UseResponse.UseItem) item).setStartTm(xpp.nextText());
                                        break;
                                    case "contents":
                                        ((UseResponse.UseItem) item).setEndTm(xpp.nextText());
                                        break;
                                    case "userId":
                                        ((UseResponse.UseItem) item).setRemTm(xpp.nextText());
                                        break;
                                    case "userNm":
                                        ((UseResponse.UseItem) item).setStatus(xpp.nextText());
                                        break;
                                    case "noticeDt":
                                        ((UseResponse.UseItem) item).setMemo(xpp.nextText());
                                        break;
                                }
                            } else if ("/help.php".equals(requestTag)) {
                                // Only the image address of each help item is read. Each HelpItem
                                // is appended to getItems when item closes.
                                switch (tagName) {
                                    case "item":
                                        item = new HelpResponse.HelpItem();
                                        break;
                                    case "imgUrl":
                                        ((HelpResponse.HelpItem) item).setImgUrl(xpp.nextText());
                                        break;
                                }
                            } else if ("/myBookList.php".equals(requestTag)) {
                                // totCnt and page go on the response. Each item becomes a
                                // MyBookItem with id, title, author, publisher, year and mark
                                // number, and the rows are collected in getBookList.
                                switch (tagName) {
                                    case "totCnt":
                                        ((MyBookListResponse) baseResponse).setTotCnt(xpp.nextText());
                                        break;
                                    case "page":
                                        ((MyBookListResponse) baseResponse).setPage(xpp.nextText());
                                        break;
                                    case "item":
                                        item = new MyBookListResponse.MyBookItem();
                                        break;
                                    case "bookID":
                                        ((MyBookListResponse.MyBookItem) item).setBookId(xpp.nextText());
                                        break;
                                    case "bookTitle":
                                        ((MyBookListResponse.MyBookItem) item).setBookTitle(xpp.nextText());
                                        break;
                                    case "author":
                                        ((MyBookListResponse.MyBookItem) item).setAuthor(xpp.nextText());
                                        break;
                                    case "publisher":
                                        ((MyBookListResponse.MyBookItem) item).setPublisher(xpp.nextText());
                                        break;
                                    case "pubYear":
                                        ((MyBookListResponse.MyBookItem) item).setPubYear(xpp.nextText());
                                        break;
                                    case "markNo":
                                        ((MyBookListResponse.MyBookItem) item).setMarkNo(xpp.nextText());
                                        break;
                                }
                            } else if ("/pushSettingList.php".equals(requestTag)) {
                                // Each item becomes a PushSettingItem with an id, a display name
                                // and a use flag. The rows are appended to getItems.
                                switch (tagName) {
                                    case "item":
                                        item = new PushSettingListResponse.PushSettingItem();
                                        break;
                                    case "pushID":
                                        ((PushSettingListResponse.PushSettingItem) item).setPushId(xpp.nextText());
                                        break;
                                    case "pushName":
                                        ((PushSettingListResponse.PushSettingItem) item).setPushName(xpp.nextText());
                                        break;
                                    case "pushUse":
                                        ((PushSettingListResponse.PushSettingItem) item).setPushUse(xpp.nextText());
                                        break;
                                }
                            } else if ("/carrelList.php".equals(requestTag)) {
                                // Each item becomes a CarrelItem with room number, name, use flag
                                // and seat count. The rows are appended to getItems of
                                // CarrelListResponse.
                                switch (tagName) {
                                    case "item":
                                        item = new CarrelListResponse.CarrelItem();
                                        break;
                                    case "roomNo":
                                        ((CarrelListResponse.CarrelItem) item).setRoomNo(xpp.nextText());
                                        break;
                                    case "roomName":
                                        ((CarrelListResponse.CarrelItem) item).setRoomName(xpp.nextText());
                                        break;
                                    case "useYN":
                                        ((CarrelListResponse.CarrelItem) item).setUseYn(xpp.nextText());
                                        break;
                                    case "seatCnt":
                                        ((CarrelListResponse.CarrelItem) item).setSeatCnt(xpp.nextText());
                                        break;
                                }
                            } else if ("/GetLendHistory.asp".equals(requestTag)) {
                                // Most tag names here are all lower case, such as lendloc, regno
                                // and stitle, while dischargeDate and dueDate are camel case.
                                // String switches are case-sensitive, so each name must match the
                                // reply exactly.
                                switch (tagName) {
                                    case "item":
                                        item = new LendHistoryResponse.LendHistoryItem();
                                        break;
                                    case "resultCount":
                                        ((LendHistoryResponse) baseResponse).setResultCount(xpp.nextText());
                                        break;
                                    case "lendloc":
                                        ((LendHistoryResponse.LendHistoryItem) item).setLendLoc(xpp.nextText());
                                        break;
                                    case "lendlocname":
                                        ((LendHistoryResponse.LendHistoryItem) item).setLendLocName(xpp.nextText());
                                        break;
                                    case "lendtype":
                                        ((LendHistoryResponse.LendHistoryItem) item).setLendType(xpp.nextText());
                                        break;
                                    case "regno":
                                        ((LendHistoryResponse.LendHistoryItem) item).setRegNo(xpp.nextText());
                                        break;
                                    case "recn":
                                        ((LendHistoryResponse.LendHistoryItem) item).setRecn(xpp.nextText());
                                        break;
                                    case "stitle":
                                        ((LendHistoryResponse.LendHistoryItem) item).setStitle(xpp.nextText());
                                        break;
                                    case "lenddate":
                                        ((LendHistoryResponse.LendHistoryItem) item).setLendDate(xpp.nextText());
                                        break;
                                    case "dischargeDate":
                                        ((LendHistoryResponse.LendHistoryItem) item).setDischargeDate(xpp.nextText());
                                        break;
                                    case "dueDate":
                                        ((LendHistoryResponse.LendHistoryItem) item).setDueDate(xpp.nextText());
                                        break;
                                }
                            }

                            // Ends the start-tag case for every tag that did not leave earlier
                            // through the secKey or login breaks. A break inside an inner switch
                            // only exits that inner switch and lands here.
                            break;
                        case XmlPullParser.END_TAG:
                            // Only container elements and tags that no branch read with nextText
                            // arrive here, because nextText already consumed the end tags of leaf
                            // values. End tags not listed below are ignored.
                            String name = xpp.getName();
                            switch (name) {
                                case "item":
                                    // This chain must list the same paths, with the same exact or
                                    // prefix tests, as the start-tag branches that create item
                                    // rows. A path missing here would build rows that never reach
                                    // the response. Paths without item rows, such as /idCard.php,
                                    // match nothing here, and the end tag has no effect.
                                    if ("/GetLendHistory.asp".equals(requestTag)) {
                                        ((LendHistoryResponse) baseResponse).getItems().add(((LendHistoryResponse.LendHistoryItem) item));
                                    } else if ("/bookReviewList.php".equals(requestTag)) {
                                        ((BookReviewListResponse) baseResponse).getReviews().add(((BookReviewListResponse.BookReviewItem) item));
                                    } else if (requestTag.startsWith("/mySeatHist.php")) {
                                        ((SeatListResponse) baseResponse).getSeats().add(((SeatListResponse.SeatItem) item));
                                    } else if (requestTag.startsWith("/limitStatus.php")) {
                                        ((HistoryResponse) baseResponse).getItems().add(((HistoryResponse.HistoryItem) item));
                                    } else if ("http://catalog-library.example/pyxis-api/1/collections/1/search".equals(requestTag)) {
                                        ((ReserveResponse) baseResponse).getBooks().add(((ReserveResponse.BookItem) item));
                                    } else if ("/pushList.php".equals(requestTag)) {
                                        ((PushListResponse) baseResponse).getItems().add(((PushListResponse.PushItem) item));
                                    } else if (requestTag.startsWith("/memoList.php") || requestTag.equals("/groupMemoContentList.php")) {
                                        ((MemoListResponse) baseResponse).getItems().add(((MemoListResponse.MemoItem) item));
                                    } else if ("/memoMain.php".equals(requestTag)) {
                                        ((MemoMainResponse) baseResponse).getItems().add(((MemoMainResponse.MemoMainItem) item));
                                    } else if ("/seatStatusList.php".equals(requestTag)) {
                                        ((ReserveListResponse) baseResponse).getReserves().add(((ReserveListResponse.ReserveItem) item));
                                    } else if ("/groupMemoList.php".equals(requestTag)) {
                                        ((GroupMemoListResponse) baseResponse).getItems().add(((GroupMemoListResponse.GroupMemoItem) item));
                                    } else if ("/mySelSeat.php".equals(requestTag)) {
                                        ((CheckResponse) baseResponse).getItems().add(((CheckResponse.CheckItem) item));
                                    } else if ("/noticeList.php".equals(requestTag)) {
                                        ((UseResponse) baseResponse).getItems().add(((UseResponse.UseItem) item));
                                    } else if ("/myBookList.php".equals(requestTag)) {
                                        ((MyBookListResponse) baseResponse).getBookList().add(((MyBookListResponse.MyBookItem) item));
                                    } else if ("/studyRoomGBList.php".equals(requestTag)) {
                                        ((GroupItems) baseResponse).getItems().add(((GroupItems.GroupItem) item));
                                    } else if ("/pushSettingList.php".equals(requestTag)) {
                                        ((PushSettingListResponse) baseResponse).getItems().add(((PushSettingListResponse.PushSettingItem) item));
                                    } else if ("/help.php".equals(requestTag)) {
                                        ((HelpResponse) baseResponse).getItems().add(((HelpResponse.HelpItem) item));
                                    } else if ("/carrelList.php".equals(requestTag)) {
                                        ((CarrelListResponse) baseResponse).getItems().add(((CarrelListResponse.CarrelItem) item));
                                    } else if (requestTag.startsWith("/bookLocationInfo.php")) {
                                        ((BookLocationResponse) baseResponse).getLocationList().add(((BookLocationResponse.BookLocationItem) item));
                                    } else if ("/libList.php".equals(requestTag)) {
                                        ((LibraryInfo) baseResponse).getLibraries().add(((LibraryInfo.Library) item));
                                    }
                                    // The row object is added by reference. It stays in the list
                                    // even after the next item start tag points the local at a new
                                    // row.
                                    break;
                                case "useMonthList":
                                    // Appends the monthly row for /myPageStudy.php. The
                                    // useMonthList end tag does nothing for any other path.
                                    if ("/myPageStudy.php".equals(requestTag)) {
                                        ((GroupResponse) baseResponse).getItems().add(((GroupResponse.GroupItem) item));
                                    }
                                    break;
                                case "library":
                                    // A finished library block becomes one entry in getSeats, so a
                                    // reply with several library blocks yields several RoomSeat
                                    // entries.
                                    if ("/mySeatStatus.php".equals(requestTag)) {
                                        ((MySeatStatusResponse) baseResponse).getSeats().add(((MySeatStatusResponse.RoomSeat) item));
                                    }
                                    break;
                                case "studyRoom":
                                    // A finished studyRoom block goes to getStudyRoomReserves. The
                                    // carrel case below puts the same row type into a different
                                    // list.
                                    if ("/mySeatStatus.php".equals(requestTag)) {
                                        ((MySeatStatusResponse) baseResponse).getStudyRoomReserves().add(((MySeatStatusResponse.RoomReserve) item));
                                    }
                                    break;
                                case "carrel":
                                    if ("/mySeatStatus.php".equals(requestTag)) {
                                        ((MySeatStatusResponse) baseResponse).getCarrelReserves().add(((MySeatStatusResponse.RoomReserve) item));
                                    }
                                    break;
                                case "locker":
                                    // A finished locker block becomes one LockerUsage in
                                    // getLockers.
                                    if ("/mySeatStatus.php".equals(requestTag)) {
                                        ((MySeatStatusResponse) baseResponse).getLockers().add(((MySeatStatusResponse.LockerUsage) item));
                                    }
                                    break;
                                // Both schedule paths append the finished RoomTimeItem into the
                                // same getScheduleList.
                                case "time_list":
                                    // Both schedule paths append the RoomTimeItem only after all
                                    // of its time_info slots have been attached, because the row
                                    // is added only when time_list closes.
                                    if ("/studyRoomMapNew.php".equals(requestTag)) {
                                        ((CarrelScheduleResponse) baseResponse).getScheduleList().add(((CarrelScheduleResponse.RoomTimeItem) item));
                                    } else if ("/carrelMap.php".equals(requestTag)) {
                                        ((CarrelScheduleResponse) baseResponse).getScheduleList().add(((CarrelScheduleResponse.RoomTimeItem) item));
                                    }
                                    break;
                                case "time_info":
                                    // Adds the finished slot to the row still held in item. This
                                    // works only because a time_info block closes before its
                                    // enclosing time_list does.
                                    if ("/studyRoomMapNew.php".equals(requestTag)) {
                                        ((CarrelScheduleResponse.RoomTimeItem) item).getSlots().add(scheduleSlot);
                                    } else if ("/carrelMap.php".equals(requestTag)) {
                                        ((CarrelScheduleResponse.RoomTimeItem) item).getSlots().add(scheduleSlot);
                                    }
                                    break;
                            }
                            // Leaves the end-tag case after at most one container has been
                            // appended, and the loop advances to the next event.
                            break;
                    }
                }
            } catch (XmlPullParserException e) {
                // Malformed XML is printed here and otherwise swallowed. Control falls through to
                // the return with the fields and rows read so far.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When xmlStr was empty this is still null. After a parse error it carries whatever was
        // set before the error, and after a clean parse it holds the fully filled response of type
        // cls.
        return baseResponse;
    }
}
