package com.zeus.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Ares analytics service, which can't be reached here: it keeps what it is sent,
 * in order, one line a call.
 */
public class AresAnalyticsAgent {
    private static final List<String> records = new ArrayList<String>();

    public static List<String> getRecords() {
        return records;
    }

    public static void onEvent(String eventID) {
        records.add("event " + eventID);
    }

    public static void onEvent(String eventID, Map<String, String> attributes) {
        records.add("event " + eventID + " " + attributes);
    }

    public static void onEventValue(String eventID, Map<String, String> attributes, int value) {
        records.add("value " + eventID + " " + attributes + " " + value);
    }

    public static void pay(double money, double coin, int source) {
        records.add("pay " + money + " " + coin + " " + source);
    }

    public static void onPlayerLevel(int level) {
        records.add("level " + level);
    }
}
