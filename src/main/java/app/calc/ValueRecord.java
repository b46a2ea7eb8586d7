/*
 * Holds one named, labelled amount with a timestamp and a count. The five fields are set once in
 * the constructor and exposed only through getters, so an instance never changes after creation.
 */
package app.calc;

public class ValueRecord {
    private String name;
    private String label;
    private double amount;
    private long timestamp;
    private int count;

    public ValueRecord(String _name, String _label, double _amount, long _timestamp, int _count) {
        name = _name;
        label = _label;
        amount = _amount;
        timestamp = _timestamp;
        count = _count;
    }

    public double getAmount() {
        return amount;
    }
    public int getCount() {
        return count;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getLabel() {
        return label;
    }
    public String getName() {
        return name;
    }
}
