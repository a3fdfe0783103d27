/*
 * Deployment environment names, with helpers that parse a name, list all names, and prefix a host
 * authority for non-production environments.
 */
package com.dravetec.core.model.amcn;

import java.util.ArrayList;
import java.util.List;

public enum Environment {
    prod,
    stage,
    qa1,
    dev;

    /**
     * Matches the constant name exactly and case-sensitively, returning null for an unknown name.
     * A null argument throws NullPointerException.
     */
    public static Environment getEnvironmentFromString(String string) {
        for (Environment e : Environment.values()) {
            if (string.equals(e.name())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Gets a List of all environments
     */
    public static List<String> getEnvironments() {
        List<String> list = new ArrayList<>();
        for (Environment e : Environment.values()) {
            list.add(e.name());
        }
        return list;
    }

    /**
     * Gets the environment version of the supplied authority
     */
    public static String getAuthorityWithEnvironment(String authority, Environment environment) {
        // Example: stage with authority "A" gives "stage-A", while prod returns "A" unchanged.
        return !environment.equals(Environment.prod) ? environment.name() + "-" + authority : authority;
    }
}
