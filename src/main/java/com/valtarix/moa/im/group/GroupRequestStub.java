/*
 * An empty package-private class whose only member is a no-argument constructor.
 */
package com.valtarix.moa.im.group;

class GroupRequestStub {
    GroupRequestStub() {
    }
}
