/*
 * Wraps one ContractAdjustment as an editable table row so dividend columns can read its cash-type
 * check, exchange and three dates. Each getter reads the adjustment on every call.
 */
package app.dividends

import rows.EditableRow
import dividends.ContractAdjustment

//entity row for dividends info
class DividendRow(val m_dividend:ContractAdjustment) : EditableRow() {

    fun isCash():Boolean { return m_dividend.type() == ContractAdjustment.AdjustmentType.CASH; }
    fun getExchange():String? { return m_dividend.exchange(); }
    fun getDeclarationDate():String? { return m_dividend.declarationDate(); }
    fun getRecordDate():String? { return m_dividend.recordDate(); }
    fun getPaymentDate():String? { return m_dividend.paymentDate(); }
}
