/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valtarix.moa.account.request;

class EmptyRequestStub {

}
