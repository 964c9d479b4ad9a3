/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.valtarix.moa.diagnostics;

class DiagnosticsPlaceholder {
    DiagnosticsPlaceholder() {
    }
}
