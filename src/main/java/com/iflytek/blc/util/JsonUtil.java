/*
 * Turns JSON text into plain collections: getList4Json parses an array and passes each element to
 * getMap4Json, which copies one object's keys into a map with every value held as a string.
 */
package com.iflytek.blc.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json串解析
 */
public class JsonUtil {

    private final static String TAG = "JsonUtil";

    /**
     * 解析jsonArray 装换成列表
     * 
     * @return list of map
     */
    public static List getList4Json(String jsonString) {

        // Null or empty input gives null rather than an empty list.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        List list = new ArrayList();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Map mp = getMap4Json(jsonObj);

                // Empty objects are skipped, so the list can be shorter than the array.
                if (mp == null || mp.isEmpty()) {
                    continue;
                }

                list.add(mp);
            }
        } catch (JSONException e) {
            // Any parse error stops the loop and the list built so far is returned; a non-object
            // at index 2 leaves only elements 0 and 1.
            Logger.d(TAG, "getList4Json error", e);
        }

        return list;
    }

    /**
     * 解析单个jsonobject 装换成map
     */
    public static Map getMap4Json(JSONObject jsonObject) {
        if ((jsonObject == null) || (jsonObject.length() == 0)) {
            return null;
        }

        Map map = new HashMap();
        try {
            for (Iterator it = jsonObject.keys(); it.hasNext();) {
                String key = (String) it.next();

                // getString coerces numbers and booleans to text, so callers never get typed
                // values.
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // On failure the keys copied so far are still returned.
            e.printStackTrace();
        }
        return map;
    }

}
