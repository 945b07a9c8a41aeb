/*
 * Checks ChapterEndCoinTask's round logic. Helpers build a round of four subtasks and a task
 * around it, and refreshWheel settles which round is current. The tests then read the button text,
 * round number, tip flag and validity. They also show that marking the tip animation done carries
 * over to a later task object on the same round.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChapterEndCoinTaskTest {

    /** Four subtasks: the first {@code claimed} are claimed at {@code rewardTime}; video ones as flagged. */
    private static ArrayList<ChapterEndCoinTask.TaskItem> items(int claimed, long rewardTime, int... needVideo) {
        ArrayList<ChapterEndCoinTask.TaskItem> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ChapterEndCoinTask.TaskItem item = new ChapterEndCoinTask.TaskItem();
            item.showIndex = i;
            // needVideo must hold at least four flags, one per subtask, or this index runs past
            // its end.
            item.needWatchVideo = needVideo[i];
            // Only the first claimed items get status 2 and a claim time; the rest keep their
            // defaults.
            if (i < claimed) {
                item.rewardStatus = 2;
                item.rewardTime = rewardTime;
            }
            list.add(item);
        }
        return list;
    }

    private static ChapterEndCoinTask task(ArrayList<ChapterEndCoinTask.TaskItem> list) {
        ChapterEndCoinTask task = new ChapterEndCoinTask();
        task.taskId = "t1";
        task.style = 1;
        task.watchVideoTitle = "看视频领";
        task.noWatchVideoTitle = "直接领";
        task.intervalDuration = 90;
        task.wheelTask = new ChapterEndCoinTask.WheelTask();
        task.wheelTask.wheelNum = 1;
        task.wheelTask.curTaskList = list;
        return task;
    }

    @Test
    public void buttonTextFollowsTheRound() {
        long now = System.currentTimeMillis();
        ChapterEndCoinTask t = task(items(0, 0, 1, 0, 1, 1));
        // With no subtask claimed, the test expects the title set in noWatchVideoTitle.
        t.refreshWheel(false);
        assertTrue(t.isValid());
        assertEquals("直接领", t.getButtonText());

        // One subtask is claimed now and the second is flagged for video, so the watch-video title
        // is expected.
        t = task(items(1, now, 0, 1, 1, 1));
        t.refreshWheel(false);
        assertEquals("看视频领", t.getButtonText());

        // All four are claimed this instant, so the interval has not passed and a wait text
        // replaces both titles.
        t = task(items(4, now, 1, 1, 1, 1));
        t.refreshWheel(false);
        assertEquals("再读2min开启下轮红包", t.getButtonText());

        // doneStatus 2 changes the text without another refreshWheel.
        t.doneStatus = 2;
        assertEquals("明日再领", t.getButtonText());
    }

    @Test
    public void afterTheIntervalTheNextRoundShowsAndADoneTaskHidesOnChapterSwitch() {
        // 91_000 ms is 91 seconds, one more than the intervalDuration of 90, which the test treats
        // as past the interval.
        long longAgo = System.currentTimeMillis() - 91_000;
        ChapterEndCoinTask t = task(items(4, longAgo, 1, 1, 1, 1));
        ChapterEndCoinTask.WheelTask next = new ChapterEndCoinTask.WheelTask();
        next.wheelNum = 2;
        next.curTaskList = items(0, 0, 1, 1, 1, 1);
        t.wheelTask.next = next;
        t.refreshWheel(false);
        assertEquals(2, t.groupNum);
        assertSame(next.curTaskList, t.curTaskList);
        assertTrue(t.canShowTip());

        // A fresh task on the same list and round number must no longer show the tip, so the done
        // mark outlives this object.
        t.markAnimDone();
        ChapterEndCoinTask again = task(next.curTaskList);
        again.wheelTask.wheelNum = 2;
        again.refreshWheel(false);
        assertFalse(again.canShowTip());

        ChapterEndCoinTask done = task(items(4, longAgo, 1, 1, 1, 1));
        done.doneStatus = 2;
        // With true and doneStatus 2, refreshWheel clears the task id and leaves the task invalid.
        done.refreshWheel(true);
        assertNull(done.taskId);
        assertFalse(done.isValid());
    }
}
