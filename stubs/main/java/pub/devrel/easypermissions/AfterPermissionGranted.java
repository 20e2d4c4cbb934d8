// Stand-in for EasyPermissions' @AfterPermissionGranted (pub.devrel:easypermissions). The only
// served version, 3.0.0, is built on AndroidX and needs androidx appcompat 1.1.0, which is not
// served; the support-library versions are not served.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters that EasyPermissions.onRequestPermissionsResult runs once every
 * permission asked for with this request code is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
