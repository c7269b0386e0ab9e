/*
 * Declares the feedback screen's presenter class, which has no fields or methods.
 */
package com.lorsalia.sp.pages.feedback.p;

public class FeedBackPresenter {


}
