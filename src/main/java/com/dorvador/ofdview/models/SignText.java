/*
 * Write-only holder: both fields have setters but no getters, so nothing set here can be read back
 * through this class's own methods.
 */
package com.dorvador.ofdview.models;

import java.util.List;

/**
 * The text of a signed edit: the signature line and the fragments it signs.
 */
public class SignText {
    private String sign;
    private List<TextFragment> textFragments;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTextFragments(List<TextFragment> textFragments) {
        this.textFragments = textFragments;
    }
}
