/*
 * Tests NotifyCreator against Robolectric's shadow NotificationManager, and tests GLog against
 * ShadowLog. The notification tests post under fixed ids and read the result back by the same id.
 * The GLog test switches its static debug flag on and then off again.
 */
package com.brineria.gameworks_payment_java.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.brineria.gwjniutils.gwcoreutils.apk.NotifyCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyAndLogTest {
    private static final int ICON = android.R.drawable.stat_sys_download;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every NotifyCreator in a test posts through this one system service, so this shadow sees
     * notifications from all of them.
     */
    private final ShadowNotificationManager posted =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void postsOnDefaultChannel() {
        new NotifyCreator(app).sendNotification(7, "Update", "starting", ICON);
        assertEquals("default", posted.getNotification(7).getChannelId());
        assertEquals("Update", posted.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void updateProgressChangesThePostedOne() {
        NotifyCreator creator = new NotifyCreator(app);
        creator.sendNotification(7, "Update", "starting", ICON);
        // 0.456 becomes progress 45, not 46. The fraction is scaled by 100 and the .6 is dropped.
        creator.updateProgress(7, "downloading", 0.456f);

        Notification n = posted.getNotification(7);
        // A count of one shows the update replaced notification 7 instead of posting a second one.
        assertEquals(1, posted.size());
        assertEquals("downloading", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(45, n.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void setFlagsAddsToTheBuildersFlags() {
        new NotifyCreator(app).setFlags(Notification.FLAG_NO_CLEAR, Notification.FLAG_INSISTENT)
                .sendNotification(7, "Update", "starting", ICON);
        int flags = posted.getNotification(7).flags;
        // The mask checks only these three bits and ignores any others. FLAG_AUTO_CANCEL stays set
        // next to the two passed in, so setFlags adds to the builder's flags.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL,
                flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL));
    }

    @Test
    public void clearNotificationCancelsAll() {
        NotifyCreator creator = new NotifyCreator(app);
        creator.sendNotification(1, "a", "a", ICON);
        // A separate creator posts id 2. The first creator's clearNotification still removes it,
        // so clearing reaches beyond the caller's own posts.
        new NotifyCreator(app).sendNotification(2, "b", "b", ICON);
        creator.clearNotification();
        assertEquals(0, posted.size());
    }

    @Test
    public void debugLinesDroppedUntilEnabled() {
        GLog.Log("hidden");
        GLog.Log("Other", "hidden too");
        GLog.LogWarning("warned");
        assertTrue(ShadowLog.getLogsForTag("Other").isEmpty());
        // While debug output is off, neither Log overload writes anything, but LogWarning still
        // logs once under debug_tag.
        assertEquals(1, ShadowLog.getLogsForTag(GLog.debug_tag).size());

        GLog.EnableDebugOutput(true);
        GLog.Log("shown");
        // Index 1 is used because the warning logged earlier is entry 0 for this tag.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag(GLog.debug_tag).get(1);
        assertEquals(Log.DEBUG, last.type);
        assertEquals("shown", last.msg);
        // The static flag is turned off again so later tests start with debug lines dropped.
        GLog.EnableDebugOutput(false);
    }
}
