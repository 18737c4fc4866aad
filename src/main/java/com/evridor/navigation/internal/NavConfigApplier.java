package com.evridor.navigation.internal;

import java.lang.reflect.Method;
import java.util.Locale;

import com.jalnetec.ab.fileset.Fileset;

import evridor.sdk.NavigationConfig;

/**
 * Applies the navigation resources (the admin file's nav-config node and the distance file) to a
 * NavigationConfig: an attribute named like a one-value setter in kebab case ("off-route-ignore-count"
 * for setOffRouteIgnoreCount) sets that value; a setter with no attribute keeps the config's default.
 */
final class NavConfigApplier {

    private NavConfigApplier() {
    }

    static void apply(NavigationConfig config, Fileset navConfig, Fileset distance) {
        for (Method setter : NavigationConfig.class.getMethods()) {
            Class<?>[] types = setter.getParameterTypes();
            if (!setter.getName().startsWith("set") || types.length != 1) {
                continue;
            }
            String key = setter.getName().substring(3).replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.US);
            for (Fileset node : new Fileset[] { navConfig, distance }) {
                if (node == null || !node.hasAttribute(key)) {
                    continue;
                }
                try {
                    Class<?> t = types[0];
                    Object value = t == boolean.class ? (Object) (node.getInt(key) != 0)
                            : t == double.class ? (Object) node.getDouble(key)
                            : t == float.class ? (Object) node.getFloat(key)
                            : t == long.class ? (Object) node.getLong(key)
                            : t == short.class ? (Object) (short) node.getInt(key)
                            : t == byte.class ? (Object) (byte) node.getInt(key)
                            : t == int.class ? (Object) node.getInt(key)
                            : t == String.class ? node.getString(key) : null;
                    if (value != null) {
                        setter.invoke(config, value);
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException("nav config: " + key, e);
                }
            }
        }
    }
}
