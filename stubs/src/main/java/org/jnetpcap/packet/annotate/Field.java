/*
 * Stand-in: a small replacement of jNetPcap 1.x's @Field (offset and length in bits); it only
 * documents the getter.
 */
package org.jnetpcap.packet.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Field {

	int offset();

	int length();
}
