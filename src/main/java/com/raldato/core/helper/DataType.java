/*
 * Enum of data item types, with the single constant String.
 */
package com.raldato.core.helper;

/**
 * 数据项的类型
 */
public enum DataType {
	String
}
