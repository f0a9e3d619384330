/*
 * Wraps one RecordStore for reading and writing strings; open must be called before any other
 * method. Every method catches its own exceptions and prints them, so a failure shows up only as
 * null, false, an empty array or no change. Strings are written as the bytes from String.getBytes
 * and rebuilt with new String over the bytes read back, so both directions use the platform
 * default encoding.
 */
package com.tt.j2me.helper.framework;

import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {

    private RecordStore store;

    public RecordStoreManager() {
    }

    public void open(String name) {
        try {
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            System.out.println("Exception at opening RecordStore: " + e.toString());
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Exception at closing RecordStore: " + e.toString());
        }
    }

    public void addRecord(String str) {
        byte[] temp = str.getBytes();
        try {
            store.addRecord(temp, 0, temp.length); //add given record in the end...
        } catch (Exception e) {
            System.out.println("Exception at adding data into RecordStore: " + e.toString());
        }
    }

    public void setRecord(int recordId, String str) {
        byte[] temp = str.getBytes();
        try {
            // Overwrites the existing record with this id rather than adding a new one.
            store.setRecord(recordId, temp, 0, temp.length);
        } catch (Exception e) {
            System.out.println("Exception at adding data into RecordStore: " + e.toString());
        }
    }

    /**
     * Returns false both for an empty store and when the count cannot be read, for example before
     * open.
     */
    public boolean hasRecords() {
        boolean has = false;
        try {
            if (store.getNumRecords() > 0) {
                has = true;
            } else {
                has = false;
            }
        } catch (Exception e) {
            has = false;
            System.out.println("Exception at adding data into RecordStore: " + e.toString());
        }
        return has;
    }

    /**
     * Reads record ids 1 up to getNumRecords in order into ret[id - 1]; any failure throws away
     * the records already read and returns an empty array.
     */
    public String[] readAll() {
        int all = 0;
        String[] ret = null;
        try {
            // One buffer is reused and only grows: a 3-byte record after a 10-byte one reuses the
            // 10-byte buffer, and the length that getRecord returns limits the string to the real
            // record.
            byte[] data = new byte[5];
            ret = new String[all = store.getNumRecords()];
            for (int i = 1; i <= all; i++) {
                if (store.getRecordSize(i) > data.length) {
                    data = new byte[store.getRecordSize(i)];
                }
                int tmp = store.getRecord(i, data, 0);
                ret[i - 1] = new String(data, 0, tmp);
            }
        } catch (Exception e) {
            System.out.println("Exception at reading all the data from RecordStore = "
                    + e.toString());
            ret = new String[0];
        }
        return ret;
    }

    /**
     * Returns null whenever the record cannot be read.
     */
    public String readRecord(int record) {
        String ret = null;
        try {
            byte[] data = new byte[5];
            if (store.getRecordSize(record) > data.length) {
                data = new byte[store.getRecordSize(record)];
            }
            int tmp = store.getRecord(record, data, 0);
            ret = new String(data, 0, tmp);
        } catch (Exception e) {
            System.out.println("Exception at reading one row data from RecordStore = "
                    + e.toString());
            ret = null;
        }
        return ret;
    }
}
