/*
 * Stand-in for GCM's InstanceID (com.google.android.gms:play-services-iid), which no package
 * registry here serves. It has only the members the SDK calls. The instance id is a random id
 * made once per install and kept in this class's own SharedPreferences; a token joins that id,
 * the scope and the sender id, so it differs per install and per sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String ID_KEY = "instance_id";

    private SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new handle on each call, as every handle reads the same stored id.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    private String getId() {
        String id = mPreferences.getString(ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(ID_KEY, id).commit();
        }
        return id;
    }

    /**
     * Throws IOException when the sender id or scope is missing, as the real call fails then.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return getId() + ":" + scope + "-" + authorizedEntity;
    }
}
