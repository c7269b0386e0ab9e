/*
 * Actions the search screen asks for: remote user lookup, local contact and group search, and
 * full-list views.
 */
package com.lorsalia.sp.pages.search.p;

public interface SearchPreInterface {
    void requireUser(String searchContent);
    void requireGroupAndContact(String searchContent,boolean isAll);
    void requireAllContact();
    void requireAllGroup();
}
