package commands;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unified.bootloader.model.IDeviceModel;

/**
 * The ACommand class contains functionality that is inherited when a derived
 * command is introduced into the system.
 * ACommand uses a generic to allow it to be used in any other project. 
 * Template type (T) will be objects that contain a model type, i.e UBootModel.
 *
 * @param <T> — Generic
 */
public abstract class ACommand<T extends IDeviceModel> implements ICommand<T> {

    /**
     * The device model type, i.e UBootModel
     */
    protected T device = null;

    /**
     * The number of times the device will try to perform an operation
     */
    protected int retryCount = 5;

    /**
     * The amount of time (ms) a device will wait for a response
     */
    protected int timeout = 100;

    /**
     * The dataState variable that will keep track of the state of the data
     * stored.
     *
     */
    protected dataState STATE = dataState.DATA;

    /**
     * dataState Enum which holds different states that incoming bytes can hold
     * during a read operation execution.
     *
     */
    protected static enum dataState {

        /**
         * DATA is the default state; cleanup() returns STATE to it so the next read starts from
         * DATA.
         */
        DATA, CR, LF, INVALID
    };

    /**
     * Constructor
     *
     */
    protected ACommand() {
    }

    /**
     * Returns the state of data to Default (DATA)
     *
     */
    protected void cleanup() {
        // Return the state of the data to Default (DATA)
        STATE = dataState.DATA;
    }

    /**
     * Prefixes the passed text with the current time and appends a line break.
     *
     */
    protected String timeStamp(String command) {
        // A new SimpleDateFormat is made on each call because SimpleDateFormat is not thread-safe.
        // The stamp has the time of day only, in the local zone, e.g. "09:05:03.007 > Erasing
        // Device ...\r\n".
        return ((new SimpleDateFormat("HH:mm:ss.SSS")).format(Calendar.getInstance().getTime()) + " > " + command + "\r\n");
    }

}
