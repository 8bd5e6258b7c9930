/*
 * Orders cities by groupName alone. Equal groups give 0, "@" sorts before everything, "#" after
 * everything, and others follow String.compareTo.
 */
package com.didi.common.ui.citypicker;

import com.didi.common.model.CityIndex;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityIndex> {

    @Override
    public int compare(CityIndex lhs, CityIndex rhs) {
        if (lhs.groupName.equals(rhs.groupName)) {
            return 0;
        } else if (lhs.groupName.equals("@") || rhs.groupName.equals("#")) {
            return -1;
        } else if (lhs.groupName.equals("#") || rhs.groupName.equals("@")) {
            return 1;
        } else {
            return lhs.groupName.compareTo(rhs.groupName);
        }
    }

}
