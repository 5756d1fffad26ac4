// Stand-in for the crash reporting SDK (not served here): the crash reporting kit.
package com.crashlytics.android;

public class Crashlytics {
}
