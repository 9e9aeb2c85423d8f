/*
 * Contract for work that runs once a login has succeeded.
 */
package com.fenlezo.hui800.auth;

public interface LoginExecutor {
    public void update();
}
