/*
 * Sorts keys in natural String order, which gives buildSign its sorted parameter order; non-String
 * keys throw ClassCastException.
 */
package com.torsatro.qcfx.sdk.request;

import java.util.Comparator;

public class KeyOrderComparator implements Comparator{

       @Override
       public int compare(Object lhs, Object rhs) {
           return ((String)lhs).compareTo((String) rhs);
       }

       public KeyOrderComparator(SignInterceptor interceptor) {}
   }
