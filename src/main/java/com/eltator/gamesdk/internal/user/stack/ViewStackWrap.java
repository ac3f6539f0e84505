/*
 * Name-based lookup over a ViewStack: findIndex scans positions 0 through len() for an element
 * whose name equals the given one, and find returns that element or null.
 */
package com.eltator.gamesdk.internal.user.stack;

public class ViewStackWrap {


    public static <T> ViewStack.Element<T> find(ViewStack viewStack,String stackName){
        int index = findIndex(viewStack,stackName);
        if (index != -1){
            return viewStack.get(index);
        }
        return null;
    }

    public static <T> boolean resetIndex(ViewStack viewStack, int index){
        return false;
    }

    public static <T> int findIndex(ViewStack viewStack,String stackName){
        int len = viewStack.len();
        // Scanning from 0 returns the lowest match, e.g. names A, B, A give 0 for A; elements with
        // null names are skipped.
        for (int i=0; i<=len; i++){
            ViewStack.Element<T> vs = viewStack.get(i);
            if (vs.getName() == null){
                continue;
            }
            if (vs.getName().equals(stackName)) {
                return i;
            }
        }
        return -1;
    }

}
