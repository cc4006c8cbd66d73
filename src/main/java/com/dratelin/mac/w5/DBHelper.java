/*
 * Keeps a local SQLite store for a weather app. It holds a weather table of cached readings, each
 * tagged with an integer slot key1, and a searched table of city names that is seeded with a fixed
 * list when the database is first made. SQLiteOpenHelper runs onCreate on first open and runs
 * onUpgrade when the stored version is below the one given to the constructor. Callers write
 * readings with weatherUpdate on a database they opened, read them back by slot through getWeather
 * and getCity, and empty the table with delete.
 */
package com.dratelin.mac.w5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteOutOfMemoryException;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static Context context;
    private static final String DATABASE_NAME = "dataqQ.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops both tables, so cached
     * weather and any added cities are lost.
     */
    private static final int Database_VERSION = 4;
    String[] data = new String[15];

    /**
     * A null cursor factory gives default cursors; the file is only opened or created on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, Database_VERSION);
    }

    public static void setContext(Context context) {
        DBHelper.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        try{
            // Column order matters because getWeather and getCity read by position: id is 0, key1
            // 1, city 2, description 3, tempmax 4, tempmin 5, humidity 6, pressure 7, date 8 and
            // error 9.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE weather(id INTEGER PRIMARY KEY, key1 INTEGER, city TEXT, description TEXT, tempmax TEXT, tempmin TEXT, humidity TEXT, pressure TEXT , date TEXT, error TEXT )"
            );
        }catch (SQLException e){
            // If the table cannot be created, the process ends with status 1 rather than
            // continuing without a schema.
            System.exit(1);
        }
        try{
            // The schema has no uniqueness constraint on city, so duplicates are kept out only by
            // the lookup in insertSearched.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE searched(city TEXT )"
            );
        }catch (SQLException e){
            System.exit(1);
        }
        // Seeding runs inside onCreate, so it happens once per fresh database and again after
        // every onUpgrade.
        initialCities(sqLiteDatabase);
    }

    public void initialCities(SQLiteDatabase sqLiteDatabase){
        try{
            List<String> city2load = new ArrayList<String>();
            city2load.add("London, GB");
            city2load.add("Berlin, DE");
            city2load.add("Oslo, NO");
            city2load.add("Istanbul, TR");
            city2load.add("Ankara, TR");
            city2load.add("Tokyo, JP");
            city2load.add("Glasgow, GB");
            city2load.add("Paris, FR");
            city2load.add("Moscow, RU");
            city2load.add("Kiev, UA");
            city2load.add("Prague, CZ");
            city2load.add("Rome, IT");
            city2load.add("Vienna, AT");
            city2load.add("Madrid, ES");
            city2load.add("Budapest, HU");
            city2load.add("Athens, GR");
            city2load.add("Dublin, IE");
            city2load.add("Munich, DE");
            city2load.add("Hamburg, DE");
            city2load.add("Helsinki, FI");
            city2load.add("Warsaw, PL");
            city2load.add("Edinburgh, GB");
            city2load.add("Krakow, PL");
            city2load.add("Porto, PT");
            city2load.add("Sofia, BG");
            city2load.add("Saint Petersburg, RU");
            city2load.add("Lyon, FR");
            city2load.add("Frankfurt, DE");
            city2load.add("New York, US");
            city2load.add("San Francisco, US");
            city2load.add("Los Angeles, US");
            city2load.add("Denver, US");
            city2load.add("Vancouver, CA");
            city2load.add("Miami, US");
            city2load.add("Atlanta, US");
            city2load.add("Dallas, US");
            city2load.add("Nashville, US");
            city2load.add("Newcastle, GB");
            city2load.add("Southampton, GB");
            city2load.add("Cape Town, ZA");
            city2load.add("Bournemouth, GB");
            city2load.add("Sao Paulo, BR");
            city2load.add("Rio de Janeiro, BR");
            city2load.add("Lima, PE");
            city2load.add("Buenos Aires, AR");
            city2load.add("Shanghai, CN");
            city2load.add("Beijing, CN");
            city2load.add("Guangzhou, CN");
            city2load.add("Abu Dhabi, AE");
            city2load.add("Taipei, TW");
            city2load.add("Busan, KR");
            city2load.add("Hamamatsu, JP");
            city2load.add("Baotou, CN");
            city2load.add("Makati, PH");
            city2load.add("Tianjin, CN");
            city2load.add("Dubai, AE");
            city2load.add("Osaka, JP");
            city2load.add("Hong Kong, HK");
            city2load.add("Singapore, SG");
            city2load.add("Seoul, KR");
            city2load.add("Poznan, PL");
            city2load.add("Bursa, TR");
            city2load.add("Izmir, TR");
            city2load.add("Delhi , IN");
            city2load.add("Mumbai, IN");
            city2load.add("Mexico City, MX");
            city2load.add("Cairo, EG");
            city2load.add("Newark, US");
            city2load.add("New Jersey, US");
            city2load.add("Dhaka, BD");
            city2load.add("Karachi, PK");
            city2load.add("Chongqing, CN");
            city2load.add("Lagos, NG");
            city2load.add("Manila, PH");
            city2load.add("Kinshasa, CD");
            city2load.add("Jakarta, ID");
            city2load.add("Bangalore, IN");
            city2load.add("Gdansk, PL");
            city2load.add("Katowice, PL");
            city2load.add("Lodz, PL");
            city2load.add("Lublin, PL");
            city2load.add("Torun, PL");
            city2load.add("Trondheim, NO");
            city2load.add("Bergen, NO");
            city2load.add("Tromso, NO");
            city2load.add("Stavanger, NO");
            city2load.add("Alesund, NO");
            city2load.add("Kristiansand, NO");
            city2load.add("Lillehammer, NO");
            city2load.add("Drammen, NO");
            city2load.add("Asker, NO");
            city2load.add("Haugesund, NO");
            city2load.add("Arendal, NO");
            city2load.add("Fredrikstad, NO");
            city2load.add("Sandnes, NO");
            city2load.add("Andalsnes, NO");
            city2load.add("Molde, NO");
            city2load.add("Grimstad, NO");
            city2load.add("Kongsberg, NO");
            city2load.add("Flekkefjord, NO");
            city2load.add("Tonsberg, NO");
            city2load.add("Skien, NO");

            // One ContentValues is reused: each put replaces the "city" value, so every insert
            // carries only the current name.
            ContentValues contentValue = new ContentValues();
            for(int i=0;i<city2load.size();i++) {
                contentValue.put("city", city2load.get(i));
                // insert reports a failed row by returning -1 rather than throwing, so one failure
                // does not stop the loop; the listed exception types end seeding early but keep
                // rows already written.
                sqLiteDatabase.insert("searched", null, contentValue);
            }
        }catch (SQLiteDatabaseCorruptException e){
        }catch (SQLiteOutOfMemoryException e){
        }catch (SQLiteAccessPermException e){
        }
    }

    /**
     * Both overrides only delegate, and the first call opens the file, possibly running onCreate
     * or onUpgrade.
     */
    @Override
            public SQLiteDatabase getWritableDatabase() {
                return super.getWritableDatabase();
            }

    @Override
            public SQLiteDatabase getReadableDatabase() {
                return super.getReadableDatabase();
            }

    /**
     * Adds a city only if no row has exactly the same text. The default comparison is
     * case-sensitive, so "London, GB" and "london, gb" would both be stored.
     */
    public void insertSearched (String city){
        SQLiteDatabase db = this.getWritableDatabase();
        // The name goes in as a bound argument, so quotes or commas in it need no escaping.
        Cursor c = db.rawQuery("select * from searched where city=?", new String[]{""+city});
        try{
            c.moveToFirst();
            if(c.getCount() == 0){
                ContentValues contentValues = new ContentValues();
                contentValues.put("city", city);
                db.insertWithOnConflict("searched", null, contentValues, SQLiteDatabase.CONFLICT_ABORT);
            }
        }catch(CursorIndexOutOfBoundsException e){
            c.close();
        }finally {
            // The finally block closes the cursor on every path, including the early exit from the
            // catch.
            if(c != null)
                c.close();
        }
    }

    /**
     * Returns every stored city in the order SQLite yields them, since the query has no ORDER BY.
     * It returns an empty list for an empty table, and null when no cursor comes back or a cursor
     * index error occurs. The capacity of 350 only pre-sizes the list.
     */
    public List<String> getSearched () {

        SQLiteDatabase db = this.getReadableDatabase() ;
        List<String> result = new ArrayList<>(350);
        Cursor cs = db.rawQuery("select * from searched", null);
        if(cs == null){
            if(cs != null)
                cs.close();
            return null;
        }
        try{
            if(cs!=null) {
                if(cs.moveToFirst()) {
                    do {
                        // Column 0 is city, the table's only column.
                        result.add(cs.getString(0));
                    } while (cs.moveToNext());
                }
            }
            cs.close();
        }catch(CursorIndexOutOfBoundsException e){
            cs.close();
            return null;
        }finally {
            if(cs != null)
                cs.close();
        }
        return result;
    }

    /**
     * Reads the city of the row in slot 0 from column 2. If several rows share key1 = 0, the first
     * one returned wins. If none exists, for example right after delete, the result falls back to
     * "London, GB", and the catch block falls back the same way.
     */
    public String getCity(SQLiteDatabase db) {

        String city = null;
        Cursor cs = db.rawQuery("select * from weather WHERE key1 = 0", null);
        try{
            if(cs != null)
                cs.moveToFirst();
            if(cs != null && cs.getCount() > 0)
                city=cs.getString(2);
            else
                city = "London, GB";
            cs.close();
        }catch(CursorIndexOutOfBoundsException e){
            cs.close();
            city = "London, GB";
            return city;
        }finally {
            if(cs != null)
                cs.close();
        }

        return city;
    }

    /**
     * The old and new version numbers are ignored: every upgrade drops both tables and rebuilds
     * them through onCreate. The four listed exception types are swallowed, which can leave the
     * tables missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        try{
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS weather");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS searched");
            onCreate(sqLiteDatabase);
        }catch (SQLiteAbortException e){

        }catch (SQLiteDatabaseCorruptException e){

        }catch (SQLiteOutOfMemoryException e){

        }catch (SQLiteAccessPermException e){

        }
    }

    /**
     * Always inserts a new row and never changes an existing one, so calling it twice for slot 3
     * leaves two rows with key1 = 3 until delete runs. It returns false only when one of the four
     * caught exception types is thrown; the caller supplies and owns the open database.
     */
    public boolean weatherUpdate (Integer key1, String city, String description, String tempmax, String tempmin, String humidity, String pressure, String date, String error,SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("key1", key1);
            contentValues.put("city", city);
            contentValues.put("description", description);
            contentValues.put("tempmax", tempmax);
            contentValues.put("tempmin", tempmin);
            contentValues.put("humidity", humidity);
            contentValues.put("pressure", pressure);
            contentValues.put("date", date);
            contentValues.put("error", error);
            db.insert("weather", null, contentValues);
            return true;
        }catch (SQLiteAbortException e){
            return false;
        }catch (SQLiteDatabaseCorruptException e){
            return false;
        }catch (SQLiteOutOfMemoryException e){
            return false;
        }catch (SQLiteAccessPermException e){
            return false;
        }
    }

    /**
     * A null where-clause removes every row of weather and leaves searched untouched.
     */
    public boolean delete () {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("weather", null, null);
        }catch(SQLException e){
            return false;
        }
        return true;
    }

    /**
     * Returns null when no row has this key1; otherwise returns a new 15-slot array with slots 0
     * to 8 filled and the rest null. Slot 0 is city, 1 description, 2 tempmax, 3 tempmin, 4
     * humidity, 5 pressure, 6 date, and slots 7 and 8 both take the error column. With several
     * matching rows, the loop overwrites the array, so the last row read wins.
     */
    public String[] getWeather (SQLiteDatabase db, int key1) {

        String[] data = new String[15];
        Cursor cs=null;
        // key1 is an int, so concatenating it yields only digits and an optional minus sign in the
        // SQL.
        cs = db.rawQuery( "select * from weather WHERE key1 = "+key1, null );
        if(cs != null) {
            try {
                if (cs.getCount() > 0) {
                    if (cs != null) {
                        if (cs.moveToFirst()) {
                            do {
                                data[0] = cs.getString(2);
                                data[1] = cs.getString(3);
                                data[2] = cs.getString(4);
                                data[3] = cs.getString(5);
                                data[4] = cs.getString(6);
                                data[5] = cs.getString(7);
                                data[6] = cs.getString(8);
                                data[7] = cs.getString(9);
                                data[8] = cs.getString(9);
                            } while (cs.moveToNext());
                        }
                    }
                    cs.close();
                } else {
                    return null;
                }
                if (cs != null) {
                    cs.close();
                }
            } catch (CursorIndexOutOfBoundsException e) {
                cs.close();
                // An out-of-range cursor read ends the process with status 4.
                System.exit(4);
            } finally {
                if (cs != null) {
                    cs.close();
                }
            }
        }else{
            if(cs != null) {
                cs.close();
            }
            return null;
        }
        return data;
    }

}
