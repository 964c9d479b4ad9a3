/*
 * Declares a package-private class with no members.
 */
package com.valtarix.moa.im.utils;

class EmptyHolder {
}
