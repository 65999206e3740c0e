/*
 * Builds and sends the frames the client exchanges with ports over the shared serial link, and
 * converts values to and from their wire bytes. Outgoing frames start with BASE and end with a
 * checksum byte chosen so all bytes sum to zero modulo 256, which checkSumCorrect tests on
 * replies. Numbers go out little-endian through toByteArray and come back through convertToValue,
 * while the UID helpers use big-endian order. toByteArray(Calendar) packs a clock reading into 32
 * bits and getFieldValue splits it again. The hex helpers turn bytes into text for logs and
 * messages.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class SensorCommand implements Command {

    private byte command;
    private OzoneSensor sensor;

    public SensorCommand(byte command, OzoneSensor sensor) {
        this.command = command;
        this.sensor = sensor;
    }

    public byte getCommand() {
        return command;
    }

    public OzoneSensor getOzoneSensor() {
        return sensor;
    }

    /**
     * Fills BASE, the command and the sensor id at index 2, leaves index 3 zero, and stores the
     * getCheckSum result at index 4. It then writes the frame to the main frame's static port.
     */
    public static void sendCommand(SensorCommand sc) throws IOException {
        byte buf[] = new byte[CMD_LENGTH];
        buf[0] = BASE;
        buf[1] = sc.getCommand();
        buf[2] = (byte) sc.getOzoneSensor().getSensorId();
        buf[4] = SensorCommand.getCheckSum(buf);
        System.out.println("Send Sensor Command: " + SensorCommand.convertToHexString(buf, CMD_LENGTH));
        OutputStream os = AeroQualMainFrame.commPort.getOutputStream();
        os.flush();
        os.write(buf);
        os.flush();
    }

    /**
     * Reads a signed 16-bit little-endian value at index 7 + 2 × (valueNo − 1). The high byte is
     * not masked, so its sign carries over. Example: valueNo 1 with b[7]=0x2C and b[8]=0x01 gives
     * 300, logged as 30.0. With b[8]=0xFF it gives −212.
     */
    public static int convertToValue(byte[] b, int valueNo) {
        int value = 0;


        value = ((b[7 + (valueNo - 1) * 2] & 0xFF) | (b[8 + (valueNo - 1) * 2] << 8));

        System.out.println("The value: " + value / 10.0f);
        return value;
    }

    /**
     * Big-endian: the hex text is left-padded to eight digits and split into pairs, so 0x1234
     * gives 00 00 12 34. Negative ids already print as eight digits.
     */
    public static byte[] convertUIDToByte(int id) {
        byte content[] = new byte[4];
        String tempValue = Integer.toHexString(id);
        if (tempValue.length() < 8) {
            int temps = 8 - tempValue.length();
            for (int i = 0; i < temps; i++) {
                tempValue = "0" + tempValue;
            }
        }
        for (int j = 0; j < 4; j++) {
            content[j] = (Integer.valueOf(tempValue.substring(j * 2,
                    j * 2 + 2), 16)).byteValue();
        }
        return content;
    }

    /**
     * Reverses convertUIDToByte by ORing each byte in unsigned and shifting it up, so 00 00 12 34
     * gives 0x1234.
     */
    public static int convertUIDToInt(byte[] id) {
        int i = 0;
        int j = 0;
        for (i = 0; i < 4; i++) {
            j = j | (id[i] & 0xFF);
            if (i < 3) {
                j = j & (int) (Math.pow(2, (i + 1) * 8) - 1);
                j = j << 8;
            }
        }
        return j;
    }

    /**
     * Sums every byte but the last with byte wraparound, then negates the sum. Example: 10 20 05
     * ?? sums to 0x35, so the last byte becomes 0xCB and the four bytes total 0x100, which is zero
     * as a byte. The last slot's old content is ignored.
     */
    public static byte getCheckSum(byte b[]) {
        byte temp = 0;
        for (int i = 0; i < (b.length - 1); i++) {
            temp += b[i];
        }
        temp = (byte) (temp * -1);
        return temp;
    }

    /**
     * Counterpart of getCheckSum: the whole array, checksum included, must wrap to zero.
     */
    public static boolean checkSumCorrect(byte b[]) {
        byte temp = 0;
        for (int i = 0; i < b.length; i++) {
            temp += b[i];
        }
        if (temp == 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes the IEEE 754 bits low byte first, so 1.0f (0x3F800000) becomes 00 00 80 3F.
     */
    public static byte[] toByteArray(float value) {
        byte[] buf = new byte[4];
        int temp = Float.floatToIntBits(value);
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (temp & 0xff);
            temp >>= 8;
        }
        return buf;
    }

    /**
     *
     * <p>Returns the bytes of result (use little-endian byte ordering).</p>
     *
     * @param value int value
     * @return result the specified int value represented in bytes (little-endian)
     */
    public static byte[] toByteArray(int value) {
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }

        convertToHexString(result, 4);
        return result;
    }

    /**
     * Two bytes, low byte first. The sign-extending shift of the short does not matter, since only
     * two bytes are kept.
     */
    public static byte[] toByteArray(short value) {
        byte[] result = new byte[2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        convertToHexString(result, 2);
        return result;
    }

    public static byte[] toByteArray(Calendar cal) {
        int value = 0;
        byte buf[] = new byte[4];
        // Packs fields from the top down: year minus 2000 above bit 25, month 1-12 in bits 22-25,
        // day in 17-21, hour in 12-16, minute in 6-11 and second in 0-5. These match
        // getFieldValue's fields 5 down to 0.
        value = (cal.get(Calendar.YEAR) - 2000) << 4 | (cal.get(Calendar.MONTH) + 1);
        value = value << 5 | cal.get(Calendar.DAY_OF_MONTH);
        value = value << 5 | cal.get(Calendar.HOUR_OF_DAY);
        value = value << 6 | cal.get(Calendar.MINUTE);
        value = value << 6 | cal.get(Calendar.SECOND);

        return toByteArray(value);
    }

    /**
     * Sends two frames back to back. The first is a 4-byte UPDATE_TIMESTAMP command with index 2
     * zero and its checksum at index 3. The second is a 6-byte frame of BASE, the packed current
     * time low byte first, and its checksum. Write errors are printed and not passed on.
     */
    public static void updateMonitorTimeStamp(OutputStream os) {
        byte buf[] = new byte[4];
        buf[0] = BASE;
        buf[1] = UPDATE_TIMESTAMP;
        buf[3] = SensorCommand.getCheckSum(buf);

        byte b[] = new byte[6];
        b[0] = BASE;
        byte temp[] = toByteArray(Calendar.getInstance());
        for (int i = 0; i < 4; i++) {
            b[1 + i] = temp[i];
        }
        b[b.length - 1] = SensorCommand.getCheckSum(b);
        try {
            os.flush();
            os.write(buf);
            os.flush();
            os.write(b);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds a float from bytes start+1 through end, with b[end] as the high byte; b[start]
     * itself is not read. Example: start 2 and end 6 read b[3..6], so 00 00 80 3F there gives 1.0.
     */
    public static float convertToValue(byte[] b, int start, int end) throws NumberFormatException {
        int bits = 0;
        for (int i = end; i > start; i--) {
            bits = (bits << 8) | (b[i] & 0xff);
        }

        float f = Float.intBitsToFloat(bits);
        System.out.println("The value :" + f);
        return f;
    }

    /**
     * Field numbers 0-5 select second, minute, hour, day, month and year offset as packed by
     * toByteArray(Calendar); any other number yields 0. Example: field 2 of 0x5000 is (0x5000 >>
     * 12) & 0x1F = 5.
     */
    public static int getFieldValue(int integrate, int fieldNo) {
        switch (fieldNo) {
            case 0:
                return getValue(integrate, 0, 6);
            case 1:
                return getValue(integrate, 6, 12);
            case 2:
                return getValue(integrate, 12, 17);
            case 3:
                return getValue(integrate, 17, 22);
            case 4:
                return getValue(integrate, 22, 26);
            case 5:
                return getValue(integrate, 26, 32);
        }

        return 0;
    }

    private static int getValue(int integrate, int start, int end) {
        int maskValue = getMaskValue(start, end);
        return integrate >> start & maskValue;
    }

    /**
     * Only widths 4, 5 and 6 get a mask. Any other width gives 0, so that field reads as 0.
     */
    private static int getMaskValue(int start, int end) {
        int total = end - start;
        int maskValue = 0;
        switch (total) {
            case 4:
                maskValue = 0xF;
                break;
            case 5:
                maskValue = 0x1F;
                break;
            case 6:
                maskValue = 0x3F;
                break;
        }
        return maskValue;
    }

    /**
     * Returns the unsigned value 0-255, so (byte) 0xF0 gives 240 rather than −16.
     */
    public static int byteToIntValue(byte b) {
        int value = 0;
        value |= b;
        value &= 0xff;
        return value;
    }

    public static byte[] toByteArray(long value) {
        byte[] result = new byte[8];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        convertToHexString(result, 8);
        return result;
    }

    /**
     * len must not exceed b.length. Output looks like "0x 0A 1F".
     */
    public static String convertToHexString(byte b[], int len) {
        String d = "0x";
        for (int i = 0; i < len; i++) {
            d += " " + SensorCommand.convertToHexString(b[i]);
        }
        return d;
    }

    public static String convertToHexStringNoBlank(byte b[], int len) {
        String d = "";
        for (int i = 0; i < len; i++) {
            d += SensorCommand.convertToHexString(b[i]);
        }
        return d;
    }

    /**
     * Two uppercase digits, zero-padded: 10 gives "0A" and −1 gives "FF".
     */
    public static String convertToHexString(byte b) {
        int value = 0;
        value |= b;
        value = value & 0xFF;
        String d = Integer.toHexString(value).toUpperCase();
        if (d.length() == 1) {
            d = "0" + d;
        }
        return d;
    }
}
