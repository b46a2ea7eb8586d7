package tasks;

/** A to-do task, by the id of its row in the tasks table. */
public class TaskEntry {
    private final long id;

    public TaskEntry(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
