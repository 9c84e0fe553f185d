/*
 * Stands in for the push client app (package com.sec.spp.push, service action
 * com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION) that PushInterface binds. Registering an app id gives
 * it a registration id and answers with the broadcast com.sec.spp.RegistrationChangedAction (appId,
 * com.sec.spp.Status 0 registered / 2 deregistered, RegistrationID); deliver() hands a message from
 * the push server to a registered app: a broadcast whose action is the app id, with the text in
 * extra "msg".
 */
package stub;

import android.content.Context;
import android.content.Intent;

import com.sec.spp.push.IPushClientService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PushClient extends IPushClientService.Stub {
    public static final String PACKAGE = "com.sec.spp.push";
    public static final String ACTION = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";

    private final Context context;
    private final Map<String, String> regIds = new LinkedHashMap<>();
    private final Map<String, String> packages = new LinkedHashMap<>();

    public PushClient(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void registration(String appId, String packageName) {
        if (!regIds.containsKey(appId)) {
            regIds.put(appId, UUID.randomUUID().toString().replace("-", ""));
        }
        packages.put(appId, packageName);
        changed(appId, 0);
    }

    @Override
    public synchronized void deregistration(String appId) {
        if (regIds.remove(appId) != null) {
            changed(appId, 2);
            packages.remove(appId);
        }
    }

    private void changed(String appId, int status) {
        Intent intent = new Intent("com.sec.spp.RegistrationChangedAction").setPackage(packages.get(appId))
                .putExtra("appId", appId).putExtra("com.sec.spp.Status", status);
        if (status == 0) {
            intent.putExtra("RegistrationID", regIds.get(appId));
        }
        context.sendBroadcast(intent);
    }

    @Override
    public synchronized String getRegId(String appId) {
        return regIds.get(appId);
    }

    @Override
    public boolean isPushAvailable() {
        return true;
    }

    @Override
    public synchronized String[] getRegisteredAppIDs() {
        return regIds.keySet().toArray(new String[0]);
    }

    /** A message from the push server for the apps registered from packageName: broadcast with action appId, extra msg. */
    public synchronized boolean deliver(String packageName, String msg) {
        boolean sent = false;
        for (Map.Entry<String, String> app : packages.entrySet()) {
            if (app.getValue().equals(packageName)) {
                context.sendBroadcast(new Intent(app.getKey()).setPackage(packageName).putExtra("msg", msg));
                sent = true;
            }
        }
        return sent;
    }
}
