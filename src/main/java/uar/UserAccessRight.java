package uar;

/**
 * Rights a user may have on the account portal (which portal sections the user may open).
 */
public enum UserAccessRight {
    ACTIVITY_STATEMENTS,
    CLOSURE,
    DATA_PERM,
    FINANCIAL_HISTORY,
    FINANCIAL_INBOUND,
    FINANCIAL_OUTBOUND,
    MESSAGE_CENTER,
    PORTFOLIOANALYST,
    POSITION_TRANSFERS,
    TAX_BASIS_DECLARATION,
    TAX_FORMS,
    TRADE_CONFIRMATIONS,
    TRADE_PERM,
    TWS
}
