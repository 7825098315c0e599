/*
 * Stand-in for the VPN engine's VpnProfileDataSource (the engine is not rebuilt here): keeps VPN
 * profiles in an SQLite table, every value passed as a parameter.
 */
package org.strongswan.guruvpn.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

public class VpnProfileDataSource {
  public static final String KEY_ID = "_id";
  public static final String KEY_UUID = "_uuid";
  public static final String KEY_NAME = "name";
  public static final String KEY_GATEWAY = "gateway";
  public static final String KEY_VPN_TYPE = "vpn_type";
  public static final String KEY_USERNAME = "username";
  public static final String KEY_PASSWORD = "password";
  public static final String KEY_CERTIFICATE = "certificate";
  public static final String KEY_REMOTE_ID = "remote_id";
  public static final String KEY_MTU = "mtu";
  public static final String KEY_PORT = "port";
  public static final String KEY_NAT_KEEPALIVE = "nat_keepalive";
  public static final String KEY_FLAGS = "flags";
  public static final String KEY_INCLUDED_SUBNETS = "included_subnets";
  public static final String KEY_EXCLUDED_SUBNETS = "excluded_subnets";
  public static final String KEY_SPLIT_TUNNELING = "split_tunneling";
  public static final String KEY_SELECTED_APPS = "selected_apps";
  public static final String KEY_SELECTED_APPS_LIST = "selected_apps_list";
  public static final String KEY_IKE_PROPOSAL = "ike_proposal";
  public static final String KEY_ESP_PROPOSAL = "esp_proposal";

  private static final String DATABASE_NAME = "strongswan.db";
  private static final String TABLE_VPNPROFILE = "vpnprofile";

  private final DatabaseHelper mDbHelper;
  private SQLiteDatabase mDatabase;

  private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      // The schema is created at version 1 and onUpgrade does nothing, unlike strongSwan's
      // database helper, which migrates its table across versions.
      super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE " + TABLE_VPNPROFILE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + KEY_UUID + " TEXT UNIQUE, " + KEY_NAME + " TEXT, " + KEY_GATEWAY + " TEXT, "
          + KEY_VPN_TYPE + " TEXT, " + KEY_USERNAME + " TEXT, " + KEY_PASSWORD + " TEXT, "
          + KEY_CERTIFICATE + " TEXT, " + KEY_REMOTE_ID + " TEXT, " + KEY_MTU + " INTEGER, "
          + KEY_PORT + " INTEGER, " + KEY_NAT_KEEPALIVE + " INTEGER, " + KEY_FLAGS + " INTEGER, "
          + KEY_INCLUDED_SUBNETS + " TEXT, " + KEY_EXCLUDED_SUBNETS + " TEXT, "
          + KEY_SPLIT_TUNNELING + " INTEGER, " + KEY_SELECTED_APPS + " TEXT, "
          + KEY_SELECTED_APPS_LIST + " TEXT, " + KEY_IKE_PROPOSAL + " TEXT, " + KEY_ESP_PROPOSAL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  public VpnProfileDataSource(Context context) {
    mDbHelper = new DatabaseHelper(context);
  }

  public VpnProfileDataSource open() {
    mDatabase = mDbHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    mDbHelper.close();
  }

  /**
   * Stores a new profile and gives it the row's id.
   */
  public VpnProfile insertProfile(VpnProfile profile) {
    long id = mDatabase.insert(TABLE_VPNPROFILE, null, toValues(profile));
    if (id == -1) {
      return null;
    }
    profile.mId = id;
    return profile;
  }

  public boolean updateVpnProfile(VpnProfile profile) {
    return mDatabase.update(TABLE_VPNPROFILE, toValues(profile), KEY_ID + " = ?",
        new String[]{String.valueOf(profile.mId)}) > 0;
  }

  /**
   * strongSwan's data source also lists and deletes profiles; this one only inserts, updates and
   * looks up a single profile by row id or UUID.
   */
  public VpnProfile getVpnProfile(long id) {
    return query(KEY_ID + " = ?", String.valueOf(id));
  }

