// Stand-in for Adjust 4.0.x LogLevel.
package com.adjust.sdk;

public enum LogLevel {VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT}
