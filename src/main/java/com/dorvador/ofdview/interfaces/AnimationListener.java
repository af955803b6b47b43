/*
 * Interface with a single callback that reports an animation's finish.
 */
package com.dorvador.ofdview.interfaces;

public interface AnimationListener {
    /** Called once the animation has run to its end. */
    void onAnimationEnd();
}
