/*
 * Declares an empty package-private class with no members.
 */
package com.valtarix.moa.workflow.myfiles.request;

class MultiUploadHolder {
}
