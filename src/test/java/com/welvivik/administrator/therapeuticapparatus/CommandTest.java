/*
 * Checks the frame codec against fixed byte layouts. genCmd must pack the command, a sound flag,
 * mode, strength and a seconds count split into minutes and seconds into the ten-byte frame.
 * readCmd must accept only well-formed status frames whose fields are in range, and set the shared
 * BluetoothUtil.isConnected flag when it does.
 */
package com.welvivik.administrator.therapeuticapparatus;

import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;
import com.welvivik.administrator.therapeuticapparatus.util.Command;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 10-byte frames on ffe1: FE, command, sound, mode, strength, 0x10/0, minutes, seconds, 0, FF. */
public class CommandTest {

    @Test
    public void genCmdBuildsEachFrame() {
        // 125 s splits into 2 min 5 s, true puts 1 in the sound byte, and a config frame carries
        // 0x10 in its sixth byte.
        assertArrayEquals(bytes(0xFE, 0x04, 1, 3, 20, 0x10, 2, 5, 0, 0xFF), Command.genCmd(Command.WRITE_CONFIG, 3, 20, 125, true));
        assertArrayEquals(bytes(0xFE, 0x04, 0, 9, 36, 0x10, 30, 0, 0, 0xFF), Command.genCmd(Command.WRITE_CONFIG, 9, 36, 1800, false));
        // A status request keeps the sound byte and zeroes mode, strength and time, whatever
        // arguments it is given.
        assertArrayEquals(bytes(0xFE, 0x06, 1, 0, 0, 0, 0, 0, 0, 0xFF), Command.genCmd(Command.GET_STATUS, 3, 20, 125, true));
        // A return frame has 0 where a config frame has 0x10, and 1859 s becomes 30 min 59 s.
        assertArrayEquals(bytes(0xFE, 0x05, 0, 9, 36, 0, 30, 59, 0, 0xFF), Command.genCmd(Command.RETURN, 9, 36, 1859, false));
        // A command byte genCmd does not handle gives null.
        assertNull(Command.genCmd(0x07, 3, 20, 125, true));
    }

    @Test
    public void readCmdTakesOnlyReturnFramesWithinBounds() {
        // isConnected is static, so it is reset here and at the end to keep other tests from
        // seeing this one's state.
        BluetoothUtil.isConnected = false;
        assertFalse(Command.readCmd(report(0x04, 0, 0, 0, 0)));
        assertFalse(BluetoothUtil.isConnected);
        assertTrue(Command.readCmd(report(0x05, 0, 0, 0, 0)));
        assertTrue(BluetoothUtil.isConnected);
        assertTrue(Command.readCmd(report(0x05, 9, 36, 30, 59)));
        // Each row breaks one bound: mode 10, strength 37, 31 minutes, 60 seconds. 0xFF and 0x80
        // become the negative bytes -1 and -128.
        int[][] outside = {{10, 0, 0, 0}, {0, 37, 0, 0}, {0, 0, 31, 0}, {0, 0, 0, 60}, {0xFF, 0, 0, 0}, {0, 0x80, 0, 0}};
        for (int[] v : outside) {
            assertFalse(Command.readCmd(report(0x05, v[0], v[1], v[2], v[3])));
        }
        // A frame must also end in 0xFF and start with 0xFE, or it is refused.
        byte[] frame = report(0x05, 0, 0, 0, 0);
        frame[9] = 0;
        assertFalse(Command.readCmd(frame));
        frame = report(0x05, 0, 0, 0, 0);
        frame[0] = 0;
        assertFalse(Command.readCmd(frame));
        BluetoothUtil.isConnected = false;
    }

    private static byte[] report(int command, int mode, int strength, int minutes, int seconds) {
        return bytes(0xFE, command, 1, mode, strength, 0, minutes, seconds, 0, 0xFF);
    }

    /**
     * The narrowing cast keeps the low byte, so 0xFE is stored as -2 and matches what genCmd
     * produces.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
