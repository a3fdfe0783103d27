package com.dravetec.core.utils;

import static org.junit.Assert.assertNull;

import com.dravetec.core.model.styling.StylesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void parsingNoJsonGivesNoObject() {
        assertNull(Util.parseJSONObject(null, StylesResponse.class));
    }
}
