/*
 * Stand-in: a small replacement of jNetPcap 1.x's @Header: the fixed length of a header in bytes.
 */
package org.jnetpcap.packet.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Header {

	int length();
}
