// Stand-in for Mixin's org.spongepowered.asm.mixin.Mixin (compile only: nothing weaves mixins here).
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    /** The target classes. */
    Class<?>[] value();
}
