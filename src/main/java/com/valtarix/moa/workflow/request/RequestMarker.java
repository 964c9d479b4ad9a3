/*
 * Empty package-private class in the request package, with no members.
 */
package com.valtarix.moa.workflow.request;

class RequestMarker {
}
