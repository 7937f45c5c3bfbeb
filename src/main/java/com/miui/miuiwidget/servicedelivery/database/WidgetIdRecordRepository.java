/*
 * Process-wide entry point for allocating and releasing widget ids, backed by one writable
 * database and one DAO created on first use. allocateWidgetId reuses a free id recorded for the
 * same signature and type, or asks a caller-supplied generator for a new one and records it as in
 * use. resetRecordStatus marks ids free again. A shared ReentrantLock serialises allocation and
 * release so two callers cannot take the same free row. Most public wrappers log DAO exceptions
 * and return 0, -1 or null instead.
 */
package com.miui.miuiwidget.servicedelivery.database;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class WidgetIdRecordRepository {
    /**
     * Returned by allocateWidgetId when no id could be found or generated; generated ids must be
     * positive to be accepted.
     */
    public static final int INVALID_WIDGET_ID = 0;
    private static final String TAG = "WidgetIdRecordRepository";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile WidgetIdRecordRepository sInstance;

    private MIUIWidgetDBHelper mMiuiWidgetDBHelper;
    private WidgetIdRecordDao mDao;
    private final ReentrantLock lock = new ReentrantLock();

    private WidgetIdRecordRepository(Context context) {
        this.mMiuiWidgetDBHelper = new MIUIWidgetDBHelper(context);
        // Opening the writable database here runs MIUIWidgetDBHelper.onCreate on first launch, so
        // the table exists before the DAO is used.
        this.mDao = new WidgetIdRecordDao(mMiuiWidgetDBHelper.getWritableDatabase());
    }

    public static WidgetIdRecordRepository getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WidgetIdRecordRepository.class) {
                if (sInstance == null) {
                    sInstance = new WidgetIdRecordRepository(context);
                }
            }
        }
        return sInstance;
    }

    public int queryWidgetRecordCount() {
        try {
            return this.mDao.queryWidgetRecordCount();
        } catch (Exception e) {
            Log.e(TAG, "queryWidgetRecordCount", e);
            return 0;
        }
    }

    public int queryMaMlRecordCount() {
        try {
            return this.mDao.queryMaMlRecordCount();
        } catch (Exception e) {
            Log.e(TAG, "queryMaMlRecordCount", e);
            return 0;
        }
    }

    public WidgetIdRecordEntity findRecordByWidgetId(int widgetId) {
        try {
            return this.mDao.findByWidgetId(widgetId);
        } catch (Exception e) {
            Log.e(TAG, "findRecordByConditions error", e);
            return null;
        }
    }

    /**
     * 插入一条可使用的记录
     *
     * @noinspection UnusedReturnValue
     */
    public long insertUsingRecord(int widgetId, int type, String widgetSign) {
        try {
            // The row is always stored with STATUS_USING; the result is the new row id, equal to
            // widgetId, or -1 on failure.
            WidgetIdRecordEntity data = new WidgetIdRecordEntity(widgetId, type, widgetSign, WidgetIdRecordEntity.STATUS_USING);
            long insertId = this.mDao.insert(data);
            Log.i(TAG, "insertRecord widgetId:" + widgetId + "widgetSign:" + widgetSign + "insertId:" + insertId);
            return insertId;
        } catch (Exception e) {
            Log.e(TAG, "insertRecord error", e);
            return -1;
        }
    }

    public int deleteRecord(int widgetId) {
        try {
            return this.mDao.delete(widgetId);
        } catch (Exception e) {
            Log.e(TAG, "deleteRecord error", e);
            return -1;
        }
    }

    public int cleanAllRecord() {
        try {
            this.mDao.deleteAll();
            return -1;
        } catch (Exception e) {
            // Unlike the other wrappers, a failure here is rethrown wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private int updateStatus(WidgetIdRecordEntity widgetIdRecordEntity) {
        if (widgetIdRecordEntity == null) return -1;
        try {
            Log.d(TAG, "updateRecord " + widgetIdRecordEntity.toString());
            return this.mDao.updateRecordStatus(widgetIdRecordEntity.widgetId, widgetIdRecordEntity.status);
        } catch (Exception e) {
            Log.e(TAG, "updateRecord error", e);
            return -1;
        }
    }

    private WidgetIdRecordEntity findRecordByConditions(String widgetSign, int type, int status) {
        try {
            return this.mDao.findByConditions(widgetSign, type, status);
        } catch (Exception e) {
            Log.e(TAG, "findRecordByConditions error", e);
            return null;
        }
    }

    /**
     * Under the lock, first looks for a free row with this signature and type. E.g. a free row
     * with id 7 is flipped to STATUS_USING and 7 is returned. With no such row the generator is
     * called: if it returns 12, a row (12, type, signature, STATUS_USING) is inserted and 12 is
     * returned, while 0, a negative value or a thrown exception gives INVALID_WIDGET_ID.
     */
    public int allocateWidgetId(String signature, int type, Callable<Integer> widgetIdGenerator) {
        lock.lock();
        WidgetIdRecordEntity record = this.findRecordByConditions(signature, type, WidgetIdRecordEntity.STATUS_DEFAULT);
        if (record == null) {
            Log.i(TAG, "allocateWidgetId " + signature + "type:" + type + " record == null");
            try {
                // A null result throws on unboxing in the comparison below and ends in the catch,
                // like any generator failure.
                Integer newWidgetId = widgetIdGenerator.call();
                if (newWidgetId > 0) {
                    // The entity is built only to carry the id out; the stored row comes from
                    // insertUsingRecord and is marked in use.
                    record = new WidgetIdRecordEntity(newWidgetId, type, signature, WidgetIdRecordEntity.STATUS_DEFAULT);
                    this.insertUsingRecord(record.widgetId, type, signature);
                } else {
                    Log.w(TAG, "generate an invalid id:" + newWidgetId);
                }
            } catch (Exception e) {
                Log.e(TAG, "generate id error", e);
            }
        } else {
            Log.i(TAG, "reuse id :" + record.widgetId + "widgetSign:" + signature);
            record.status = WidgetIdRecordEntity.STATUS_USING;
            this.updateStatus(record);
        }
        lock.unlock();
        if (record == null) {
            Log.w(TAG, "cannot get a valid widgetId");
            return INVALID_WIDGET_ID;
        } else {
            return record.widgetId;
        }
    }

    /**
     * Releases one id: only a row with this id that is currently STATUS_USING is set back to
     * STATUS_DEFAULT, making it reusable by a later allocateWidgetId with the same signature and
     * type; other ids or already free rows are left unchanged.
     */
    public void resetRecordStatus(int widgetId) {
        lock.lock();
        try {
            WidgetIdRecordEntity record = this.mDao.findByConditions(widgetId, WidgetIdRecordEntity.STATUS_USING);
            if (record != null) {
                record.status = WidgetIdRecordEntity.STATUS_DEFAULT;
                this.updateStatus(record);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateRecordStatus", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases every in-use id at once, issuing one status update per row while holding the lock.
     */
    public void resetRecordStatus() {
        lock.lock();
        try {
            List<WidgetIdRecordEntity> recordEntityList = this.mDao.findByConditions(WidgetIdRecordEntity.STATUS_USING);
            if (recordEntityList != null) {
                int len = recordEntityList.size();
                Log.d(TAG, "resetRecordStatus size:" + len);
                for (int i = 0; i < len; i++) {
                    WidgetIdRecordEntity recordEntity = recordEntityList.get(i);
                    recordEntity.status = WidgetIdRecordEntity.STATUS_DEFAULT;
                    this.updateStatus(recordEntity);
                }
            } else {
                Log.d(TAG, "resetRecordStatus WidgetIdRecordEntity null");
            }
        } catch (Exception e) {
            Log.e(TAG, "resetRecordStatus", e);
        }

        lock.unlock();
    }
}
