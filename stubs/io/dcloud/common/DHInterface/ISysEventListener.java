// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.common.DHInterface;

/** The activity events the runtime is told of. */
public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress
    }
}
