/*
 * Keeps the app's login, balance, feature-flag and retry settings in the SharedPreferences file
 * "rajaneservices-welcome", with one typed setter and getter per key. Each instance opens the file
 * in its constructor and holds one editor. Every setter puts a single value and calls commit(),
 * which writes synchronously before returning, so a getter called right after sees the new value.
 * A missing key never makes a getter fail: each supplies its own default, such as null, "", "0" or
 * a number, and callers must be ready to receive it.
 */
package com.b2b.impm;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    /**
     * Returns "" rather than null when nothing has been stored.
     */
    public String getAppValue() {
        return pref.getString(APP_VALUE, "");
    }

    public void setAppValue(String value) {
        editor.putString(APP_VALUE, value);
        editor.commit();
    }


    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "rajaneservices-welcome";

    /**
     * The key strings below are what is written to the file, and a constant's name and its key can
     * differ, as with EMAIL_ID stored under "E_V" and SHOW_DMR_OPTION under "is_secure_login".
     * Data already on a device depends on the string, not on the constant's name.
     */
    private static final String APP_VALUE = "app_value";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_REMEMBER_ME = "IsRememberMe";
    private static final String IS_HOME_LAUNCHED = "IS_HOME_LAUNCHED";
    private static final String SDS_ID = "SDS_ID";
    private static final String DIS_ID = "DIS_ID";
    private static final String MONEY_TRANSFER = "MONEY_TRANSFER";
    private static final String MONEYBALANCE = "MONEYBALANCE";
    private static final String FUND_REQ = "FUND_REQ";
    private static final String SHA_USERNAME = "SUSERNAME";
    private static final String SHA_USERNAME1 = "SUSERNAME_NEW";
    private static final String SHA_PASSWORD = "SPASSWORD";
    private static final String BALANCE = "BALANCE";
    private static final String USERTYPE = "USERTYPE";
    private static final String DRAWER_TAP = "DRAWER_TAP";
    /**
     * SERVICEPROVIDER_VERSION is a key, not a version number: the value is stored under the key
     * "1".
     */
    private static final String SERVICEPROVIDER_VERSION = "1";
    /**
     * These two booleans are turned into keys with String.valueOf, so the dashboard flag is stored
     * under "false" and the grid flag under "true". Changing either constant moves the stored
     * setting to another key.
     */
    private static final boolean DASHBOARD_FRONT = false;
    private static final boolean GRID_SHOW = true;
    /**
     * SHOW_UPDATE is both the key "yes" and, in getShowUpdate, the default value returned when the
     * key is unset.
     */
    private static final String SHOW_UPDATE = "yes";
    private static final String TRANSACTION_RECHARGE_FAB = "RECHARGE_FAB";
    private static final String RANDOM_SESS = "login_value";
    private static final String URL_TYPE = "url_type";
    private static final String recharge_call = "recharge_expiry";

    private static final String RETRY_HOST = "RETRY_HOST";
    private static final String MANUAL_RETRY = "MANUAL_RETRY";
    private static final String RETRY_DOMAIN = "RETRY_DOMAIN";
    private static final String COUNT_FOR_RATING = "COUNT_FOR_RATING";
    private static final String RATING = "rating";
    private static final String LOGIN_ID = "login_id";
    private static final String USERNAME = "user_name";
    private static final String MOBILE = "mobile";
    private static final String EMAIL_ID = "E_V";
    private static final String SHOW_DMR_OPTION = "is_secure_login";
    private static final String SHOW_DMR_BIT = "is_gateway";
    private static final String AGENCY_NAME = "agency";
    private static final String DMR_LOCATION = "dmr_location";
    private static final String CHECK_TYPING_SEC = "typing_sec";

    /**
     * Both constructors open the same file in mode 0, which is Context.MODE_PRIVATE, and create
     * one editor that all setters of this instance share.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Takes the application context from AppController.getInstance() for callers that have no
     * Context; it reads and writes the same data as the other constructor.
     */
    public PrefManager() {
        this._context = AppController.getInstance().getApplicationContext();
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public void setSdsId(String isFirstTime) {
        editor.putString(SDS_ID, isFirstTime);
        editor.commit();
    }

    public void setRememberMe(boolean isRemember) {
        editor.putBoolean(IS_REMEMBER_ME, isRemember);
        editor.commit();
    }

    public void setDisId(String isDisId) {
        editor.putString(DIS_ID, isDisId);
        editor.commit();
    }

    public String getDisId() {
        return pref.getString(DIS_ID, "0");
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstTimeLaunch(false)
     * is committed.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public String getSdsId() {
        return pref.getString(SDS_ID, "0");
    }

    /**
     * Also defaults to true when the flag has never been saved.
     */
    public boolean isRememberMe() {
        return pref.getBoolean(IS_REMEMBER_ME, true);
    }

    public void setMoneyTransfer(String value) {
        editor.putString(MONEY_TRANSFER, value);
        editor.commit();
    }

    /**
     * Returns the raw stored string, or null if setMoneyTransfer was never called; despite the
     * name, it does not return a boolean.
     */
    public String isMoney_Activated() {
        return pref.getString(MONEY_TRANSFER, null);
    }

    public void setFundReq(String value) {
        editor.putString(FUND_REQ, value);
        editor.commit();
    }

    public String isFundReq() {
        return pref.getString(FUND_REQ, null);
    }


    /**
     * S_USERNAME and S_PASSWORD return null when unset, while S_USERNAME_NEW returns "", so
     * callers need different empty checks.
     */
    public String S_USERNAME() {
        return pref.getString(SHA_USERNAME, null);
    }

    public void setSUSERNAME(String value) {
        editor.putString(SHA_USERNAME, value);
        editor.commit();
    }

    public String S_USERNAME_NEW() {
        return pref.getString(SHA_USERNAME1, "");
    }

    public void setSUSERNAME_NEW(String value) {
        editor.putString(SHA_USERNAME1, value);
        editor.commit();
    }

    public String S_PASSWORD() {
        return pref.getString(SHA_PASSWORD, null);
    }

    public void setSPASSWORD(String value) {
        editor.putString(SHA_PASSWORD, value);
        editor.commit();
    }

    public String getBalance() {
        return pref.getString(BALANCE, null);
    }

    public void setBalance(String value) {
        editor.putString(BALANCE, value);
        editor.commit();
    }

    /**
     * Defaults to 5000 when unset; setRechargeCall overwrites it with any int.
     */
    public int getRechargeCall() {
        return pref.getInt(recharge_call, 5000);
    }

    public void setRechargeCall(int value) {
        editor.putInt(recharge_call, value);
        editor.commit();
    }


    public String getMoneyBalance() {
        return pref.getString(MONEYBALANCE, null);
    }

    public void setMoneyBalance(String value) {
        editor.putString(MONEYBALANCE, value);
        editor.commit();
    }


    public String getUsertype() {
        return pref.getString(USERTYPE, null);
    }

    public void setUserType(String value) {
        editor.putString(USERTYPE, value);
        editor.commit();
    }

    public void setTransactionFAB(int value) {
        editor.putInt(TRANSACTION_RECHARGE_FAB, value);
        editor.commit();
    }

    /**
     * Defaults to 3 when nothing is stored, as getDrawerTap does for its own key.
     */
    public int getTransactionFAB() {
        return pref.getInt(TRANSACTION_RECHARGE_FAB, 3);
    }


    public void setDrawerTap(int value) {
        editor.putInt(DRAWER_TAP, value);
        editor.commit();
    }

    public int getDrawerTap() {
        return pref.getInt(DRAWER_TAP, 3);
    }


    public void setServiceproviderVersion(String value) {
        editor.putString(SERVICEPROVIDER_VERSION, value);
        editor.commit();
    }

    public String getServiceproviderVersion() {
        return pref.getString(SERVICEPROVIDER_VERSION, null);
    }


    public void setDashboardFront(boolean value) {
        editor.putBoolean(String.valueOf(DASHBOARD_FRONT), value);
        editor.commit();
    }

    public boolean getDashboardFront() {
        return pref.getBoolean(String.valueOf(DASHBOARD_FRONT), false);
    }


    public void setGridShow(boolean value) {
        editor.putBoolean(String.valueOf(GRID_SHOW), value);
        editor.commit();
    }

    public boolean getGridShow() {
        return pref.getBoolean(String.valueOf(GRID_SHOW), true);
    }


    public void setShowUpdate(String value) {
        editor.putString(SHOW_UPDATE, value);
        editor.commit();
    }

    public String getShowUpdate() {
        return pref.getString(SHOW_UPDATE, "yes");
    }

    public void setRand(String value) {
        editor.putString(RANDOM_SESS, value);
        editor.commit();
    }

    /**
     * getRand, getEmailId and getLoginId return null when nothing has been stored.
     */
    public String getRand() {
        return pref.getString(RANDOM_SESS, null);
    }

    public void setEmailId(String value) {
        editor.putString(EMAIL_ID, value);
        editor.commit();
    }

    public String getEmailId() {
        return pref.getString(EMAIL_ID, null);
    }

    public void setLoginId(String value) {
        editor.putString(LOGIN_ID, value);
        editor.commit();
    }

    public String getLoginId() {
        return pref.getString(LOGIN_ID, null);
    }

    public void setUrlType(String value) {
        editor.putString(URL_TYPE, value);
        editor.commit();
    }

    public String getUrlType() {
        return pref.getString(URL_TYPE, "http");
    }


    public void setRetryHost(String value) {
        editor.putString(RETRY_HOST, value);
        editor.commit();
    }

    /**
     * Until they are set, getRetryHost returns "1", getManualRetry returns "0" and getRetryDomain
     * returns a fixed URL.
     */
    public String getRetryHost() {
        return pref.getString(RETRY_HOST, "1");
    }

    public void setManualRetry(String value) {
        editor.putString(MANUAL_RETRY, value);
        editor.commit();
    }

    public String getManualRetry() {
        return pref.getString(MANUAL_RETRY, "0");
    }


    public void setRetryDomain(String value) {
        editor.putString(RETRY_DOMAIN, value);
        editor.commit();
    }

    public String getRetryDomain() {
        return pref.getString(RETRY_DOMAIN, "http://retry-service.example/retry.php/");
    }

    public void setUsername(String username) {

        editor.putString(USERNAME, username);
        editor.commit();

    }

    public String getUsername() {
        return pref.getString(USERNAME, "");
    }

    public void setMobile(String mobile) {
        editor.putString(MOBILE, mobile);
        editor.commit();
    }

    public String getMobile() {
        return pref.getString(MOBILE, "");
    }


    public void setIsHomeLaunched(boolean isLaunched) {
        editor.putBoolean(IS_HOME_LAUNCHED, isLaunched);
        editor.commit();
    }

    public boolean isHomeLaunched() {
        return pref.getBoolean(IS_HOME_LAUNCHED, false);
    }


    /**
     * Increments or resets the counter. With true it reads the current count and writes count + 1,
     * so a stored 4 becomes 5 and an empty file gives 1. With false it writes 0.
     */
    public void setCountForRating(boolean isIncrease) {
        int count = 0;
        if (isIncrease) {
            count = getCountForRating() + 1;
        }
        editor.putInt(COUNT_FOR_RATING, count);
        editor.commit();
    }

    public int getCountForRating() {
        return pref.getInt(COUNT_FOR_RATING, 0);
    }

    public String getRating() {
        return pref.getString(RATING, "1");
    }

    public void setRating(String value) {
        editor.putString(RATING, value);
        editor.commit();
    }

    /**
     * getIsSecureLogin reads, and setSecure writes, the key "is_secure_login"; it returns "" when
     * unset.
     */
    public String getIsSecureLogin() {
        return pref.getString(SHOW_DMR_OPTION, "");
    }

    public void setSecure(String value) {
        editor.putString(SHOW_DMR_OPTION, value);
        editor.commit();
    }

    public void setCheckTypingSec(long value) {
        editor.putLong(CHECK_TYPING_SEC, value);
        editor.commit();
    }

    /**
     * Stored as a long; defaults to 1000 when setCheckTypingSec has never run.
     */
    public long getTypingSec() {
        return pref.getLong(CHECK_TYPING_SEC, 1000L);
    }

    /**
     * Backed by the key "is_gateway" through the constant SHOW_DMR_BIT; returns "" when unset.
     */
    public String getIsGateway() {
        return pref.getString(SHOW_DMR_BIT, "");
    }

    public void setIsGateway(String value) {
        editor.putString(SHOW_DMR_BIT, value);
        editor.commit();
    }

    public String getAgencyName() {
        return pref.getString(AGENCY_NAME, "");
    }

    public void setAgencyName(String value) {
        editor.putString(AGENCY_NAME, value);
        editor.commit();
    }

    public void setDmrLocation(String value) {
        editor.putString(DMR_LOCATION, value);
        editor.commit();
    }

    /**
     * Returns "0" when no location has been saved.
     */
    public String getDmrLocation() {
        return pref.getString(DMR_LOCATION, "0");
    }
}
