/*
 * Checks that ByteUtils.putLong writes a long big-endian into a buffer's last eight bytes, keeping
 * earlier bytes as fillBytes set them. Long.MIN_VALUE gives 0x80 and seven zeros, and -2 gives
 * seven 0xFF then 0xFE.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void longGoesBigEndianIntoTheLastEightBytesKeepingTheLeadingByte() {
        byte[] buf = new byte[9];
        ByteUtils.fillBytes((byte) 2, buf);
        ByteUtils.putLong(0x0102030405060708L, buf);
        assertArrayEquals(new byte[]{2, 1, 2, 3, 4, 5, 6, 7, 8}, buf);

        ByteUtils.putLong(Long.MIN_VALUE, buf);
        assertArrayEquals(new byte[]{2, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0}, buf);

        byte[] eight = new byte[8];
        ByteUtils.putLong(-2L, eight);
        assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1, -1, -2}, eight);
    }
}
