/*
 * An IOException subtype that carries only a description message.
 */
package neat.system.input;

import java.io.IOException;

public class InputException extends IOException {
    public InputException(String description) {
        super(description);
    }
}
