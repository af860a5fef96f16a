// Stand-in for permissions.dispatcher.PermissionRequest (PermissionsDispatcher 3.x, not served).
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
