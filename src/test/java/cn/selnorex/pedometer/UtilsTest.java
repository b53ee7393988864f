package cn.selnorex.pedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import apps.utils.NumberUtils;
import apps.utils.TimesrUtils;

/** The byte orders the band frames rest on and the day numbers every chart rests on. */
public class UtilsTest {

    @Test
    public void bandFramesAreBuiltLittleEndianFromBigEndianBytesAndReadBack() {
        byte[] year = NumberUtils.intToByteArray(2026);
        assertArrayEquals(new byte[] {0, 0, 0x07, (byte) 0xEA}, year);
        // frames take [3] then [2]: the year goes out low byte first, and reads back the same
        assertEquals(2026, NumberUtils.byteReverseToInt(new byte[] {year[3], year[2], year[1], year[0]}));
        assertEquals(170, NumberUtils.byteToInt(new byte[] {(byte) 170}));
        // a reminder's weekday mask becomes one bit byte
        assertEquals(0x2A, NumberUtils.binaryStr2Bytes("0101010")[0]);
        assertEquals("", NumberUtils.bytes2HexString(null));
        assertEquals("6E01158F", NumberUtils.bytes2HexString(new byte[] {0x6E, 0x01, 0x15, (byte) 0x8F}));
    }

    @Test
    public void dayNumbersAndDayWindowsFollowTheCalendar() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.clear();
        c.set(2026, Calendar.MARCH, 29, 15, 45, 10);
        long morning = TimesrUtils.getTimesMorning(c);
        assertEquals(c.getTimeInMillis() / 1000 - (15 * 3600 + 45 * 60 + 10), morning);
        assertEquals(morning + 86400, TimesrUtils.getTimesNight(c));
        assertEquals(15, c.get(Calendar.HOUR_OF_DAY)); // the caller's calendar is left as it was
        assertEquals(20541, TimesrUtils.getUnixDate(morning + 8 * 3600)); // 2026-03-29 UTC
        assertEquals(15, TimesrUtils.getUnixHours(c.getTimeInMillis() / 1000 + 8 * 3600));
        assertEquals("3.14", TimesrUtils.getFormatData("3.14159"));
        assertEquals(2.5, Double.parseDouble(TimesrUtils.getFormatData("2.5")), 0);
    }
}
