/*
 * Declares an empty package-private class in the sync package, with no members.
 */
package com.valtarix.moa.remotecontrol.sync;

class RemoteCtrlStub {

}
