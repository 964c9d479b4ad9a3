package com.valtarix.moa.contact.collection;

/**
 * Declares a package-private class that has no members or behavior.
 */
class EmptyHolder {
}
