package app.defaults;

/** Created once by SettingsStore.initDatabase while it writes the default settings; it keeps no state. */
public class DefaultsInitializer {
    public DefaultsInitializer() {
    }
}
