package app.calc;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The data encoding of RecordStore's export: URL-safe Base64 of the UTF-8 bytes, one line. Its
 * output holds only letters, digits, '-', '_' and '=', never a tag character or a line break.
 */
public abstract class StringCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException for text that is not such Base64. */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
