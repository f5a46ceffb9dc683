// Stand-in for the TTLock SDK's unlock/lock result; the stand-in never makes one, as no lock answers.
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
}
