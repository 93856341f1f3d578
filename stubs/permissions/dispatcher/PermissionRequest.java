// Replacement for the permissions.dispatcher 2.x PermissionRequest (served 4.x is AndroidX): the rationale's answer.
package permissions.dispatcher;

public interface PermissionRequest {

  void proceed();

  void cancel();
}
