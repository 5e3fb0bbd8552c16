/*
 * Gathers four separate lists for one status reply: seat entries, two lists of room reservations
 * that share the RoomReserve type, and locker entries. Each list is created empty, has no setter
 * and is returned directly by its getter, so callers fill a response by adding to those lists.
 * Every item type keeps string fields that default to "" and passes them on through toBundle,
 * which copies them into an Android Bundle. Each type spells its keys its own way, so the code
 * that reads a Bundle must use exactly the keys written here.
 */
package app.norlelor.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MySeatStatusResponse extends BaseResponse {
    private List<RoomSeat> seats = new ArrayList<>();
    /**
     * Both reservation lists hold RoomReserve, whose toBundle writes the same keys, so a Bundle on
     * its own does not show which list an item came from.
     */
    private List<RoomReserve> studyRoomReserves = new ArrayList<>();
    private List<RoomReserve> carrelReserves = new ArrayList<>();
    private List<LockerUsage> lockers = new ArrayList<>();

    public List<RoomSeat> getSeats() {
        return seats;
    }

    public List<RoomReserve> getStudyRoomReserves() {
        return studyRoomReserves;
    }

    public List<RoomReserve> getCarrelReserves() {
        return carrelReserves;
    }

    public List<LockerUsage> getLockers() {
        return lockers;
    }

    /**
     * RoomSeat has setters but no getters apart from isDataEmpty, so toBundle is the only way its
     * string values leave the object. Because every field starts as "", an unset field is written
     * to the Bundle as "" rather than null.
     */
    public static class RoomSeat extends ResponseItem {
        private String roomNo = "";
        private String roomNm = "";
        private String seatNo = "";
        private String startTm = "";
        private String endTm = "";
        private String remTm = "";
        private String contCnt = "";
        private String useTm = "";
        private String inLimitTm = "";
        private String outYn = "";
        private String status = "";
        private String location = "";
        /**
         * extra and note have no setters, so nothing in this class moves them off "".
         */
        private String extra = "";
        private String note = "";
        private String reserveYn = "";
        private String reserveTm = "";
        /**
         * Not copied by toBundle, so the flag does not travel with the Bundle.
         */
        private boolean dataEmpty;

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public void setRoomNm(String roomNm) {
            this.roomNm = roomNm;
        }

        public void setSeatNo(String seatNo) {
            this.seatNo = seatNo;
        }

        public void setStartTm(String startTm) {
            this.startTm = startTm;
        }

        public void setEndTm(String endTm) {
            this.endTm = endTm;
        }

        public void setRemTm(String remTm) {
            this.remTm = remTm;
        }

        public void setContCnt(String contCnt) {
            this.contCnt = contCnt;
        }

        public void setUseTm(String useTm) {
            this.useTm = useTm;
        }

        public void setInLimitTm(String inLimitTm) {
            this.inLimitTm = inLimitTm;
        }

        public void setOutYn(String outYn) {
            this.outYn = outYn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setReserveYn(String reserveYn) {
            this.reserveYn = reserveYn;
        }

        public void setReserveTm(String reserveTm) {
            this.reserveTm = reserveTm;
        }

        public boolean isDataEmpty() {
            return dataEmpty;
        }

        public void setDataEmpty(boolean dataEmpty) {
            this.dataEmpty = dataEmpty;
        }

        /**
         * Copies thirteen fields under keys spelled like the fields. useTm, extra, note and
         * dataEmpty are not included. A reader must use these exact keys; for example, seatNo "12"
         * is read back with getString("seatNo").
         */
        public Bundle toBundle() {
            // A new Bundle is made on each call, so changing a returned Bundle does not touch this
            // item, and later setter calls do not show up in Bundles already handed out.
            Bundle args = new Bundle();
            args.putString("roomNo", roomNo);
            args.putString("roomNm", roomNm);
            args.putString("seatNo", seatNo);
            args.putString("startTm", startTm);
            args.putString("endTm", endTm);
            args.putString("remTm", remTm);
            args.putString("contCnt", contCnt);
            args.putString("inLimitTm", inLimitTm);
            args.putString("outYn", outYn);
            args.putString("status", status);
            args.putString("location", location);
            args.putString("reserveYn", reserveYn);
            args.putString("reserveTm", reserveTm);
            return args;
        }
    }

    /**
     * Uses the same empty-string defaults as RoomSeat. dataEmpty is likewise left out of toBundle.
     */
    public static class RoomReserve extends ResponseItem {
        /**
         * As with RoomSeat, only isDataEmpty can be read back directly; the other values are
         * reachable only through toBundle.
         */
        private String reserveNo = "";
        private String mainChk = "";
        private String roomNm = "";
        private String roomLoc = "";
        private String useDt = "";
        private String useStm = "";
        private String useEtm = "";
        private String statCode = "";
        private String statNm = "";
        private String roomOutYn = "";
        private String remTm = "";
        private String beaconChkYn = "";
        private boolean dataEmpty;

        public void setReserveNo(String reserveNo) {
            this.reserveNo = reserveNo;
        }

        public void setMainChk(String mainChk) {
            this.mainChk = mainChk;
        }

        public void setRoomNm(String roomNm) {
            this.roomNm = roomNm;
        }

        public void setRoomLoc(String roomLoc) {
            this.roomLoc = roomLoc;
        }

        public void setUseDt(String useDt) {
            this.useDt = useDt;
        }

        public void setUseStm(String useStm) {
            this.useStm = useStm;
        }

        public void setUseEtm(String useEtm) {
            this.useEtm = useEtm;
        }

        public void setStatCode(String statCode) {
            this.statCode = statCode;
        }

        public void setStatNm(String statNm) {
            this.statNm = statNm;
        }

        public void setRoomOutYn(String roomOutYn) {
            this.roomOutYn = roomOutYn;
        }

        public void setRemTm(String remTm) {
            this.remTm = remTm;
        }

        public void setBeaconChkYn(String beaconChkYn) {
            this.beaconChkYn = beaconChkYn;
        }

        public boolean isDataEmpty() {
            return dataEmpty;
        }

        public void setDataEmpty(boolean dataEmpty) {
            this.dataEmpty = dataEmpty;
        }

        /**
         * Keys here do not match the field names: most take an "sRoom" prefix, statCode goes under
         * "sRoomStat", and reserveNo and beaconChkYn use upper-case endings ("sRoomReserveNO",
         * "sBeaconChkYN"). For example, a reserveNo of "R1" is read back with
         * getString("sRoomReserveNO"), while getString("sRoomReserveNo") returns null because
         * Bundle keys are case-sensitive.
         */
        public Bundle toBundle() {
            Bundle args = new Bundle();
            args.putString("sRoomReserveNO", reserveNo);
            args.putString("sRoomMainChk", mainChk);
            args.putString("sRoomNm", roomNm);
            args.putString("sRoomLoc", roomLoc);
            args.putString("sRoomUseDt", useDt);
            args.putString("sRoomUseStm", useStm);
            args.putString("sRoomUseEtm", useEtm);
            args.putString("sRoomStat", statCode);
            args.putString("sRoomStatNm", statNm);
            args.putString("sBeaconChkYN", beaconChkYn);
            // roomOutYn and remTm are written under "c"-prefixed keys, unlike the other ten, so a
            // reader must ask for "cRoomOutYn" and "cRoomRemTm" to get them.
            args.putString("cRoomOutYn", roomOutYn);
            args.putString("cRoomRemTm", remTm);
            return args;
        }
    }

    /**
     * Only lockerNo has a getter; lockerKeyNo and lockerUseTime can be read only through toBundle.
     */
    public static class LockerUsage extends ResponseItem {
        private String lockerNo = "";
        private String lockerKeyNo = "";
        private String lockerUseTime = "";

        public String getLockerNo() {
            return lockerNo;
        }

        public void setLockerNo(String lockerNo) {
            this.lockerNo = lockerNo;
        }

        public void setLockerKeyNo(String lockerKeyNo) {
            this.lockerKeyNo = lockerKeyNo;
        }

        public void setLockerUseTime(String lockerUseTime) {
            this.lockerUseTime = lockerUseTime;
        }

        public Bundle toBundle() {
            Bundle args = new Bundle();
            // The key is "lockerNO" with an upper-case NO, while the other two keys match their
            // field names, so getString("lockerNo") on this Bundle returns null.
            args.putString("lockerNO", lockerNo);
            args.putString("lockerKeyNo", lockerKeyNo);
            args.putString("lockerUseTime", lockerUseTime);
            return args;
        }
    }
}
