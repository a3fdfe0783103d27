/*
 * Holds labels in two forms side by side: a typed Labels object and a two-level string map keyed
 * first by an outer key and then by an inner key. Each is set on its own, and nothing here keeps
 * the two in step.
 */
package com.dravetec.core.model.amcn.feeds.schema;

import java.io.Serializable;
import java.util.Map;

public class LabelsRaw implements Serializable{

    private Labels labels;
    private Map<String, Map<String,String>> labelsMap;

    public Labels getLabels() {
        return labels;
    }

    public void setLabels(Labels labels) {
        this.labels = labels;
    }


    public Map<String, Map<String, String>> getLabelsMap() {
        return labelsMap;
    }

    public void setLabelsMap(Map<String, Map<String, String>> labelsMap) {
        this.labelsMap = labelsMap;
    }
}
