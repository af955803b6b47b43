/*
 * Eight package-private strings with no accessors; same-package code such as ExcelInvoiceTitle
 * reads them directly, and amounts stay as unparsed text.
 */
package com.dorvador.ofdview.models;

/**
 * The invoice data the engine reads from an OFD e-invoice (its original_invoice.xml attachment).
 */
public class InvoiceInfo {
    String InvoiceCode;     // 发票代码
    String InvoiceNo;       // 发票号码
    String IssueDate;       // 开票日期
    String BuyerName;       // 购买方名称
    String SellerName;      // 销售方名称
    String TaxExclusiveTotalAmount; // 合计金额
    String TaxTotalAmount;  // 合计税额
    String TaxInclusiveTotalAmount; // 价税合计
}
