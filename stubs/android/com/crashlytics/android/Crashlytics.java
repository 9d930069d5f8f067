// Stand-in for the Crashlytics crash-reporting kit (no registry serves it): the app only hands an
// instance to Fabric.with(); nothing is reported anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
