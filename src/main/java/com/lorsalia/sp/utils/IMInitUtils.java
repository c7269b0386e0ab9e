/*
 * An empty utility class with no fields or methods.
 */
package com.lorsalia.sp.utils;

public class IMInitUtils {
}
