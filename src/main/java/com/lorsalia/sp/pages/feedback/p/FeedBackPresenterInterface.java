/*
 * Declares the feedback screen's presenter interface, which has no methods.
 */
package com.lorsalia.sp.pages.feedback.p;

public interface FeedBackPresenterInterface {
}
