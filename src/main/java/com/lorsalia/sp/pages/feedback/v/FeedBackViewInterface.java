/*
 * Declares an interface with no members, so implementing classes need no methods.
 */
package com.lorsalia.sp.pages.feedback.v;

public interface FeedBackViewInterface {
}
