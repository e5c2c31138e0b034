/*
 * Serializable holder for one map of long keys to long values; the setter stores and the getter
 * returns the same map reference.
 */
package com.mitera.waterdrop.module.utilsBean;

import java.io.Serializable;
import java.util.Map;

public class HashMapBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, Long> map;

    public Map<Long, Long> getMap() {
        return map;
    }

    public void setMap(Map<Long, Long> map) {
        this.map = map;
    }
}
