/*
 * Declares the feedback screen's model class, which has no fields or methods.
 */
package com.lorsalia.sp.pages.feedback.m;

public class FeedBackModel {


}
