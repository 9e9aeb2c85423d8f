/*
 * Contract for collecting login executors and triggering them all together.
 */
package com.fenlezo.hui800.auth;

public interface LoginObserver {
    public void addExecutors(LoginExecutor executor);

    public void notifyExecutors();
}
