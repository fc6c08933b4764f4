/*
 * Hands out one writable SQLiteDatabase obtained from a static DBopenhelper. Callers must pair
 * every openDatabase with exactly one closeDatabase, so that the shared counter drops to zero only
 * after the last user is done. All methods are synchronized, on the class for the static ones and
 * on the instance for the rest.
 */
package com.evtato.hqb.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共用一个数据库连接：每次openDatabase计数加一，closeDatabase减到0时才真正关闭
 */
public class DBManager {
    private static DBManager instance;
    private static DBopenhelper helper;
    private final AtomicInteger openCounter = new AtomicInteger();
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(DBopenhelper dbHelper) {
        // A different helper replaces the manager, and the new manager starts with a fresh
        // counter.
        if (instance == null || helper != dbHelper) {
            instance = new DBManager();
            helper = dbHelper;
        }
    }

    public static synchronized DBManager getInstance(DBopenhelper dbHelper) {
        if (instance == null) {
            initializeInstance(dbHelper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Also reopens when the database was closed or was never fetched.
        if (openCounter.incrementAndGet() == 1 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Two opens followed by one close leave the count at 1 and the connection open; extra
        // closes are clamped back to 0.
        if (openCounter.decrementAndGet() <= 0) {
            openCounter.set(0);
            if (database != null) {
                database.close();
            }
        }
    }
}
