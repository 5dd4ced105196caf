// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Inject (compile only).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Inject {
    /** The target methods. */
    String[] method();

    /** Where in them. */
    At[] at();

    boolean cancellable() default false;
}
