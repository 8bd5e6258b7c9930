/*
 * Stand-in for the AndroidEventBus subscriber annotation (org.simple.eventbus.Subscriber): marks a
 * one-parameter method that EventBus calls with each posted event of that parameter's type and
 * this tag, on the thread that mode asks for.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {

    String tag() default EventBus.DEFAULT_TAG;

    ThreadMode mode() default ThreadMode.MAIN;
}
