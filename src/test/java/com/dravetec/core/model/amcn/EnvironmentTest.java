package com.dravetec.core.model.amcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void nonProdEnvironmentsPrefixTheAuthority() {
        // A non-prod environment puts its name and a hyphen before the authority; prod leaves it
        // unchanged.
        assertEquals("stage-api.example", Environment.getAuthorityWithEnvironment("api.example", Environment.stage));
        assertEquals("api.example", Environment.getAuthorityWithEnvironment("api.example", Environment.prod));
    }

    @Test
    public void environmentNamesMatchCaseSensitively() {
        assertEquals(Environment.qa1, Environment.getEnvironmentFromString("qa1"));
        // "QA1" does not match, and the result is null rather than a default environment.
        assertNull(Environment.getEnvironmentFromString("QA1"));
    }
}
