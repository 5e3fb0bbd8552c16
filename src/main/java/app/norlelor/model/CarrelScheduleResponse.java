/*
 * Holds a room's schedule for one selected day as a two-level structure: scheduleList has one
 * RoomTimeItem per timePeriod, and each of those holds its own list of ScheduleSlot entries. Both
 * lists start empty and their getters return the held lists, so callers build the grid by adding
 * to them.
 */
package app.norlelor.model;

import java.util.ArrayList;
import java.util.List;

public class CarrelScheduleResponse extends BaseResponse {
    private String roomName = "";
    private String selectDay = "";
    private List<RoomTimeItem> scheduleList = new ArrayList<>();

    public List<RoomTimeItem> getScheduleList() {
        return scheduleList;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSelectDay() {
        return selectDay;
    }

    public void setSelectDay(String selectDay) {
        this.selectDay = selectDay;
    }

    public static class RoomTimeItem extends ResponseItem {
        private String timePeriod = "";
        private List<ScheduleSlot> slots = new ArrayList<>();

        public List<ScheduleSlot> getSlots() {
            return slots;
        }

        /**
         * getTime returns the timePeriod string set through setTimePeriod.
         */
        public String getTime() {
            return timePeriod;
        }

        public void setTimePeriod(String timePeriod) {
            this.timePeriod = timePeriod;
        }
    }

    /**
     * Unlike the other nested item types here, ScheduleSlot does not extend ResponseItem.
     */
    public static class ScheduleSlot {
        private String timeRoomNo = "";
        private String timeStatus = "";

        /**
         * getSeatNo returns timeRoomNo and getStatusCode returns timeStatus, each as stored.
         */
        public String getSeatNo() {
            return timeRoomNo;
        }

        public void setTimeRoomNo(String timeRoomNo) {
            this.timeRoomNo = timeRoomNo;
        }

        public String getStatusCode() {
            return timeStatus;
        }

        public void setTimeStatus(String timeStatus) {
            this.timeStatus = timeStatus;
        }
    }
}
