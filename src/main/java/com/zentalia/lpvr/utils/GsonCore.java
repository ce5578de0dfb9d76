package com.zentalia.lpvr.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** One Gson for the voice client's stored and sent JSON. */
public class GsonCore {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** For generic models, such as a map or a list of beans. */
    public static <T> T fromModelJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    public static String toJson(Object model) {
        return GSON.toJson(model);
    }
}
