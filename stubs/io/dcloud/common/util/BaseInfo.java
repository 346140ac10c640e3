// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.common.util;

/** The runtime's state. */
public class BaseInfo {
    /** Whether a stream app is running now. */
    public static boolean isStreamAppRuning = false;
}
