/*
 * Produces, through invoke, one of the controller's two PendingIntents: kind 0 opens MainActivity,
 * and any other kind starts WelbebexVpnService with the STOP action. The controller wraps each
 * instance in a lazy holder, so invoke runs at most once per kind.
 */
package com.github.welbebex.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.github.welbebex.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class PendingIntentFactory implements Function0 {
    public final byte kind;
    public final VpnNotificationController controller;

    public PendingIntentFactory(VpnNotificationController vpnNotificationController, byte kind) {
        this.kind = kind;
        this.controller = vpnNotificationController;
    }

    @Override
    public final Object invoke() {
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        switch (this.kind) {
            case 0:
                Service service = this.controller.service;
                Intent intent = new Intent(service, MainActivity.class);
                // Request codes 0 and 1 differ, so the activity and service intents never share a
                // PendingIntent record.
                return PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            default:
                Service service2 = this.controller.service;
                Intent intent2 = new Intent(service2, WelbebexVpnService.class);
                intent2.setAction(WelbebexVpnService.ACTION_STOP);
                return PendingIntent.getService(service2, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
