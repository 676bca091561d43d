/*
 * Reads and writes app settings in one private SharedPreferences file through a lazily created
 * shared instance: a first-run flag, six string entries selected by ShareType and four long
 * entries selected by ResidueType. Each setter opens an editor, writes one key and calls commit,
 * which writes synchronously before it returns. Every enum constant maps to a fixed key in if-else
 * chains, and each getter and setter pair uses the same key for the same constant.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private final static String SP_NAME = "therapeuticapparatus_config";

    private static SPUtil ourInstance = null;

    private final static String IS_FIRST = "isFirst";

    private SharedPreferences mPreferences;

    /**
     * The preferences handle is opened from the first caller's Context; later context arguments
     * are not used.
     */
    public static SPUtil getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new SPUtil(context);
        }

        return ourInstance;
    }

    private SPUtil(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
    }

    public boolean getIsFirst(){
        // The default is true when the flag was never stored, so a fresh install reads as first
        // run until setNotFirst is called.
        boolean isFirst = mPreferences.getBoolean(IS_FIRST, true);
        return isFirst;
    }

    public void setNotFirst(){
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(IS_FIRST, false);
        edit.commit();
    }

    /**
     * 测试方法
     * @param key
     * @return
     */
    public String getInfo(String key) {
        // Returns "test" when the key is absent.
        String info = mPreferences.getString(key, "test");
        return info;
    }

        /**
     * 测试方法
     * @param key
     */
    public void setInfo(String key) {
        SharedPreferences.Editor edit = mPreferences.edit();
        // The key is stored as its own value, so after setInfo("a"), getInfo("a") returns "a".
        edit.putString(key, key);
        edit.commit();
    }

    public String getShareInfo(ShareType type){
        // The result stays null for a null type or an entry that was never stored, so callers must
        // handle null.
        String path = null;
        if(type == ShareType.MODE){
            path =  mPreferences.getString("mode",null);
        }else if(type == ShareType.MODE_TIME){
            path =  mPreferences.getString("mode_time",null);
        }else if(type == ShareType.STRENGTH){
            path =  mPreferences.getString("strength",null);
        }else if(type == ShareType.STRENGTH_TIME){
            path =  mPreferences.getString("strength_time",null);
        }else if(type == ShareType.COUNT){
            path =  mPreferences.getString("count",null);
        }else if(type == ShareType.COUNT_TIME){
            path =  mPreferences.getString("count_time",null);
        }
        return path;
    }
    public void setShareInfo(ShareType type,String path){
        SharedPreferences.Editor edit = mPreferences.edit();
        // A null type matches no branch, so commit writes nothing new; a null path passed to
        // putString removes that entry.
        if(type == ShareType.MODE){
            edit.putString("mode",path);
        }else if(type == ShareType.MODE_TIME){
            edit.putString("mode_time",path);
        }else if(type == ShareType.STRENGTH){
            edit.putString("strength",path);
        }else if(type == ShareType.STRENGTH_TIME){
            edit.putString("strength_time",path);
        }else if(type == ShareType.COUNT){
            edit.putString("count",path);
        }else if(type == ShareType.COUNT_TIME){
            edit.putString("count_time",path);
        }
        edit.commit();
    }

    //获取剩余的时间
    public long getResidueTime(ResidueType type){
        // Returns 0 when the entry was never stored or the type is null.
        long time = 0;
        if(type == ResidueType.LOGIN){
            time =  mPreferences.getLong("login_residue",0);
        }else if(type == ResidueType.CHANGE_PHONE){
            time =  mPreferences.getLong("change_phone_residue",0);
        }else if(type == ResidueType.CHANGE_PHONE_RECORD_TIME){
            time =  mPreferences.getLong("change_phone_residue_record_time",0);
        }else if(type == ResidueType.LOGIN_RECORD_TIME){
            time = mPreferences.getLong("login_residue_record_time",0);
        }
        return time;
    }


    /**
     * Each constant writes the same key that getResidueTime reads, for example
     * CHANGE_PHONE_RECORD_TIME maps to "change_phone_residue_record_time".
     */
    public void setResidueTime(ResidueType type,long time){
        SharedPreferences.Editor edit = mPreferences.edit();
        if(type == ResidueType.LOGIN){
            edit.putLong("login_residue",time);
        }else if(type == ResidueType.CHANGE_PHONE){
            edit.putLong("change_phone_residue",time);
        }else if(type == ResidueType.CHANGE_PHONE_RECORD_TIME){
            edit.putLong("change_phone_residue_record_time",time);
        }else if(type == ResidueType.LOGIN_RECORD_TIME){
            edit.putLong("login_residue_record_time",time);
        }
        edit.commit();
    }
}
