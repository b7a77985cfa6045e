/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvetix.utils.unzip;

public class UnzipUnityInterface {
}
