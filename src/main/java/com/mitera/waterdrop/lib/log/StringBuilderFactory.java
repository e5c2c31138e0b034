/*
 * Supplies new StringBuilders to Logger's pool and empties each one as it is returned, so a
 * borrowed builder starts with no text.
 */
package com.mitera.waterdrop.lib.log;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * 对象池工厂
 */
public class StringBuilderFactory extends BasePoolableObjectFactory<StringBuilder> {

    @Override
    public StringBuilder makeObject() throws Exception {
        return new StringBuilder();
    }

    @Override
    public void passivateObject(StringBuilder obj) throws Exception {
        obj.setLength(0);
    }
}
