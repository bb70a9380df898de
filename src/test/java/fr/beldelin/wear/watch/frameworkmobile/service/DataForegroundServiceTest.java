package fr.beldelin.wear.watch.frameworkmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


@RunWith(RobolectricTestRunner.class)
public class DataForegroundServiceTest {

    @Test
    public void startsInTheForegroundAndStopsOnItsStopAction() {
        Application app = RuntimeEnvironment.getApplication();
        DataForegroundService.startForegroundService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DataForegroundService.ACTION_FOREGROUND_START, start.getAction());

        ServiceController<DataForegroundService> controller = Robolectric.buildService(DataForegroundService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals("D-Max", shadowOf(controller.get()).getLastForegroundNotification().extras.getString("android.title"));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        DataForegroundService.stopForegroundService(app);
        Intent stop = shadowOf(app).getNextStartedService();
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
