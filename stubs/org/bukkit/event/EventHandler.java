// Stand-in for org.bukkit.event.EventHandler of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    EventPriority priority();

    boolean ignoreCancelled() default false;
}
