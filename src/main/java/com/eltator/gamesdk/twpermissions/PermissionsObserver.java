package com.eltator.gamesdk.twpermissions;

/**
 * Result of Permissions.ensureEach: onNext for each permission, then onComplete with the names
 * not granted (comma separated, "" when all are granted), then onGranted or onDenied.
 */
public interface PermissionsObserver {
    void onNext(Permission permission);

    void onComplete(String unGrantedNames);

    void onGranted();

    void onDenied();
}
