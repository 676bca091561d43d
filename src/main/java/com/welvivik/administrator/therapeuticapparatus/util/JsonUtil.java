/*
 * Serialises a string-to-string HashMap into flat JSON object text through a lazily created shared
 * instance.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static JsonUtil ourInstance = null;

    public static JsonUtil getInstance() {
        if(ourInstance == null){
            ourInstance = new JsonUtil();
        }
        return ourInstance;
    }

    private JsonUtil() {
    }

    public String getStringJson(HashMap<String,String> hashMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = hashMap.keySet();
        Iterator<String> iterator = keys.iterator();
        // The pass count comes from the key set size and the iterator advances once per pass, so
        // each key is visited once; an empty map gives "{}".
        for(int i = 0;i<keys.size();i++){
            String key = iterator.next();
            jsonObject.put(key, hashMap.get(key));
        }
        return jsonObject.toString();
    }
}
