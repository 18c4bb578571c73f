package com.sollevel.osplugin.location.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Helper class that acts as a basic facility to store geofences.
 * 
 */
class GeofenceDBHelper
{
	private final DBHelper mDbHelper;
	private static final String TAG = "GeofenceDB";
	// Database constants
	private static final int DB_VERSION = 1;
	private static final String DATABASE_NAME = "geofence.db";
	private static final String TABLE_NAME = "Geofences";
	private static final String ID = "id";
	private static final String NETWORK_INFO = "network_info";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String LAST_RECENTLY_USED = "lru";
	private static final String NUMBER_OF_ENTRIES = "noe";
	/**
	 * Latitude and longitude are declared "long", but SQLite type affinity still stores fractional
	 * doubles as REAL. The id is the primary key, so a second insert with the same id fails.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + ID + " char(100) primary key" + ", " + NETWORK_INFO + " text,"
			+ LATITUDE + " long," + LONGITUDE + " long," + LAST_RECENTLY_USED + " long," + NUMBER_OF_ENTRIES + " int" + ");";

	/**
	 * The constructor for the GeofenceDBHelper class. Initializes and instatiates the local DB helper implementation.
	 * 
	 * @param context
	 * 		The context used to initial the DB.
	 */
	GeofenceDBHelper(Context context)
	{
		mDbHelper = new DBHelper(context);
	}

	/*
	 * Writeable DB methods 
	 */

	/**
	 * Receives a GeofencePoiItem and stores its contents in the geofence database. If the geofence id already exists in the database
	 * the insert fails and -1 is returned.
	 * 
	 * @param geofencePoiItem
	 * 	A detected geofence inserted to the database.
	 */
	synchronized long createGeofence(GeofencePoiItem geofencePoiItem)
	{
		long rowID = -1;
		try
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			List<WiFiPoiItem> wiFiPoiItems = new ArrayList<WiFiPoiItem>();
			// The items are copied into a fresh list so the item's own list is not handed to the
			// serializer.
			wiFiPoiItems.addAll(geofencePoiItem.getWiFiPoiItems()); // Maintains a list instance
			String poiInfo = PoiUtils.poiToJson(wiFiPoiItems);

			ContentValues initialValues = new ContentValues();
			initialValues.put(ID, geofencePoiItem.getId());
			initialValues.put(NETWORK_INFO, poiInfo);
			initialValues.put(LATITUDE, geofencePoiItem.getLatitude());
			initialValues.put(LONGITUDE, geofencePoiItem.getLongitude());
			// The lru column receives the geofence id here rather than a timestamp, while the
			// update paths write System.currentTimeMillis().
			initialValues.put(LAST_RECENTLY_USED, geofencePoiItem.getId());
			initialValues.put(NUMBER_OF_ENTRIES, 1); // This entry has just been added, set the initial NOE value to 1.
			// insertOrThrow throws on a duplicate id or any other constraint failure. The catch
			// below logs it and leaves rowID at -1.
			rowID = db.insertOrThrow(TABLE_NAME, null, initialValues);
		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}

