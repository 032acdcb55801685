/*
 * Holds only the push log tag; the class declares nothing else.
 */
package com.galvivo;

/** 푸시<br/>Push */
public class Push {

	public static final String TAG = "Push";
}
