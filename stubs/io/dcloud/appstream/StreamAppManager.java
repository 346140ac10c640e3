// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.appstream;

/** The runtime's stream-app manager; ShareManager only keeps it. */
public class StreamAppManager {
}
