/*
 * Stand-in for the DCloud uni-app runtime's application class. The runtime is the host program
 * that loads this app's web front end; it is not part of this repository and is not rebuilt here.
 */
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
