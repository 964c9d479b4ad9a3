/*
 * Declares an empty class with no fields or methods.
 */
package com.valtarix.android.foundation.connection.solution.httpclient;

public class OBHttpPoolConnection {}
