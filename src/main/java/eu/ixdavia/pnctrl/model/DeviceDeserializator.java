/*
 * Declares how a list of devices is read from a path. The Result reports success, version
 * compatibility, a message, the header and the devices.
 */
package eu.ixdavia.pnctrl.model;

import java.util.List;

public interface DeviceDeserializator {

    public static class Result {
        public final boolean success;
        public final boolean compatibleVersion;
        public final String message;
        public final SerializationHeader header;
        public final List<Device> devices;

        /**
         * A success carries an empty message and the default header.
         */
        public static Result success(final List<Device> devices) {
            return new Result(true, true, "", SerializationHeader.DEFAULT, devices); //$NON-NLS-1$
        }

        /**
         * An error keeps compatibleVersion true and the default header and leaves devices null, so
         * callers should check success before reading the list.
         */
        public static Result error(final String errorMessage) {
            return new Result(false, true, errorMessage, SerializationHeader.DEFAULT, null);
        }

        public Result(final boolean success,final boolean compatibility,final String message,final SerializationHeader header,final List<Device> devices) {
            this.success = success;
            this.compatibleVersion = compatibility;
            this.message = message;
            this.header = header;
            this.devices = devices;
        }
    }

    Result deserialize(String path);

}
