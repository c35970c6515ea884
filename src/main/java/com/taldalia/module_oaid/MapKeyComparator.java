package com.taldalia.module_oaid;

import java.util.Comparator;

/**
 * Key order of signed parameters.
 */
public class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
