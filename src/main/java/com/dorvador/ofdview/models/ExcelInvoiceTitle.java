/*
 * Copies the eight invoice strings of an InvoiceInfo into final fields, one per export column.
 */
package com.dorvador.ofdview.models;

/**
 * One row of the invoice Excel export, in the template's column order: 发票代码, 发票号码,
 * 开票日期, 购买方名称, 销售方名称, 合计金额, 合计税额, 价税合计.
 */
public class ExcelInvoiceTitle {
    private final String InvoiceCode;
    private final String InvoiceNo;
    private final String IssueDate;
    private final String BuyerName;
    private final String SellerName;
    private final String TaxExclusiveTotalAmount;
    private final String TaxTotalAmount;
    private final String TaxInclusiveTotalAmount;

    /**
     * Reads InvoiceInfo's package-private fields directly, which works because both classes share
     * a package. A null info throws NullPointerException, and null fields are copied as null.
     */
    public ExcelInvoiceTitle(InvoiceInfo info) {
        InvoiceCode = info.InvoiceCode;
        InvoiceNo = info.InvoiceNo;
        IssueDate = info.IssueDate;
        BuyerName = info.BuyerName;
        SellerName = info.SellerName;
        TaxExclusiveTotalAmount = info.TaxExclusiveTotalAmount;
        TaxTotalAmount = info.TaxTotalAmount;
        TaxInclusiveTotalAmount = info.TaxInclusiveTotalAmount;
    }
}
