/*
 * Inherits the one-second loading screen and the MainActivity launch unchanged.
 */
package com.tools.filexplorer.greenfile.activity;

public class LoadingSActivity extends LoadingActivity {
}
