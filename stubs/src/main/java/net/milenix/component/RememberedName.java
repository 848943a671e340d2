// Stand-in of the MileNix host: the name a window's bounds are remembered under.
package net.milenix.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RememberedName {
    String value();
}
