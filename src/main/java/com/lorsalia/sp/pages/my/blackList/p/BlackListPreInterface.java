/*
 * Presenter entry point that the block list screen calls to load or reload the list.
 */
package com.lorsalia.sp.pages.my.blackList.p;

public interface BlackListPreInterface {
    void requireBlackList();
}
