/*
 * Declares the feedback screen's model interface, which has no methods.
 */
package com.lorsalia.sp.pages.feedback.m;

public interface FeedBackModelInterface {
}
