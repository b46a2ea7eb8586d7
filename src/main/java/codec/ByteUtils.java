package codec;

import java.util.Arrays;

/** Frame bytes: a buffer is filled with a byte, then a long goes into its last 8 bytes. */
abstract public class ByteUtils {

    /** Sets every byte of the buffer to value. */
    public static void fillBytes(byte value, byte[] buf) {
        Arrays.fill(buf, value);
    }

    /**
     * Writes value big-endian into the last 8 bytes of the buffer; the bytes before them are kept,
     * so a 9-byte buffer carries one leading byte and the value.
     */
    public static void putLong(long value, byte[] buf) {
        for (int i = buf.length - 1; i >= buf.length - 8; i--) {
            buf[i] = (byte) value;
            value >>>= 8;
        }
    }
}
