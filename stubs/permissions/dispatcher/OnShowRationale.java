// Replacement for the permissions.dispatcher 2.x @OnShowRationale annotation (served 4.x is AndroidX); the dispatcher class is written by hand.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
  String[] value();
}
