/*
 * Stand-in: a small replacement of jNetPcap 1.x's @Bind: marks a static method
 * (JPacket, ParentHeader) that tells whether the header follows the given parent header.
 */
package org.jnetpcap.packet.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bind {

	Class<?> to();
}
