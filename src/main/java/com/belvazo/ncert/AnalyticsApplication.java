/*
 * Application subclass with no members of its own; all behaviour is inherited.
 */
package com.belvazo.ncert;

import android.app.Application;

public class AnalyticsApplication extends Application {
}
