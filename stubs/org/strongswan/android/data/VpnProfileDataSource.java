// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): VPN profiles kept in the
// app's SQLite database "strongswan.db".
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VpnProfileDataSource {
    private static final String TABLE = "vpnprofile";
    private static final String[] COLUMNS = {"_id", "name", "gateway", "vpn_type", "username", "password", "certificate"};
    private final Helper helper;
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "strongswan.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gateway TEXT, "
                    + "vpn_type TEXT, username TEXT, password TEXT, certificate TEXT)");
        }

        /**
         * Empty: the schema stays at version 1 and nothing migrates, unlike strongSwan, whose
         * helper alters its table as versions rise.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public VpnProfileDataSource open() {
        if (db == null) db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (db != null) {
            helper.close();
            db = null;
        }
    }

    private static ContentValues values(VpnProfile p) {
        ContentValues v = new ContentValues();
        v.put("name", p.name);
        v.put("gateway", p.gateway);
        v.put("vpn_type", p.vpnType == null ? null : p.vpnType.name());
        v.put("username", p.username);
        v.put("password", p.password);
        v.put("certificate", p.certificateAlias);
        return v;
    }

    private static VpnProfile read(Cursor c) {
        VpnProfile p = new VpnProfile();
        p.id = c.getLong(0);
        p.name = c.getString(1);
        p.gateway = c.getString(2);
        p.vpnType = c.getString(3) == null ? null : VpnType.valueOf(c.getString(3));
        p.username = c.getString(4);
        p.password = c.getString(5);
        p.certificateAlias = c.getString(6);
        return p;
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        long id = db.insert(TABLE, null, values(profile));
        if (id == -1) return null;
        profile.id = id;
        return profile;
    }

    public boolean updateVpnProfile(VpnProfile profile) {
        return db.update(TABLE, values(profile), "_id = ?", new String[]{Long.toString(profile.id)}) > 0;
    }

    public boolean deleteVpnProfile(VpnProfile profile) {
        return db.delete(TABLE, "_id = ?", new String[]{Long.toString(profile.id)}) > 0;
    }

    public VpnProfile getVpnProfile(long id) {
        try (Cursor c = db.query(TABLE, COLUMNS, "_id = ?", new String[]{Long.toString(id)}, null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<VpnProfile> getAllVpnProfiles() {
        List<VpnProfile> list = new ArrayList<>();
        try (Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "_id")) {
            while (c.moveToNext()) list.add(read(c));
        }
        return list;
    }
}
