/*
 * Models a reply with a validity flag, a code, a message and a list of entries, each entry holding
 * plain strings plus four one-field wrappers. All fields are public with no defaults, so
 * entryList, its entries list and every wrapper stay null until assigned and need null checks
 * before access.
 */
package app.norlelor.reserve.model;

import java.util.List;

public class EntryResponse {

    public boolean valid;
    public String code;
    public String message;

    /**
     * Each wrapper holds one string, so reading a value takes two steps, for example
     * item.entryLabel.name.
     */
    public static class Ref {
        public String name;
    }

    public static class Label {
        public String name;
    }

    public static class Badge {
        public String name;
    }

    public static class Note {
        public String name;
    }

    public static class EntryItem {
        public String entryId;
        public String entryCode;
        public String entryTitle;
        public String entryPlace;
        public Label entryLabel;
        public Badge entryBadge;
        public Note entryNote;
        public Ref entryRef;
    }

    public static class EntryList {
        public List<EntryItem> entries;
    }

    public EntryList entryList;
}