		return rowID;
	}

	/**
	 * Queries the GeofenceTable and aggregates all of the information into a list of GeofencePoiItems.
	 * 
	 * @return List<GeofencePoiItem> 
	 */
	synchronized List<GeofencePoiItem> getAllGeofences()
	{
		List<GeofencePoiItem> geofencePoiItems = new ArrayList<GeofencePoiItem>();
		Cursor c = null;
		String[] columns = { ID, LATITUDE, LONGITUDE };

		try
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			// Only id and position are loaded, so the returned items carry no WiFi entries and
			// zero LRU and NOE values.
			c = db.query(TABLE_NAME, columns, null, null, null, null, null);

			if (c != null)
			{
				while (c.moveToNext())
				{
					String id = c.getString(0);
					double latitude = c.getDouble(1);
					double longitude = c.getDouble(2);

					GeofencePoiItem item = new GeofencePoiItem(id, latitude, longitude);
					geofencePoiItems.add(item);
				}
			}
		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return geofencePoiItems;
	}

	/**
	 * Receives a WiFiPoiItem and removes it from all entries in the geofence database. Removal could result in an entry being removed if
	 * the WiFiPoiItem is the only member present in the JSON object in the particular entry of the database. In this case, the entry is removed from the
	 * database and the id of the GeofenceItem is added to a list of Strings.
	 * 
	 * @param wiFiPoiItem
	 * 	A narrow scope detected Wifi PoI item to be found and removed from the database.
	 * 
	 */
	synchronized List<String> removePoi(WiFiPoiItem wiFiPoiItem)
	{
		List<String> geofencesRemoved = new ArrayList<String>();
		Cursor c = null;
		String[] columns = { ID, NETWORK_INFO };

		try
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			// Every row is scanned, because the WiFi entries are stored as JSON and SQL cannot
			// filter on them.
			c = db.query(TABLE_NAME, columns, null, null, null, null, null);

			if (c != null)
			{
				while (c.moveToNext())
				{
					String id = c.getString(0);
					String poiJSON = c.getString(1);
					HashSet<WiFiPoiItem> poiItems = PoiUtils.jsonToPoi(poiJSON);
					String whereClause = String.format("%s = ?", ID);
					// Matching uses WiFiPoiItem.equals, which compares only SSID hash codes, so
					// security and weight are ignored.
					if (poiItems.contains(wiFiPoiItem))
					{
						poiItems.remove(wiFiPoiItem);
					}
					// A row is rewritten even when it did not contain the item, which also
					// refreshes its LRU timestamp.
					if (poiItems.size() > 0)
					{ // We have other entries in this geofence. Update GeofenceDB entry.
						// Update the DB with the new JSON string. If there is an error, it is
						// attached to a catch all block.
						poiJSON = PoiUtils.poiToJson(new ArrayList<WiFiPoiItem>(poiItems));
						ContentValues initialValues = new ContentValues();
						initialValues.put(NETWORK_INFO, poiJSON);
						initialValues.put(LAST_RECENTLY_USED, System.currentTimeMillis());
						String[] whereArgs = { id };
						db.update(TABLE_NAME, initialValues, whereClause, whereArgs);
					}
					else
					{ // This is the only network in the database entry being removed. Need to remove 
						// whole entry from the database.
						String[] whereArgs = { id };
						// The row is deleted while the cursor over the same table is still open.
						// The cursor result was already materialised by the query, so iteration
						// continues over the original rows.
						db.delete(TABLE_NAME, whereClause, whereArgs);
						geofencesRemoved.add(id);
					}
				}
			}
		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return geofencesRemoved;
	}

	/**
	 * Receives latitude, longitude, and radius information to determine
	 * nearby GeofencePoiItems.
	 * 
	 * 1) Received latitude, longitude, and radius measured in meters.
	 * 2) Determine the points where the radius meets north, east, south and west of that latitude and longitude.
	 * 3) Query the Geofence database for entries with latitude and longitude values between the min/max bounds of that box.
	 * 4) Create list of GeofencePoiItems to be returned.
	 * 
	 * @param latitude
	 * 		Latitude measurement of the center point of a device.
	 * @param longitude
	 * 		Longitude measurement of the center point of a device.
	 * @param radius
	 * 		The search radius in meters.
	 * @return
	 * 		List of GeofencePoiItems inside the bounding box of the defined radius.
	 */
	synchronized List<GeofencePoiItem> getNearbyPois(double latitude, double longitude, int radius)
	{
		List<GeofencePoiItem> geofences = new ArrayList<GeofencePoiItem>();
		Cursor c = null;

		try
		{
			// Step 2)
			// Compute surrounding min, max points for calculations in step 3.
			PointF[] points = PoiUtils.getQueryPoints(latitude, longitude, radius);
			// a[0], a[1], a[2], a[3] correspond to 0,90, 180,270 degrees respectively. 
			String[] points_str = new String[] { String.valueOf(points[0].x), String.valueOf(points[3].y), String.valueOf(points[2].x),
					String.valueOf(points[1].y) };
			String[] columns = { ID, LATITUDE, LONGITUDE };

			// Step 3)
			// Query Database. Result will contain a subset of entries
			// that may be under the actual radius of the provided point.
			String whereString = LATITUDE + " < ? " + "AND " + LONGITUDE + " > ? " + "AND " + LATITUDE + " > ? " + "AND " + LONGITUDE + " < ? ";
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			// Each value is passed as a string argument. SQLite compares it numerically against
			// the REAL column because of column affinity.
			c = db.query(TABLE_NAME, columns, whereString, points_str, null, null, null);

			// Step 4)
			// Collect every entry returned by the bounding box query.
			if (c != null)
			{
				// Results are the full bounding box, with no distance filter, so corners outside
				// the radius are included.
				while (c.moveToNext())
				{
					String id = c.getString(0);
					double lat = c.getDouble(1);
					double lon = c.getDouble(2);
					geofences.add(new GeofencePoiItem(id, lat, lon));
				}
			}
		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return geofences;
	}

	/**
	 * Receives a list of GeofencePoiItem ids and converts their corresponding JSON strings
	 * to a List of WiFiPoiItems.
	 * 
	 * @param geofenceIds
	 * 		A String array of Ids that identify the Geofences of interest.
	 * @return
	 * 		A list of WiFiPoiItems that are deserialized from the JSON string associated to
	 * 		a particular geofence.
	 */
	synchronized List<WiFiPoiItem> getWifiPois(String[] geofenceIds)
	{
		List<WiFiPoiItem> wiFiPoiItems = new ArrayList<WiFiPoiItem>();
		Cursor c = null;
		HashSet<WiFiPoiItem> poiItems = new HashSet<WiFiPoiItem>();
		String[] columns = { NETWORK_INFO };

		try
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			if (geofenceIds != null)
			{
				for (String id : geofenceIds)
				{
					String whereClause = String.format("%s = ?", ID);
					String[] whereArgs = { id };

					// Each loop iteration closes the previous cursor before reassigning c. The
					// last cursor is closed in finally.
					if (c != null)
					{
						c.close();
					}
					c = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);

					if (c != null && c.moveToFirst())
					{
						String poiJSON = c.getString(0);
						HashSet<WiFiPoiItem> tempPoiItems = PoiUtils.jsonToPoi(poiJSON);
						// The HashSet merges items with the same SSID across geofences, and the
						// first one seen wins. Weights are not summed.
						poiItems.addAll(tempPoiItems);
					}
				}
			}

		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		wiFiPoiItems.addAll(poiItems);
		return wiFiPoiItems;
	}

	/**
	 * Receives a WiFiPoiItem and a String array of geofenceIds and attempts to map 
	 * the WiFiPoiItem to the first of those geofences found in the database.
	 * 
	 * GeofenceIds can be null, in which case nothing is inserted.
	 * 
	 * @param wifiPoiItem
	 * 		The WiFiPoiItem to be inserted in the geofence database.
	 * @param geofenceIds
	 * 		The ids used to identify the geofences into which this item will be inserted.
	 * @return
	 * 		Returns the number of rows updated for the geofence that the item was inserted into, -1 otherwise.
	 * 		Only one insert is performed.
	 */
	synchronized long insertPoiItem(WiFiPoiItem wifiPoiItem, String[] geofenceIds)
	{
		long id = -1;
		Cursor c = null;
		String[] columns = { NETWORK_INFO };
		String poiJSON;

		try
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			if (geofenceIds != null)
			{
				// Retrieve PoIs for each of the given geofences.
				// Check if the current PoI is in the db. If it is, increment its weight. If it's not, add it to the db.
				for (String geoId : geofenceIds)
				{
					String whereClause = String.format("%s = ?", ID);
					String[] whereArgs = new String[] { geoId };

					// The previous cursor is closed before c is reassigned. The last cursor is
					// closed in finally.
					if (c != null)
					{
						c.close();
					}
					c = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);

					if (c != null && c.moveToFirst())
					{
						poiJSON = c.getString(0);
						HashSet<WiFiPoiItem> poiItems = PoiUtils.jsonToPoi(poiJSON);

						// At this point we will want to modify the existing wifiPoiItem entry with the given wifiPoiItem
						// if it already exists.
						if (poiItems.contains(wifiPoiItem))
						{ // TODO: Extract to add function. 
							for (WiFiPoiItem item : poiItems)
							{
								if (item.equals(wifiPoiItem))
								{
									item.incrementWeight(wifiPoiItem.getWeight());
								}
							}
						}
						else
						{ // There is no entry for the item in this geofence.  
							poiItems.add(wifiPoiItem);
						}

						poiJSON = PoiUtils.poiToJson(new ArrayList<WiFiPoiItem>(poiItems));

						// Insert poiJSON into database with update.
						ContentValues initialValues = new ContentValues();
						initialValues.put(NETWORK_INFO, poiJSON);
						initialValues.put(LAST_RECENTLY_USED, System.currentTimeMillis()); // Most recently added. Update LRU.
						String[] whereArgs2 = { geoId };
						// update returns the number of rows changed, which is 1 for a matching
						// primary key, not a row id.
						id = db.update(TABLE_NAME, initialValues, whereClause, whereArgs2);
						// Only the first matching geofence is updated.
						break;
					}
				}
			}

		}
		catch (Exception e)
		{
			com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return id;
	}

	// Private helper class that contains internal database.
	private static class DBHelper extends SQLiteOpenHelper
	{
		DBHelper(Context context)
		{
			// A null factory means the default cursor factory is used. Changing DB_VERSION
			// triggers onUpgrade, which does nothing, so the schema would stay as it is.
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try
			{
				// If creation fails, the exception is swallowed and later queries fail with a
				// missing-table error.
				db.execSQL(CREATE_TABLE);
			}
			catch (Exception e)
			{
				com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

	}
}
