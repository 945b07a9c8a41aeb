package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of a server answer ({"code":0,"body":{"list":[...]}}, or a body that is the
 * list itself) into objects of a class, by field name.
 */
public class JsonListParser {

    public static <T> List<T> parseList(String answer, Class<T> clazz) {
        Object body = JSON.parseObject(answer).get("body");
        JSONArray array = body instanceof JSONArray ? (JSONArray) body
                : body instanceof JSONObject ? ((JSONObject) body).getJSONArray("list") : null;
        return array == null ? new ArrayList<>() : array.toJavaList(clazz);
    }
}
