/*
 * Declares no methods; implementing it only marks a type.
 */
package com.dorvador.ofdview.interfaces;

public interface OnEraserAnnotationListener {
}
