/*
 * Stand-in for the billing library's launch-counted trial, which no package registry serves.
 * It counts each launch in a record store of the MIDlet suite and reports the trial as expired
 * once the launches pass ALLOWED_LAUNCHES. It never records a purchase: the game always runs as
 * unpaid, and nothing here lifts the count.
 */
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {
    static final int ALLOWED_LAUNCHES = 10;
    static final String STORE_NAME = "trial_launches";

    /**
     * Counts this launch and returns true when the launches so far are past the allowance. A
     * store that cannot be read or written counts as expired.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                int launches = 1;
                if (store.getNumRecords() == 0) {
                    store.addRecord(new byte[] { 1 }, 0, 1);
                } else {
                    byte[] record = store.getRecord(1);
                    launches = (record[0] & 0xff) + 1;
                    if (launches <= 255) {
                        record[0] = (byte) launches;
                        store.setRecord(1, record, 0, 1);
                    }
                }
                return launches > ALLOWED_LAUNCHES;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The library's acknowledgement that the caller checked the trial; the stand-in has nothing
     * to record for it.
     */
    public static void aptxsCheckedExpiration() {
    }
}
