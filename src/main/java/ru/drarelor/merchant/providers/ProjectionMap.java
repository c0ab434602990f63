package ru.drarelor.merchant.providers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import ru.drarelor.merchant.common.logger.Logger;

/**
 * Projection map of a table: each column name maps to itself.
 */
public class ProjectionMap extends HashMap<String, String> {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectionMap map = new ProjectionMap();

        public Builder add(String column) {
            // A repeated column just overwrites itself.
            map.put(column, column);
            return this;
        }

        /**
         * Adds the values of the static String constants among the fields (a Columns class).
         */
        public Builder addAll(Field[] fields) {
            for (Field field : fields) {
                // Only static String fields count; instance fields and other types are skipped.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    try {
                        // get(null) reads a static value. A field that cannot be read is logged
                        // and skipped.
                        add((String) field.get(null));
                    } catch (IllegalAccessException e) {
                        Logger.log(e);
                    }
                }
            }
            return this;
        }

        public ProjectionMap build() {
            // Returns the builder's own map, so later calls to add change it too.
            return map;
        }
    }
}
