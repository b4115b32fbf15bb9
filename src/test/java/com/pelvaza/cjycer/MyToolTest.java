/*
 * Tests MyTool's static helpers: readall must return what it managed to read before a stream
 * fails, and getTime must format dates as yyyy-MM-dd HH:mm:ss so that the today and yesterday
 * checks tell two dates apart.
 */
package com.pelvaza.cjycer;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class MyToolTest {

	/**
	 * The timeout fails the test if readall keeps retrying the failing stream instead of
	 * returning.
	 */
	@Test(timeout = 10000)
	public void readallStopsWhereTheStreamBreaks() {
		InputStream broken = new InputStream() {
			int n = 0;

			@Override
			public int read() throws IOException {
				// Three reads succeed and the fourth throws, so readall must report 3 of the 40
				// bytes asked for.
				if (n++ < 3) return 'x';
				throw new IOException("broken");
			}
		};
		assertEquals(3, MyTool.readall(broken, new byte[40], 40));
	}

	@Test
	public void timeIsTheCalendarDateAndTodayAndYesterdayAreTold() {
		assertEquals("2026-12-12 08:05:09",
				MyTool.getTime(new GregorianCalendar(2026, Calendar.DECEMBER, 12, 8, 5, 9).getTime()));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MyTool.getTime().substring(0, 10));
		// One day back is 24*60*60*1000 = 86,400,000 ms, which fits in an int.
		String yesterday = MyTool.getTime(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
		assertTrue(new MyTool(MyTool.getTime()).getJudgetoDay());
		assertFalse(new MyTool(MyTool.getTime()).getJudgeYesterday());
		assertTrue(new MyTool(yesterday).getJudgeYesterday());
		assertFalse(new MyTool(yesterday).getJudgetoDay());
	}
}
