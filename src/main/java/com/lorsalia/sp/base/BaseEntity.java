package com.lorsalia.sp.base;

/**
 * 实体类的父类，T 为实体自身类型
 */
public class BaseEntity<T> {
}
