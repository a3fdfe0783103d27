/*
 * Simple XML mapping of a SMIL document down to body and seq, where seq may hold a switch carrying
 * the video source or a ref whose params can mark an error. strict = false on each class makes
 * unknown elements and attributes get skipped. getVideoUrl reads the stream address, while
 * isLivestreamException and getLivestreamErrorMessage read the ref.
 */
package com.dravetec.core.api.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "smil", strict = false)
public class Smil {

    /**
     * Name that the first ref param must have for the response to count as an exception.
     */
    private final String EXCEPTION = "isException";

    @Element private Body body;

    @Root(strict = false)
    static class Param {
        @Attribute private String name;

        String getName() {
            return name;
        }
    }

    @Root(strict = false)
    public static class Ref {
        @Attribute(name = "abstract", required = false) private String abstractAttribute; // `abstract` is a reserved Java word
        /**
         * inline = true means the param elements sit directly inside ref with no wrapper; required
         * = false leaves the list null when there are none.
         */
        @ElementList(entry = "param", inline = true, required = false) private List<Param> params;

        String getAbstractAttribute() {
            return abstractAttribute;
        }

        List<Param> getParams() {
            return params;
        }
    }

    @Root(strict = false)
    static class Video {
        @Attribute private String src;

        String getSrc() {
            return src;
        }
    }

    /**
     * Both video and ref default to required, so a switch lacking either one fails to deserialize.
     */
    @Root(strict = false)
    static class Switch {
        @Element private Video video;
        @Element private Ref ref;

        Video getVideo() {
            return video;
        }

        public Ref getRef() {
            return ref;
        }
    }

    @Root(strict = false)
    static class Seq {
        /**
         * Both children are optional, so a seq can carry a switch, a ref, or neither.
         */
        @Element(name = "switch", required = false) private Switch switchElement;
        @Element(required = false) private Ref ref;

        Switch getSwitch() {
            return switchElement;
        }

        Ref getRef() {
            return ref;
        }
    }

    @Root(strict = false)
    static class Body {
        @Element private Seq seq;

        Seq getSeq() {
            return seq;
        }
    }

    private Body getBody() {
        return body;
    }

    /**
     * Walks body, seq, switch, video and src with no null checks, so a switch must be present;
     * check isLivestreamException first.
     */
    public String getVideoUrl() {
        return getBody().getSeq().getSwitch().getVideo().getSrc();
    }

    /**
     * True only when seq has a ref with at least one param whose first param is named
     * "isException". For example, a ref holding a param named "isException" returns true, and a
     * ref with no params returns false.
     */
    public boolean isLivestreamException() {
        return getBody().getSeq().getRef() != null &&
                getBody().getSeq().getRef().getParams() != null &&
                        !getBody().getSeq().getRef().getParams().isEmpty() &&
                EXCEPTION.equals(getBody().getSeq().getRef().getParams().get(0).getName());
    }

    /**
     * Returns the ref's abstract attribute, or null when it is absent. It needs seq to have a ref,
     * which a true isLivestreamException guarantees.
     */
    public String getLivestreamErrorMessage() {
        return getBody().getSeq().getRef().getAbstractAttribute();
    }
}
