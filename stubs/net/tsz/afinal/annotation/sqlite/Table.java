/*
 * Stand-in for the afinal table annotation (net.tsz.afinal.annotation.sqlite.Table): names the
 * database table that rows of the annotated class are kept in.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name();
}
