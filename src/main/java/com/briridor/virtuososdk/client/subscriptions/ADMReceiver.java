package com.briridor.virtuososdk.client.subscriptions;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

//@cond exclude
/**
 * The base class for receiving Amazon device messages and integrating them into the Virtuoso
 * Connect &amp; Control SDK.
 */
public class ADMReceiver extends ADMMessageReceiver {


    /**
     * Instantiates a new ADMReceiver that uses the default ADMService class.
     */
    public ADMReceiver() {
        // Handlers registered through the default constructor always go to ADMService, so a custom
        // handler must use the other constructor.
        this(ADMService.class);
    }

    /**
     * Instantiates a new ADMReceiver using the given class.
     *
     * @param amazonMessageHandlerBase
     *            The class to use for a new ADMReceiver.
     */
    public ADMReceiver(Class<? extends ADMMessageHandlerBase> amazonMessageHandlerBase) {
        // The handler class is passed through unchanged; ADM starts that class for every delivered
        // message.
        super(amazonMessageHandlerBase);
    }

}
//@endcond
