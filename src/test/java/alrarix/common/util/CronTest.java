/*
 * Checks that a Cron created before any schedule is set keeps its thread alive rather than letting
 * it end, then stops that thread.
 */
package alrarix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CronTest {

    @Test
    void aCronStartedBeforeItsScheduleIsSetKeepsItsThread() throws Exception {
        Cron cron = new Cron(() -> { }, "unscheduled", true);
        Thread.sleep(300);
        assertTrue(cron.getThread().isAlive());
        cron.stopThread();
    }
}