  public VpnProfile getVpnProfile(String uuid) {
    return query(KEY_UUID + " = ?", uuid);
  }

  private VpnProfile query(String selection, String arg) {
    try (Cursor cursor = mDatabase.query(TABLE_VPNPROFILE, null, selection, new String[]{arg}, null, null, null)) {
      if (!cursor.moveToFirst()) {
        return null;
      }
      VpnProfile profile = new VpnProfile();
      profile.mId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
      String uuid = text(cursor, KEY_UUID);
      profile.mUUID = uuid == null ? null : UUID.fromString(uuid);
      profile.mName = text(cursor, KEY_NAME);
      profile.mGateway = text(cursor, KEY_GATEWAY);
      String type = text(cursor, KEY_VPN_TYPE);
      profile.mVpnType = type == null ? null : VpnType.valueOf(type);
      profile.mUsername = text(cursor, KEY_USERNAME);
      profile.mPassword = text(cursor, KEY_PASSWORD);
      profile.mCertificate = text(cursor, KEY_CERTIFICATE);
      profile.mRemoteId = text(cursor, KEY_REMOTE_ID);
      profile.mMTU = integer(cursor, KEY_MTU);
      profile.mPort = integer(cursor, KEY_PORT);
      profile.mNATKeepAlive = integer(cursor, KEY_NAT_KEEPALIVE);
      profile.mFlags = integer(cursor, KEY_FLAGS);
      profile.mIncludedSubnets = text(cursor, KEY_INCLUDED_SUBNETS);
      profile.mExcludedSubnets = text(cursor, KEY_EXCLUDED_SUBNETS);
      profile.mSplitTunneling = integer(cursor, KEY_SPLIT_TUNNELING);
      profile.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.valueOf(text(cursor, KEY_SELECTED_APPS));
      String apps = text(cursor, KEY_SELECTED_APPS_LIST);
      profile.mSelectedApps = apps.isEmpty() ? new TreeSet<>() : new TreeSet<>(Arrays.asList(apps.split(" ")));
      profile.mIkeProposal = text(cursor, KEY_IKE_PROPOSAL);
      profile.mEspProposal = text(cursor, KEY_ESP_PROPOSAL);
      return profile;
    }
  }

  private static String text(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }

  private static Integer integer(Cursor cursor, String column) {
    int index = cursor.getColumnIndexOrThrow(column);
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  private static ContentValues toValues(VpnProfile profile) {
    ContentValues values = new ContentValues();
    values.put(KEY_UUID, profile.mUUID == null ? null : profile.mUUID.toString());
    values.put(KEY_NAME, profile.mName);
    values.put(KEY_GATEWAY, profile.mGateway);
    values.put(KEY_VPN_TYPE, profile.mVpnType == null ? null : profile.mVpnType.name());
    values.put(KEY_USERNAME, profile.mUsername);
    values.put(KEY_PASSWORD, profile.mPassword);
    values.put(KEY_CERTIFICATE, profile.mCertificate);
    values.put(KEY_REMOTE_ID, profile.mRemoteId);
    values.put(KEY_MTU, profile.mMTU);
    values.put(KEY_PORT, profile.mPort);
    values.put(KEY_NAT_KEEPALIVE, profile.mNATKeepAlive);
    values.put(KEY_FLAGS, profile.mFlags);
    values.put(KEY_INCLUDED_SUBNETS, profile.mIncludedSubnets);
    values.put(KEY_EXCLUDED_SUBNETS, profile.mExcludedSubnets);
    values.put(KEY_SPLIT_TUNNELING, profile.mSplitTunneling);
    values.put(KEY_SELECTED_APPS, profile.mSelectedAppsHandling.name());
    values.put(KEY_SELECTED_APPS_LIST, String.join(" ", profile.mSelectedApps));
    values.put(KEY_IKE_PROPOSAL, profile.mIkeProposal);
    values.put(KEY_ESP_PROPOSAL, profile.mEspProposal);
    return values;
  }
}
