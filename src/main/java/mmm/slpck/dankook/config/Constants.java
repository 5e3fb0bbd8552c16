package mmm.slpck.dankook.config;

public class Constants {
    /**
     * Bundle key of the comma-separated room list GroupScheduleActivity reads. GroupRoomActivity
     * sends the group's room list (its group id, sRoomArrNo) under common.Constants.KEY_GROUP_ID,
     * so this is the same key.
     */
    public static final String ROOM_LIST = "key_group_id";
}
