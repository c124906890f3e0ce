/*
 * Holds the titles and counts for three dashboard panels (today, yesterday and month), plus a
 * notification message, all as strings. The seven-argument constructor fills every field. The
 * one-argument form sets only the message and leaves all titles and counts null, so anything
 * reading those getters must handle null. No value is parsed, so the counts are shown as they were
 * received.
 */
package com.b2b.impm.Model;

public class SuHomeDashboard {

    /**
     * Each title pairs with the count declared after it: titleToday with todayCount,
     * titleYesterday with yesterdayCount, and titleMonth with monthCount.
     */
    private String titleToday;
    private String todayCount;
    private String titleYesterday;
    private String yesterdayCount;
    private String titleMonth;
    private String monthCount;
    private String notifyMessage;

    public SuHomeDashboard() {
    }

    public SuHomeDashboard(String titleToday, String todayCount, String titleYesterday, String yesterdayCount, String titleMonth, String monthCount, String notifyMessage) {
        this.titleToday = titleToday;
        this.todayCount = todayCount;
        this.titleYesterday = titleYesterday;
        this.yesterdayCount = yesterdayCount;
        this.titleMonth = titleMonth;
        this.monthCount = monthCount;
        this.notifyMessage = notifyMessage;
    }

    /**
     * Used when only a message is needed; all six panel fields stay null.
     */
    public SuHomeDashboard(String notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    public String getTodayTitle() {
        return titleToday;
    }

    public void setTodayTitle() {
        this.titleToday = titleToday;
    }

    public String getTodayCount() {
        return todayCount;
    }

    public void setTodayCount() {
        this.todayCount = todayCount;
    }

    public String getTitleYesterday() {
        return titleYesterday;
    }

    public void setTitleYesterday() {
        this.titleYesterday = titleYesterday;
    }

    public String getYesterdayCount() {
        return yesterdayCount;
    }

    public void setYesterdayCount() {
        this.yesterdayCount = yesterdayCount;
    }

    public String getTitleMonth() {
        return titleMonth;
    }

    public void setTitleMonth() {
        this.titleMonth = titleMonth;
    }

    public String getMonthCount() {
        return monthCount;
    }

    public void setMonthCount() {
        this.monthCount = monthCount;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public void setNotifyMessage() {
        this.notifyMessage = notifyMessage;
    }
}
