/*
 * Keeps login executors in an ArrayList and, on notifyExecutors, calls update on each in the order
 * they were added; a duplicate added twice runs twice.
 */
package com.fenlezo.hui800.auth;

import java.util.ArrayList;
import java.util.List;

public class LoginSuccessObserver implements LoginObserver {
    private List<LoginExecutor> executorList = new ArrayList<LoginExecutor>();
    @Override
    public void addExecutors(LoginExecutor executor) {
        executorList.add(executor);
    }

    @Override
    public void notifyExecutors() {
        for (LoginExecutor executor : executorList) {
            executor.update();
        }
    }
}
