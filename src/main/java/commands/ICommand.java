package commands;

import exceptionclasses.TransactionFailureException;
import unified.bootloader.model.IDeviceModel;

/**
 * A unit of work that a task runs against a device model.
 *
 * @param <T> the device model type
 */
public interface ICommand<T extends IDeviceModel> {

    void execute() throws TransactionFailureException;

    void setDataModel(T model);

    T getDataModel();
}
