// Stand-in for the ajtools shrinking tool's tag (com.lucan.ajtools), which no registry serves:
// only the constants the code writes.
package com.lucan.ajtools.library.tag;

public enum AJTag {
    INT
}
