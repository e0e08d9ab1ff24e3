package toplevel;

import com.microchip.core.util.AValidator;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.util.Duration;

/**
 * Base of the validated text-field listeners. A subclass checks the new text with validator,
 * stores it into device when valid and stops animation, or plays animation, a short blink of the
 * field, when not.
 *
 * @param <T> the model the valid text is stored into
 */
public abstract class JavaFXTextFieldChangeListener<T> implements ChangeListener<String> {

    protected TextField textField;
    protected T device;
    protected AValidator validator;
    protected Animation animation;

    public JavaFXTextFieldChangeListener(TextField textField, T device) {
        this.textField = textField;
        this.device = device;
        FadeTransition blink = new FadeTransition(Duration.millis(100), textField);
        blink.setFromValue(1.0);
        blink.setToValue(0.3);
        blink.setCycleCount(4);
        blink.setAutoReverse(true);
        // An even cycle count with auto reverse ends at full opacity; this covers a blink cut
        // short by a replayed one.
        blink.setOnFinished(event -> textField.setOpacity(1.0));
        animation = blink;
    }

    public void setValidator(AValidator validator) {
        this.validator = validator;
    }
}
