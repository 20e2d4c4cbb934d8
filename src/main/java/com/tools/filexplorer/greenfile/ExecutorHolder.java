/*
 * Holds one shared cached thread pool that App uses for background reporting.
 */
package com.tools.filexplorer.greenfile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {

    public static ExecutorService executor = Executors.newCachedThreadPool();
}
