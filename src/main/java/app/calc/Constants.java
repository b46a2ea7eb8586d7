package app.calc;

/** Values shared by the schema and its readers. */
public class Constants {
    /** Default of the reservations table's numeric column that SettingsStore.initDatabase declares with it. */
    public static final int DEFAULT_VALUE = 0;
}
