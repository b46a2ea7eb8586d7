package model;

/** What the reservation search filters by: a room, a guest, a type, or a text. */
public enum SearchMode {
    BY_SERVICE, BY_USER, BY_GROUP, BY_TEXT
}
