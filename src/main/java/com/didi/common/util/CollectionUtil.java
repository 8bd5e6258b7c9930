/*
 * Emptiness checks for collections, maps, arrays and Bundles in which null counts as empty. Also a
 * membership test that treats a null collection as holding nothing.
 */
package com.didi.common.util;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判空
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Bundle bundle) {
        return bundle == null || bundle.isEmpty();
    }

    /**
     * A null collection gives false; otherwise the result is whatever the collection's contains
     * returns for the item, null included.
     */
    public static boolean inCollection(Object item, Collection<?> collection) {
        return collection != null && collection.contains(item);
    }
}
