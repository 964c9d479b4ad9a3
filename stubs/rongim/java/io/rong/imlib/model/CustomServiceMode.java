// Stand-in for the IM SDK (io.rong.*): customer-service modes.
package io.rong.imlib.model;

/**
 * Only the robot-first mode is defined in this stub, while the SDK's CustomServiceMode also lists
 * further modes.
 */
public enum CustomServiceMode {
	CUSTOM_SERVICE_MODE_ROBOT_FIRST
}
