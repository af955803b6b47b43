package com.dorvador.ofdview.document.cmd;

import com.dorvador.ofdview.models.InvoiceInfo;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: the response
 * shape of its invoice command (the stand-in reads no invoices, see OfdApi.getInvoiceInfo).
 */
public class Invoice {
    public static final class GetInvoiceInfo {
        public static final class Output {
            private InvoiceInfo Invoice;

            public InvoiceInfo getInvoice() {
                return Invoice;
            }
        }
    }
}
