/*
 * Builds and checks the ten-byte frames exchanged with the device. Each frame starts with 0xFE and
 * ends with 0xFF, with the command in byte 1, the sound flag in byte 2, mode in byte 3 and
 * strength in byte 4. The time is split over bytes 6 and 7 as quotient and remainder by 60. The
 * two genCmd overloads build the same frames and differ only in taking the sound flag from
 * BluetoothUtil.isSound or from an argument. readCmd validates incoming frames and, as a side
 * effect, marks BluetoothUtil as connected.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

public class Command {
    /**
     * Command codes go in byte 1; readCmd accepts only RETURN.
     */
    public static final int WRITE_CONFIG = 0x04;
    public static final int RETURN = 0x05;
    /**
     * Mode values go in byte 3; readCmd accepts values 0 through 9.
     */
    public static final int MODE_ZHENJIU = 0x01;
    public static final int MODE_CHUIDA = 0x02;
    public static final int MODE_ANMO = 0x03;
    public static final int MODE_ROUNIE = 0x04;
    public static final int MODE_JING = 0x05;
    public static final int MODE_JIAN = 0x06;
    public static final int MODE_AUTO = 0x00;
    public static final int MODE_YAO = 0x07;
    public static final int MODE_GUANJIE = 0x08;

    public static final int MODE_JIANFEI = 0x09;
    public static final int GET_STATUS = 0x06;

    /**
     * An unknown command code returns null. Each value is cast to a byte, which keeps only its low
     * eight bits, so a strength of 300 is sent as 44.
     */
    public static byte[] genCmd(int command, int mode, int strength, int time) {
        if (command == WRITE_CONFIG) {
            byte[] cmd = new byte[10];
            cmd[0] = (byte) 0xFE;
            cmd[1] = (byte) command;
            cmd[2] = (byte) (BluetoothUtil.isSound ? 0x01 : 0x00);
            cmd[3] = (byte) mode;
            cmd[4] = (byte) strength;
            cmd[5] = 0x10;
            // A time of 135 becomes bytes 2 and 15, and onCharacteristicChanged rebuilds it as
            // 2*60+15.
            cmd[6] = (byte) (time / 60);
            cmd[7] = (byte) (time % 60);
            cmd[8] = 0x00;
            cmd[9] = (byte) 0xFF;
            return cmd;
        } else if (command == GET_STATUS) {
            byte[] cmd = new byte[10];
            cmd[0] = (byte) 0xFE;
            cmd[1] = (byte) command;
            cmd[2] = (byte) (BluetoothUtil.isSound ? 0x01 : 0x00);
            cmd[3] = 0x00;
            cmd[4] = 0x00;
            cmd[5] = 0x00;
            cmd[6] = 0x00;
            cmd[7] = 0x00;
            cmd[8] = 0x00;
            cmd[9] = (byte) 0xFF;
            return cmd;
        } else if (command == RETURN) {
            // Byte 5 is 0 here, whereas WRITE_CONFIG sets it to 0x10.
            byte[] cmd = new byte[]{(byte) 0xFE, (byte) command, (byte) (BluetoothUtil.isSound ? 0x01 : 0x00), (byte) mode, (byte) strength, 0x0, (byte) (time / 60), (byte) (time % 60), 0x0, (byte) 0xFF};
            return cmd;
        }
        return null;

    }

    /**
     * Same layout as the overload above, except that the sound flag comes from the argument.
     */
    public static byte[] genCmd(int command, int mode, int strength, int time, boolean isSound) {
        if (command == WRITE_CONFIG) {
            byte[] cmd = new byte[10];
            cmd[0] = (byte) 0xFE;
            cmd[1] = (byte) command;
            cmd[2] = (byte) (isSound ? 0x01 : 0x00);
            cmd[3] = (byte) mode;
            cmd[4] = (byte) strength;
            cmd[5] = 0x10;
            cmd[6] = (byte) (time / 60);
            cmd[7] = (byte) (time % 60);
            cmd[8] = 0x00;
            cmd[9] = (byte) 0xFF;
            return cmd;
        } else if (command == GET_STATUS) {
            byte[] cmd = new byte[10];
            cmd[0] = (byte) 0xFE;
            cmd[1] = (byte) command;
            cmd[2] = (byte) (isSound ? 0x01 : 0x00);
            cmd[3] = 0x00;
            cmd[4] = 0x00;
            cmd[5] = 0x00;
            cmd[6] = 0x00;
            cmd[7] = 0x00;
            cmd[8] = 0x00;
            cmd[9] = (byte) 0xFF;
            return cmd;
        } else if (command == RETURN) {
            byte[] cmd = new byte[]{(byte) 0xFE, (byte) command, (byte) (isSound ? 0x01 : 0x00), (byte) mode, (byte) strength, 0x0, (byte) (time / 60), (byte) (time % 60), 0x0, (byte) 0xFF};
            return cmd;
        }
        return null;

    }

    /**
     * Needs at least ten bytes. It accepts only a RETURN frame whose byte 6 is 0 to 30, byte 7 is
     * 0 to 59, strength is 0 to 36 and mode is 0 to 9. Java bytes are signed, so any value of 0x80
     * or above fails the lower bounds.
     */
    public static boolean readCmd(byte[] cmd) {

        if (cmd[0] == (byte) 0xFE) {
            if (cmd[9] == (byte) 0xFF) {
                if (cmd[1] == RETURN) {
                    if (cmd[2] == 0x00) {
                    } else if (cmd[2] == 0x01) {
                    }
                    if (cmd[6] >= 0x00 && cmd[6] <= 0x1E && cmd[7] >= 0x00 && cmd[7] <= 0x3b && cmd[4] >= 0x00 && cmd[4] <= 0x24 && cmd[3] >= 0x00 && cmd[3] <= 0x09) {
                        // A valid reply sets the shared connection flag.
                        BluetoothUtil.isConnected = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
