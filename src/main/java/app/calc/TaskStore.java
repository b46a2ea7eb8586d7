package app.calc;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import tasks.TaskEntry;

/** Reads the to-do tasks table. */
public abstract class TaskStore {
    private static final int TABLE = 2131689692;

    /** The settings the to-do list works with (the config values), or null before the database is set up. */
    public static ContentValues loadTaskSettings(Context context, DatabaseHelper dbh) {
        ContentValues settings = SettingsStore.readAllParams(context);
        return settings.size() == 0 ? null : settings;
    }

    /** The task row with this id, or null. */
    public static ContentValues getTask(long id, Context context, DatabaseHelper dbh) {
        return PersonRecord.readRow(context, dbh, TABLE, id);
    }

    /** All tasks, by their time. */
    public static ArrayList<TaskEntry> getTasks(Context context, DatabaseHelper dbh) {
        ArrayList<TaskEntry> tasks = new ArrayList<>();
        for (PersonRecord r : PersonRecord.readRows(context, dbh, TABLE, null, null, context.getString(2131689929) + ", _id"))
            tasks.add(new TaskEntry(r.getId()));
        return tasks;
    }
}
