/*
 * Declares the main screen's two requests: base list data and version information.
 */
package com.lorsalia.sp.pages.main.p;

public interface MainPreInterface {

    void fetchBaseInfo();

    void fetchVersionInfo();
}
