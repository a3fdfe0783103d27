/*
 * Sealed set of channel singletons, each reporting a fixed lowercase name through the shared
 * abstract name property, so a when over Channel can be exhaustive.
 */
package com.dravetec.core

sealed class Channel {
    abstract val name: String

    object Amc : Channel() {
        /**
         * No shown code reassigns channelName, so name keeps this initial value, as in every
         * sibling object.
         */
        private var channelName: String = "amc"
        override val name: String
            get() = channelName
    }
    object Ifc : Channel() {
        private var channelName: String = "ifc"
        override val name: String
            get() = channelName
    }
    object Bbca : Channel() {
        private var channelName: String = "bbca"
        override val name: String
            get() = channelName
    }

    object Sundance : Channel() {
        private var channelName: String = "sundance"
        override val name: String
            get() = channelName
    }

    object WeTV : Channel() {
        private var channelName: String = "wetv"
        override val name: String
            get() = channelName
    }
}
