package com.mitera.waterdrop.utils;

import com.google.gson.Gson;

/**
 * Holds one Gson created at class load and hands the same instance to every caller.
 */
public class GsonMapper {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
