// Stand-in for the IM SDK (io.rong.*): thrown when a registered message type lacks @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
	public AnnotationNotFoundException(String message) {
		super(message);
	}
}
