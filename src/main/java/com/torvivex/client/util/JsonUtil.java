/*
 * Gson-based helpers turn JSON text into one object of a given class or into a list of generic
 * values. An org.json reader joins the recognised words of a speech-recognition result into one
 * string. Each method catches parse errors itself, prints the stack trace and returns what it has
 * built: null from the Gson helpers, and the partial text from the speech parser.
 */
package com.torvivex.client.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    /**
     * 将json数据转换成实体对象
     * @param jsonData json数据
     * @param entityClass 实体类
     * @return 实体对象
     */
    public static Object parseJson2Object(String jsonData, Class<?> entityClass) {
        Object object = null;
        try {
            Gson gson = new Gson();
            object = gson.fromJson(jsonData, entityClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
    
    /**
     * 将json数据转换成实体对象链表
     * @param jsonData json数据
     * @param entityList 未使用
     * @return 实体对象
     */
    public static LinkedList<Object> parseJson2ObjectList(String jsonData, Object entityList) {
        LinkedList<Object> objectList = null;
        
        try {
            @SuppressWarnings("serial")
            Type type = new TypeToken<LinkedList<Object>>(){}.getType();
            Gson gson = new Gson();
            objectList = gson.fromJson(jsonData, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectList;
    }
    
    /**
     * 解析语音识别的json数据
     * @param iatJson
     * @return 解析后的识别的文本
     */
    public static String parseIatResult(String iatJson) {
        if (TextUtils.isEmpty(iatJson)) {
            return "";
        }
            
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener iatTokener = new JSONTokener(iatJson);
            JSONObject iatJObj = new JSONObject(iatTokener);
            
            JSONArray wsArray = iatJObj.getJSONArray("ws");
            
            // Each ws item contributes only the w of its first cw candidate, e.g.
            // {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello". A missing key stops
            // at that item and returns the text gathered so far.
            for (int index = 0; index < wsArray.length(); index++) {
                JSONObject wsItem = wsArray.getJSONObject(index);
                JSONArray cwArray = wsItem.getJSONArray("cw");
                JSONObject wObj = cwArray.getJSONObject(0);
                ret.append(wObj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return ret.toString();
    }
}
