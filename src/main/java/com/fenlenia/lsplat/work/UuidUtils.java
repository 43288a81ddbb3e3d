package com.fenlenia.lsplat.work;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtils {
    private static UUID uuid;
    private static final String PREFS_FILE = "device_id_hs2006.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Cached after the first call. The first call reads the stored id or creates and stores a
     * random one, so the same value is returned across launches while the prefs file exists.
     */
    public synchronized static UUID getDeviceUuid(Context context) {
        if ( uuid == null ) {
            SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString( PREFS_DEVICE_ID, null );

            // UUID.fromString throws if the stored text is not a valid UUID.
            if ( id != null ) {
                // Use the id previously stored in the prefs file
                uuid = UUID.fromString( id );

            } else {

                // No stored id yet, generate a random one
                uuid = UUID.randomUUID();


                // Write the value out to the prefs file
                prefs.edit().putString( PREFS_DEVICE_ID, uuid.toString() ).apply();
            }
        }
        return uuid;
    }
}
