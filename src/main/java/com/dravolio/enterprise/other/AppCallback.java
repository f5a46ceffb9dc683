/*
 * Single-method callback that runs an action with no arguments or result.
 */
package com.dravolio.enterprise.other;

public interface AppCallback {
    void doSomething();
}
