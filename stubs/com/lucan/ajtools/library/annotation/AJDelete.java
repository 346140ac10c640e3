// Stand-in for the ajtools shrinking tool's marker (com.lucan.ajtools), which no registry serves;
// it does nothing at run time.
package com.lucan.ajtools.library.annotation;

import com.lucan.ajtools.library.tag.Indate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AJDelete {
    Indate indate() default Indate.OUTER;
}
