/*
 * Read-only verification result; getMessage swaps one known digest error text for a Chinese
 * explanation.
 */
package com.dorvador.ofdview.document.models;

import android.text.TextUtils;

public class VerifyInfo {
    private String VerifyRet;       // SUCCESS
    private String Message;

    public String getVerifyRet() {
        return VerifyRet;
    }

    public String getMessage() {
        // isEmpty guards against null. Null, empty or any other message is returned unchanged.
        if (!TextUtils.isEmpty(Message) && Message.equals("Document Digest Err")) {
            return "受该签章保护的文档内容已被修改。";
        } else {
            return Message;
        }
    }

}
