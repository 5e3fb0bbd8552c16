package mmm.slpck.dankook.common;

public class Constants {
    /** Bundle key of a group's id; the same key as the literal "key_group_id" other screens use. */
    public static final String KEY_GROUP_ID = "key_group_id";
}
