/*
 * Keeps the values the screens share in plain fields of the single Application object, with no
 * logic beyond getting and setting them. Nothing is saved, so every value returns to its default
 * when the process restarts: flags false, lists and the contacts status null, counts zero. Code
 * that loads data fills the lists and counts here, and each page checks its own reload flag.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

import android.app.Application;

import java.util.ArrayList;

/**
 * The application object: an in-memory cache of the usage values and lists the screens share, and
 * one reload flag per page (calls, SMS, data) raised when stored data changes.
 */
public class MojoAppClass extends Application {

    /**
     * Values for contactsStatus. The setter accepts any string, so code that compares statuses has
     * to use these same constants.
     */
    public static final String CONTACTS_LOADING = "loading";
    public static final String CONTACTS_LOADED = "loaded";

    /**
     * Each flag keeps the last value given to its setter; nothing in this class clears a flag on
     * its own.
     */
    private boolean callReloadNeeded, smsReloadNeeded, dataReloadNeeded, homeOpened;
    /**
     * Each setter keeps the given list itself, not a copy, so a change made to that list elsewhere
     * is seen by every screen reading it. Each list is null until it is first set.
     */
    private ArrayList callRecords, smsRecords, dataRecords, contacts;
    private String contactsStatus;
    /**
     * Counts start at zero. setCallCount below writes callUsage.
     */
    private int callUsage, smsUsage, todayCalls, todaySms;
    private long dataUsage, todayData;

    public boolean isCallReloadNeeded() {
        return callReloadNeeded;
    }

    public void setCallReloadNeeded(boolean callReloadNeeded) {
        this.callReloadNeeded = callReloadNeeded;
    }

    public boolean isSmsReloadNeeded() {
        return smsReloadNeeded;
    }

    public void setSmsReloadNeeded(boolean smsReloadNeeded) {
        this.smsReloadNeeded = smsReloadNeeded;
    }

    public boolean isDataReloadNeeded() {
        return dataReloadNeeded;
    }

    public void setDataReloadNeeded(boolean dataReloadNeeded) {
        this.dataReloadNeeded = dataReloadNeeded;
    }

    public void setHomeOpened(boolean homeOpened) {
        this.homeOpened = homeOpened;
    }

    public ArrayList getCallRecords() {
        return callRecords;
    }

    public void setCallRecords(ArrayList callRecords) {
        this.callRecords = callRecords;
    }

    public ArrayList getSmsRecords() {
        return smsRecords;
    }

    public void setSmsRecords(ArrayList smsRecords) {
        this.smsRecords = smsRecords;
    }

    public ArrayList getDataRecords() {
        return dataRecords;
    }

    public void setDataRecords(ArrayList dataRecords) {
        this.dataRecords = dataRecords;
    }

    /** The contacts FreeOutCalls picks from; null until AppDataLoadTask or LoadCallsTask loads them. */
    public ArrayList getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }

    public String getContactsStatus() {
        return contactsStatus;
    }

    public void setContactsStatus(String contactsStatus) {
        this.contactsStatus = contactsStatus;
    }

    public int getCallUsage() {
        return callUsage;
    }

    /**
     * Named setCallCount, but it stores the value that getCallUsage returns.
     */
    public void setCallCount(int callUsage) {
        this.callUsage = callUsage;
    }

    public int getSmsUsage() {
        return smsUsage;
    }

    public void setSmsUsage(int smsUsage) {
        this.smsUsage = smsUsage;
    }

    public long getDataUsage() {
        return dataUsage;
    }

    public void setDataUsage(long dataUsage) {
        this.dataUsage = dataUsage;
    }

    public int getTodayCalls() {
        return todayCalls;
    }

    public void setTodayCalls(int todayCalls) {
        this.todayCalls = todayCalls;
    }

    public int getTodaySms() {
        return todaySms;
    }

    public void setTodaySms(int todaySms) {
        this.todaySms = todaySms;
    }

    public long getTodayData() {
        return todayData;
    }

    public void setTodayData(long todayData) {
        this.todayData = todayData;
    }
}
