// Stand-in for the IM SDK (io.rong.*): the annotation that names a message content type and how it is kept.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * value: the type's name in transit (Message.getObjectName). flag: bit 1 = stored in the
 * conversation, bit 2 = counted as unread; ISCOUNTED includes storing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
	int NONE = 0;
	int ISPERSISTED = 1;
	int ISCOUNTED = 3;

	String value();

	int flag();
}
