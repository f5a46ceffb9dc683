// Stand-in for the TTLock SDK's error: the only error this stand-in gives is that no lock was found.
package com.ttlock.bl.sdk.entity;

public enum LockError {
    LOCK_NOT_FOUND("未找到门锁，请靠近门锁后重试");

    private final String description;

    LockError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
