/*
 * Stand-in for GCM's GoogleCloudMessaging (com.google.android.gms:play-services-gcm), which no
 * package registry here serves. It holds only the token scope that InstanceID.getToken is given.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
