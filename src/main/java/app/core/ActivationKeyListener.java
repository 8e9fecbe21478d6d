/*
 * Calls activate on the wrapped OptionsLink when a key press carries one of two fixed key codes
 * and the link is enabled.
 */
package app.core;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ActivationKeyListener extends KeyAdapter {
    final OptionsLink target;

    ActivationKeyListener(OptionsLink target) {
        this.target = target;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (this.target.isEnabled() && (code == 10 || code == 32))
            this.target.activate();
    }
}
