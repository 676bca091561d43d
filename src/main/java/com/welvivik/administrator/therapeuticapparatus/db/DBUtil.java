/*
 * SQLite helper for one local users table, reached through a lazily created singleton bound to the
 * application context. onCreate builds the table on first open; insertUser and updateUserInfo turn
 * a User into ContentValues with toValues, while queryUser and queryUserById read rows back
 * through query, which copies each row into a new User. query reads the cursor by index in COLUMNS
 * order, so COLUMNS, the create statement, toValues and the index reads must stay in step when a
 * column is added.
 */
package com.welvivik.administrator.therapeuticapparatus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvivik.administrator.therapeuticapparatus.model.User;

import java.util.ArrayList;

/**
 * 本地用户数据库 (头像图片不保存, 只保存其地址)
 */
public class DBUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "therapeuticapparatus.db";
    private static final String TABLE_USER = "users";
    /**
     * Projection for query; position i here is the cursor index read there, so 0 is userId, 4 is
     * age, 5 is weight and 14 is isLogin.
     */
    private static final String[] COLUMNS = {"userId", "tel", "pw", "sex", "age", "weight", "name", "nickName",
            "country", "province", "city", "registerTime", "picPath", "status", "isLogin", "isLoginPassOld"};

    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static DBUtil ourInstance = null;

    public static DBUtil getInstance(Context context) {
        if (ourInstance == null) {
            // Uses the application context so the helper does not keep the calling activity alive.
            ourInstance = new DBUtil(context.getApplicationContext());
        }
        return ourInstance;
    }

    private DBUtil(Context context) {
        // Schema version 1; SQLiteOpenHelper calls onCreate when the file does not exist yet and
        // onUpgrade only when this number is raised above the stored one.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key local to this table; userId is a plain text column with no
        // unique constraint, so inserting the same userId twice keeps both rows and queryUserById
        // then returns both.
        db.execSQL("create table " + TABLE_USER + " (_id integer primary key autoincrement, userId text, tel text,"
                + " pw text, sex text, age integer, weight real, name text, nickName text, country text,"
                + " province text, city text, registerTime text, picPath text, status integer, isLogin integer,"
                + " isLoginPassOld text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 所有用户
     */
    public ArrayList<User> queryUser() {
        // Null selection and arguments read every row.
        return query(null, null);
    }

    /**
     * 与 user 的 userId 相同的用户
     */
    public ArrayList<User> queryUserById(User user) {
        // Matches on userId through a bound argument; the list is empty when no row has that id.
        return query("userId = ?", new String[]{user.getUserId()});
    }

    public void insertUser(User user) {
        // Adds a new row on each call without looking for an existing row with the same userId.
        getWritableDatabase().insert(TABLE_USER, null, toValues(user));
    }

    /**
     * 按 userId 更新用户
     */
    public void updateUserInfo(User user) {
        // Overwrites every mapped column of the rows whose userId matches, pw and isLogin
        // included; when no row matches nothing is written and no row is added.
        getWritableDatabase().update(TABLE_USER, toValues(user), "userId = ?", new String[]{user.getUserId()});
    }

    private ArrayList<User> query(String selection, String[] args) {
        ArrayList<User> users = new ArrayList<>();
        // Ordering by _id returns rows in insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE_USER, COLUMNS, selection, args, null, null, "_id");
        // One new User per row; an empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            User user = new User();
            user.setUserId(cursor.getString(0));
            user.setTel(cursor.getString(1));
            user.setPw(cursor.getString(2));
            user.setSex(cursor.getString(3));
            user.setAge(cursor.getInt(4));
            user.setWeight(cursor.getFloat(5));
            user.setName(cursor.getString(6));
            user.setNickName(cursor.getString(7));
            user.setCountry(cursor.getString(8));
            user.setProvince(cursor.getString(9));
            user.setCity(cursor.getString(10));
            user.setRegisterTime(cursor.getString(11));
            user.setPicPath(cursor.getString(12));
            user.setStatus(cursor.getInt(13));
            user.setIsLogin(cursor.getInt(14));
            user.setIsLoginPassOld(cursor.getString(15));
            users.add(user);
        }
        // Closes the cursor once every row has been copied, before the list is returned.
        cursor.close();
        return users;
    }

    private ContentValues toValues(User user) {
        // Puts the same sixteen columns that COLUMNS lists; _id is left out so SQLite assigns it
        // on insert and leaves it unchanged on update.
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("tel", user.getTel());
        values.put("pw", user.getPw());
        values.put("sex", user.getSex());
        values.put("age", user.getAge());
        values.put("weight", user.getWeight());
        values.put("name", user.getName());
        values.put("nickName", user.getNickName());
        values.put("country", user.getCountry());
        values.put("province", user.getProvince());
        values.put("city", user.getCity());
        values.put("registerTime", user.getRegisterTime());
        values.put("picPath", user.getPicPath());
        values.put("status", user.getStatus());
        values.put("isLogin", user.getIsLogin());
        values.put("isLoginPassOld", user.getIsLoginPassOld());
        return values;
    }
}
