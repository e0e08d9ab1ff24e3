package observers;

/**
 * Observer of a device model. whatChanged names the event, such as "Console" or "Progress".
 *
 * @param <T> the model type
 */
public abstract class ALoraObserver<T> {

    public abstract void handleEvent(T value, String whatChanged);
}
