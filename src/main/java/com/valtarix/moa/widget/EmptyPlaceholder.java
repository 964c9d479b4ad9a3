/*
 * An empty package-private class with no fields, methods or behaviour.
 */
package com.valtarix.moa.widget;

class EmptyPlaceholder {}
