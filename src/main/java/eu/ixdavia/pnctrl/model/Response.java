package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.model.DataObject.Property;

/**
 * General Response to DCP query or set operation.
 *
 */
public final class Response {

    /**
     * NO_RESPONSE separates a device that never answered from one that answered with FAILURE.
     */
    public static enum Status {

        SUCCESS, FAILURE, NO_RESPONSE
    };
    /**
     * The property that this response refers to.
     */
    private final Property<?> property;
    private final Status status;
    private final String msg;

    public Response(Property<?> deviceProperty, Status status, String message) {
        this.property = deviceProperty;
        this.status = status;
        this.msg = message;
    }

    /**
     * Contains requested property.
     *
     * @return
     */
    public Property<?> getProperty() {
        return property;
    }

    /**
     * Status of the request.
     *
     * @return
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Text message, usually for an error.
     *
     * @return
     */
    public String getMessage() {
        return msg;
    }
}
