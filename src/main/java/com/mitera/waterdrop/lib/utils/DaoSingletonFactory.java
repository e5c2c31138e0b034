/*
 * Keeps one instance per class name, built by reflection through a public constructor that takes a
 * Context.
 */
package com.mitera.waterdrop.lib.utils;

import android.content.Context;

import com.mitera.waterdrop.lib.log.Logger;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DaoSingletonFactory 创建单例的工厂
 */
public class DaoSingletonFactory {
    private static ConcurrentHashMap<String, Object> objects
            = new ConcurrentHashMap<>();


    /**
     * The context is used only the first time a class is requested; later calls return the cached
     * object. If the class has no public (Context) constructor or construction throws, the error
     * is logged and null is returned.
     */
    public static <T> T getInstance(Class<? extends T> classes, Context context) {
        T o = null;
        try {
            if (objects.get(classes.getName()) == null) {
                Class<?> onwClass = Class.forName(classes.getName());
                Constructor<?> constructor = onwClass.getConstructor(new Class[]{Context.class});
                objects.put(classes.getName(), constructor.newInstance( context));
                o = (T) objects.get(classes.getName());
            } else {
                o = (T) objects.get(classes.getName());
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return o;
    }


}
