/*
 * Payload subclass whose vendor tag, read by the base constructor, is a fixed string.
 */
package com.dravetec.core.model.amcn.um.schema;

public class AmazonPayload extends Payload {

    @Override
    protected String getVendor() {
        return "amazon";
    }
}
