/*
 * Stand-in for the afinal view injection annotation (net.tsz.afinal.annotation.view.ViewInject):
 * marks a field to be filled with the view of the given id, and names the method of the same
 * object that a click on that view calls (a method taking the clicked View).
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    int id();

    String click() default "";
}
