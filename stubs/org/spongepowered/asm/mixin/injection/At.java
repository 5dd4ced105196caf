// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.At (compile only).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    /** The injection point, such as "HEAD". */
    String value();
}
