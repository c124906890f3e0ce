/*
 * Builds the server addresses as public strings, each by plain string concatenation when an
 * instance is constructed. Every new URLS() reads the base_url resource through
 * AppController.getInstance(), so an instance can only be built after Application.onCreate has
 * stored the singleton. Callers such as FullTTFragment create a fresh instance for each request
 * and read just the one field they need.
 */
package com.b2b.impm.Constants;

import com.b2b.impm.AppController;
import com.b2b.impm.R;

/**
 * Server addresses. Each one is the base address (string resource base_url) followed by the
 * field's own name.
 */
public class URLS {

    /**
     * Declared before every other field because Java runs instance initializers in declaration
     * order and the fields below read base in theirs. If getInstance() still returns null, this
     * line throws NullPointerException and no URLS can be made.
     */
    private final String base = AppController.getInstance().getString(R.string.base_url);

    // GET prefix: the mobile number is appended by the caller.
    public String operatorCheckLink = base + "operatorCheckLink?mobile=";

    /**
     * Concatenation inserts no separator, so base_url must already end with whatever the path
     * needs; with base_url "X", this field is "XAEPS_REPORT".
     */
    public String AEPS_REPORT = base + "AEPS_REPORT";
    public String BANK_DETAILS = base + "BANK_DETAILS";
    public String CHECK_WALLET_COMMISSION = base + "CHECK_WALLET_COMMISSION";
    public String DMR_INIT = base + "DMR_INIT";
    public String DO_MT_INSPAYOUT = base + "DO_MT_INSPAYOUT";
    public String DO_MT_IPAY = base + "DO_MT_IPAY";
    public String DO_PAYMENT = base + "DO_PAYMENT";
    public String Do_AEPS = base + "Do_AEPS";
    public String Do_AEPS_CYR = base + "Do_AEPS_CYR";
    public String Do_AEPS_INIT = base + "Do_AEPS_INIT";
    public String Do_MT = base + "Do_MT";
    public String Do_MT_ACCU = base + "Do_MT_ACCU";
    public String Do_MT_EKO = base + "Do_MT_EKO";
    public String Do_TNEB = base + "Do_TNEB";
    public String FUND_BANKS = base + "FUND_BANKS";
    public String MT_Fundtransfer = base + "MT_Fundtransfer";
    public String MT_Last25Transaction = base + "MT_Last25Transaction";
    public String MT_Ret_comm = base + "MT_Ret_comm";
    public String MT_UserList = base + "MT_UserList";
    public String MT_balance = base + "MT_balance";
    public String MT_ledgerReport = base + "MT_ledgerReport";
    public String PARENT_DETAILS = base + "PARENT_DETAILS";
    public String PAYMENT_REPORT = base + "PAYMENT_REPORT";
    public String RECENT_FUND = base + "RECENT_FUND";
    public String TNEB_Report = base + "TNEB_Report";
    public String TNEB_Zones = base + "TNEB_Zones";
    public String USER_DETAILS_PROCESS = base + "USER_DETAILS_PROCESS";
    public String accountInfo = base + "accountInfo";
    public String app_dash = base + "app_dash";
    public String caroImages = base + "caroImages";
    public String changePasswordLink = base + "changePasswordLink";
    public String check_engines = base + "check_engines";
    public String commissionsLink = base + "commissionsLink";
    public String comontransactionStatusLink = base + "comontransactionStatusLink";
    public String complainRegister = base + "complainRegister";
    public String complainappRegister = base + "complainappRegister";
    public String complainsType = base + "complainsType";
    public String complaintList = base + "complaintList";
    public String cyr_dmt = base + "cyr_dmt";
    public String fundTransferLink = base + "fundTransferLink";
    public String fund_req = base + "fund_req";
    public String hub = base + "hub";
    public String latestTransactionsLink = base + "latestTransactionsLink";
    public String ledgerReportLink = base + "ledgerReportLink";
    public String loginLink = base + "loginLink";
    public String my_fund_request = base + "my_fund_request";
    public String newsNotifLink = base + "newsNotifLink";
    /**
     * POST endpoint for plan lookups: FullTTFragment sends req_type, operator_id and circle as
     * form parameters rather than in the query string, unlike operatorCheckLink above.
     */
    public String operatorCheckLinkReal = base + "operatorCheckLinkReal";
    public String receivedFundRequest = base + "receivedFundRequest";
    public String rechargeLink = base + "rechargeLink";
    public String serviceProvidersLink = base + "serviceProvidersLink";
    public String signupurl = base + "signupurl";
    public String transactionStatusLink = base + "transactionStatusLink";
    public String upiLink = base + "upiLink";
    public String upiLinkGateway = base + "upiLinkGateway";
    public String userLedgerReport = base + "userLedgerReport";
    public String userRegistterLink = base + "userRegistterLink";
    public String userWalletBalLink = base + "userWalletBalLink";
    public String usersList = base + "usersList";
    /**
     * Fields are public and not final, so a caller may overwrite one, but the change affects only
     * that instance; the next new URLS() rebuilds every value from the resource.
     */
    public String users_overall_report = base + "users_overall_report";
}
