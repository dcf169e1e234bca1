/*
 * Builds and posts the persistent notification for the VPN service. buildNotification assembles a
 * low-priority, ongoing, silent notification. Tapping it fires the launch intent, and its single
 * action fires the stop intent; PendingIntentFactory creates both lazily.
 * startForegroundNotification uses it to promote the service to the foreground under id 1001, and
 * updateNotification reposts under the same id, replacing it. lastContent is shared by all three:
 * it suppresses duplicate updates and supplies currentOrDefaultStartingText. lastUpdateTimeMs
 * throttles traffic updates.
 */
package com.github.welbebex.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.github.welbebex.android.R;
import com.github.welbebex.android.data.SettingsManager;
import com.github.welbebex.android.i18n.AppStrings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class VpnNotificationController {
    public final Service service;
    /**
     * Last text that was posted or is about to be posted, or null before the first start or
     * update. It is volatile so a write on one thread is visible to readers on another.
     */
    public volatile String lastContent;
    /**
     * Set to true only after startForeground returns without throwing; nothing in this class
     * resets it.
     */
    public volatile boolean isInForeground;
    /**
     * Time of the last accepted traffic update. It starts at 0, so the first traffic update always
     * passes the 3000 ms throttle.
     */
    public volatile long lastUpdateTimeMs;

    /**
     * Each PendingIntent is created once, on the first getValue in buildNotification, and then
     * reused. Kind 0 is the launch intent and kind 1 the stop intent.
     */
    public final Lazy launchPendingIntent$delegate = LazyKt.lazy(new PendingIntentFactory(this, (byte) 0));
    public final Lazy stopPendingIntent$delegate = LazyKt.lazy(new PendingIntentFactory(this, (byte) 1));

    public VpnNotificationController(Service service) {
        this.service = service;
    }

    /**
     * Rebuilds the whole notification from scratch on every call. content becomes the body text
     * and must be non-null, since its length is read.
     */
    public final Notification buildNotification(String content) {
        CharSequence charSequence;
        Notification.Builder builder;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        // This scratch Notification only carries default field values (icon, flags, sound, lights)
        // into the builder below; it is not what gets returned.
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList arrayList4 = new ArrayList();
        notification.icon = R.drawable.ic_vpn_key;
        Service service = this.service;
        String string = service.getString(R.string.app_name);
        // Title and text are capped at 5120 characters, so a 6000-character message keeps only its
        // first 5120 characters.
        if (string == null || string.length() <= 5120) {
            charSequence = string;
        } else {
            charSequence = string.subSequence(0, 5120);
        }
        CharSequence charSequence2 = content;
        if (content.length() > 5120) {
            charSequence2 = content.subSequence(0, 5120);
        }
        PendingIntent pendingIntent = (PendingIntent) launchPendingIntent$delegate.getValue();
        String string2 = service.getString(R.string.action_stop);
        PendingIntent pendingIntent2 = (PendingIntent) stopPendingIntent$delegate.getValue();
        // The stop action is the only entry in this list, so it is the only button the loop below
        // adds.
        arrayList.add(new NotificationCompat.Action(0, string2, pendingIntent2));
        // 10 is 2 | 8, the bits read back below as ongoing (2) and only-alert-once (8). The user
        // cannot swipe the notification away, and reposts do not alert again.
        notification.flags |= 10;
        Bundle bundle = new Bundle();
        int sdkInt = Build.VERSION.SDK_INT;
        builder = new Notification.Builder(service, WelbebexVpnService.NOTIFICATION_CHANNEL_ID);
        builder.setWhen(notification.when);
        builder.setSmallIcon(notification.icon, notification.iconLevel);
        builder.setContent(notification.contentView);
        builder.setTicker(notification.tickerText, null);
        builder.setVibrate(notification.vibrate);
        builder.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS);
        builder.setOngoing((notification.flags & 2) != 0);
        builder.setOnlyAlertOnce((notification.flags & 8) != 0);
        builder.setAutoCancel((notification.flags & 0x10) != 0);
        builder.setDefaults(notification.defaults);
        builder.setContentTitle(charSequence);
        builder.setContentText(charSequence2);
        builder.setContentInfo(null);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(notification.deleteIntent);
        builder.setFullScreenIntent(null, (notification.flags & 0x80) != 0);
        builder.setNumber(0);
        builder.setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null);
        builder.setUsesChronometer(false);
        builder.setPriority(-1);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NotificationCompat.Action notificationCompat$Action = (NotificationCompat.Action) it.next();
            // Converts the compat icon to a platform Icon according to its type; an action without
            // an icon gets a null Icon.
            IconCompat iconCompat = notificationCompat$Action.getIconCompat();
            boolean allowGeneratedReplies = notificationCompat$Action.getAllowGeneratedReplies();
            Bundle bundle2 = notificationCompat$Action.getExtras();
            Icon icon = null;
            if (iconCompat != null) {
                // The compat icon converts itself to a platform Icon, tint included.
                icon = iconCompat.toIcon(service);
            }
            Notification.Action.Builder builder2 = new Notification.Action.Builder(icon, notificationCompat$Action.title, notificationCompat$Action.actionIntent);
            // The action's own extras are copied before the compat keys are added, so the action's
            // bundle itself is left as it was.
            Bundle bundle3 = bundle2 != null ? new Bundle(bundle2) : new Bundle();
            bundle3.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            builder2.setAllowGeneratedReplies(allowGeneratedReplies);
            bundle3.putInt("android.support.action.semanticAction", 0);
            // Each setter below exists only from the API level it is checked against, so older
            // devices keep the platform defaults.
            if (sdkInt >= 28) {
                builder2.setSemanticAction(0);
            }
            if (sdkInt >= 29) {
                builder2.setContextual(false);
            }
            if (sdkInt >= 31) {
                builder2.setAuthenticationRequired(false);
            }
            bundle3.putBoolean("android.support.action.showsUserInterface", notificationCompat$Action.getShowsUserInterface());
            builder2.addExtras(bundle3);
            builder.addAction(builder2.build());
        }
        // Shows the timestamp taken when this notification was built, so every rebuild refreshes
        // the displayed time.
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(0);
        builder.setVisibility(0);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        if (sdkInt < 28) {
            int size = arrayList2.size();
            ArrayList arrayList5 = new ArrayList(size);
            Iterator it2 = arrayList2.iterator();
            if (it2.hasNext()) {
                it2.next();
                throw new NullPointerException();
            }
            int size2 = arrayList5.size();
            int size3 = arrayList4.size();
            ArraySet arraySet = new ArraySet(size2 + size3);
            arraySet.addAll(arrayList5);
            arraySet.addAll(arrayList4);
            arrayList4 = new ArrayList(arraySet);
        }
        if (!arrayList4.isEmpty()) {
            Iterator it3 = arrayList4.iterator();
            while (it3.hasNext()) {
                builder.addPerson((String) it3.next());
            }
        }
        Bundle bundle4;
        if (arrayList3.size() > 0) {
            bundle4 = new Bundle();
            Bundle bundle5 = bundle4.getBundle("android.car.EXTENSIONS");
            if (bundle5 == null) {
                bundle5 = new Bundle();
            }
            Bundle bundle6 = new Bundle(bundle5);
            Bundle bundle7 = new Bundle();
            for (int i2 = 0; i2 < arrayList3.size(); i2++) {
                String num = Integer.toString(i2);
                NotificationCompat.Action notificationCompat$Action2 = (NotificationCompat.Action) arrayList3.get(i2);
                Bundle bundle8 = new Bundle();
                IconCompat iconCompat2 = notificationCompat$Action2.getIconCompat();
                Bundle bundle9 = notificationCompat$Action2.getExtras();
                bundle8.putInt("icon", iconCompat2 != null ? iconCompat2.getResId() : 0);
                bundle8.putCharSequence("title", notificationCompat$Action2.title);
                bundle8.putParcelable("actionIntent", notificationCompat$Action2.actionIntent);
                Bundle bundle10 = bundle9 != null ? new Bundle(bundle9) : new Bundle();
                bundle10.putBoolean("android.support.allowGeneratedReplies", notificationCompat$Action2.getAllowGeneratedReplies());
                bundle8.putBundle("extras", bundle10);
                bundle8.putParcelableArray("remoteInputs", null);
                bundle8.putBoolean("showsUserInterface", notificationCompat$Action2.getShowsUserInterface());
                bundle8.putInt("semanticAction", 0);
                bundle7.putBundle(num, bundle8);
            }
            bundle5.putBundle("invisible_actions", bundle7);
            bundle6.putBundle("invisible_actions", bundle7);
            bundle4.putBundle("android.car.EXTENSIONS", bundle5);
            bundle.putBundle("android.car.EXTENSIONS", bundle6);
        } else {
            bundle4 = null;
        }
        // bundle4 stays null when there are no invisible actions, so no extras are attached in
        // that case.
        builder.setExtras(bundle4);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(0);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(0);
        // Sound, defaults, lights and vibration are cleared here and again below, so nothing that
        // earlier setters or defaults enabled can make the notification alert.
        builder.setSound(null);
        builder.setDefaults(0);
        builder.setLights(0, 0, 0);
        builder.setVibrate(null);
        if (sdkInt >= 28) {
            Iterator it4 = arrayList2.iterator();
            if (it4.hasNext()) {
                it4.next();
                throw new NullPointerException();
            }
        }
        if (sdkInt >= 29) {
            builder.setAllowSystemGeneratedContextualActions(false);
            builder.setBubbleMetadata(null);
        }
        builder.setVibrate(null);
        builder.setSound(null);
        // -4 clears the two lowest default bits, DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2), and
        // keeps all other bits.
        notification.defaults &= -4;
        builder.setDefaults(notification.defaults);
        // The notification sits in a group whose alert behavior is 1 (only summaries alert), and
        // it is not a summary itself. This keeps it silent on every repost.
        builder.setGroup("silent");
        builder.setGroupAlertBehavior(1);
        return builder.build();
    }

    /**
     * Returns the last posted text if there is one. Otherwise it returns the localized
     * starting-core string for the saved app language, using "auto" when reading the preferences
     * throws.
     */
    public final String currentOrDefaultStartingText() {
        String language;
        String str = this.lastContent;
        if (str != null) {
            return str;
        }
        try {
            SharedPreferences sharedPreferences = this.service.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE);
            String string = sharedPreferences.getString("app_language", "SYSTEM");
            // A stored null maps to "SYSTEM", the same value a missing key yields.
            language = string == null ? "SYSTEM" : string;
        } catch (Throwable th) {
            // Any throwable from the preferences lookup leads to "auto" as the language.
            language = "auto";
        }
        return AppStrings.get("notification_starting_core", language);
    }

    /**
     * Promotes the service to the foreground with the given text. It returns true on success, and
     * returns false after logging a warning if building or startForeground throws.
     */
    public final boolean startForegroundNotification(String message) {
        boolean started;
        try {
            // lastContent is recorded before the attempt and stays set even if the attempt fails,
            // so a later updateNotification with the same text returns early.
            this.lastContent = message;
            Notification buildNotification = buildNotification(message);
            int sdkInt = Build.VERSION.SDK_INT;
            Service service = this.service;
            // Both newer branches pass type 1 through the three-argument overload, which exists
            // from API 29; earlier versions only have the two-argument form.
            if (sdkInt >= 34) {
                // updateNotification posts under the same id 1001, so its posts replace this
                // foreground notification.
                service.startForeground(1001, buildNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else if (sdkInt >= 29) {
                service.startForeground(1001, buildNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                service.startForeground(1001, buildNotification);
            }
            this.isInForeground = true;
            started = true;
        } catch (Throwable exception) {
            Log.w("WelbebexVpnService", "Failed to promote VPN service to foreground", exception);
            started = false;
        }
        return started;
    }

    /**
     * Reposts the notification with new text. It skips the repost when the text is unchanged, when
     * notifications are off, or, for traffic text, when less than 3000 ms have passed since the
     * last accepted traffic update.
     */
    public final void updateNotification(String message, boolean isTraffic) {
        if (message.equals(this.lastContent)) {
            return;
        }
        Service service = this.service;
        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        // With notifications disabled, lastContent is left unchanged, so the same text is tried
        // again on the next call.
        if (!notificationManager.areNotificationsEnabled()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Only traffic updates read and write lastUpdateTimeMs. If one is accepted at 10000 ms, a
        // traffic update at 12000 is dropped and one at 13000 passes; non-traffic text is never
        // throttled.
        if (isTraffic) {
            if (currentTimeMillis - this.lastUpdateTimeMs < 3000) {
                return;
            } else {
                this.lastUpdateTimeMs = currentTimeMillis;
            }
        }
        // Set before notify, so a post that throws is not retried with the same text.
        this.lastContent = message;
        try {
            notificationManager.notify(1001, buildNotification(message));
        } catch (Throwable th) {
            // Notification updates are best-effort.
        }
    }
}
