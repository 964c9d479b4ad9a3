/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtarix.moa.remotecontrol.data;

public class RemoteCtrlPlaceholder {
}
