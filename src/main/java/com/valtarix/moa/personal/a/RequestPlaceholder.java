package com.valtarix.moa.personal.a;

/**
 * Empty package-private class with no members.
 */
class RequestPlaceholder {
}
