/*
 * Robolectric tests of the push module. One checks that resumePush schedules the alarm at the
 * next-request time already stored in PushSetting. The other checks that the notice DAO's unread
 * count skips notices whose end time has passed.
 */
package com.iflytek.blc.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.push.dao.impl.NoticeItemDaoImpl;
import com.iflytek.blc.push.entity.NoticeItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerImplTest {

	@Test
	public void resumeRestoresAStoredAlarmWithinTwoIntervalsOfMinutes() {
		Context context = RuntimeEnvironment.getApplication();
		PushManagerImpl push = PushManagerImpl.getInstance();
		push.initialize(context);
		// The interval is 300 and the stored time lies 60 minutes ahead, inside the window the
		// test name describes, so the alarm is expected exactly at the stored time.
		push.setPushInterval(300);
		long next = System.currentTimeMillis() + 60 * 60000L;
		PushSetting.getInstance().setSetting("com.iflytek.blc.push.IFLY_NEXT_REQUEST_NOTICE_TIME", next);
		push.resumePush(context);
		long alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
		// stopPush runs before the assertion, so it still happens when the assertion fails.
		push.stopPush(context);
		assertEquals(next, alarm);
	}

	@Test
	public void unreadCountLeavesOutNoticesPastTheirEnd() {
		NoticeItemDaoImpl dao = new NoticeItemDaoImpl(new PushDbHelper(RuntimeEnvironment.getApplication()));
		// Dates use the form yyyy-MM-dd HH:mm:ss. The 2001 end date is past and the 2099 one is
		// ahead, so only one notice counts as unread.
		dao.save(Arrays.asList(item("ended", "2001-01-01 00:00:00"), item("current", "2099-01-01 00:00:00")));
		assertEquals(1, dao.getUnReadNoticeCount());
	}

	private static NoticeItem item(String msgId, String end) {
		// Only msgId and the end time vary between items; every other argument is fixed, including
		// a start time in the past.
		return new NoticeItem(new Notice("t", "c", msgId, "1", "a", "2000-01-01 00:00:00", end, null, null, null));
	}
}
