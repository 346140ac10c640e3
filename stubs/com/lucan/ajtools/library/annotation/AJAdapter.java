// Stand-in for the ajtools shrinking tool's marker (com.lucan.ajtools), which no registry serves;
// it does nothing at run time.
package com.lucan.ajtools.library.annotation;

import com.lucan.ajtools.library.tag.AJTag;
import com.lucan.ajtools.library.tag.Indate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AJAdapter {
    Indate indate();

    AJTag tag();

    String value();
}
