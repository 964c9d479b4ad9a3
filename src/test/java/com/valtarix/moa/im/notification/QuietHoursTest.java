package com.valtarix.moa.im.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuietHoursTest {

	/** Quiet hours hold from start to end (minutes of the day); an end before the start runs over midnight; equal times mean none. */
	@Test
	public void quietHoursSpanFromStartToEndAcrossMidnight() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		assertTrue(NotificationManager.isQuietTime(at(minute - 30), at(minute + 30)));
		assertFalse(NotificationManager.isQuietTime(at(minute + 30), at(minute + 90)));
		assertTrue(NotificationManager.isQuietTime(at(minute + 60), at(minute + 30)));
		assertFalse(NotificationManager.isQuietTime(at(minute + 30), at(minute - 30)));
		assertFalse(NotificationManager.isQuietTime(at(minute), at(minute)));
	}

	private static int at(int minute) {
		return (minute + 1440) % 1440;
	}
}
