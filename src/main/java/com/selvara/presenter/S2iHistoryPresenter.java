package com.selvara.presenter;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableInfo;
import com.selvara.database.DatabaseHelper;
import com.selvara.database.DbConst;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.RLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the scan history through the DatabaseHelper of S2iClientManager. A history row
 * (S2iShowHistoryDto) keeps the decoder id in NanoGridId; the decoder, its nanogrid and product,
 * its DecodeRecord ("NanoGridDecoterId") and DecodeInfos ("NanoId") are found by that id.
 * Database errors are logged and give null or an empty list.
 */
public class S2iHistoryPresenter {
    private static final String TAG = "S2iHistoryPresenter";

    public S2iHistoryPresenter() {
    }

    private DatabaseHelper getHelper() {
        return S2iClientManager.getInstance().getDatabaseHelper();
    }

    /**
     * Stores the decoder result with its nanogrid, product, decode record and decode infos, then
     * adds the history row. The row's NanoGridId is set to the stored decoder id.
     */
    public void saveData(S2iShowHistoryDto dto, NanogridDecodersResponseModel model) {
        DatabaseHelper helper = getHelper();
        if (helper == null || dto == null) {
            return;
        }
        try {
            if (model != null) {
                Nanogrid nanogrid = model.getNanogrid();
                if (nanogrid != null) {
                    // The product and the nanogrid are stored first, so the rows they refer to exist.
                    if (nanogrid.getNanogridProduct() != null) {
                        store(helper.getNanogridProductDao(), nanogrid.getNanogridProduct());
                    }
                    store(helper.getNanogridDao(), nanogrid);
                }
                store(helper.getNanogridDecoderDao(), model);
                int decoderId = model.getId();
                dto.setNanoGridId(decoderId);

                DecodeRecord record = model.getDecodeRecord();
                if (record != null) {
                    record.setNanogridDecoderId(decoderId);
                    Dao<DecodeRecord, Integer> recordDao = helper.getDecodeRecordDao();
                    deleteByColumn(recordDao, DbConst.DecodeRecordTable.COLUMN_NANOGRIDDECORD_ID, decoderId);
                    store(recordDao, record);
                    saveDecodeInfos(helper.getDecodeInfosDao(), decoderId, record.getDecodeInfos());
                }
            }
            helper.getShowHistoryDao().create(dto);
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "saveData failed", e);
        }
    }

    /**
     * Replaces the decode infos kept for one decoder id.
     */
    private void saveDecodeInfos(Dao<DecodeInfo, Integer> dao, int decoderId, List<DecodeInfo> infos) throws SQLException {
        deleteByColumn(dao, DbConst.DecodeInfosTable.COLUMN_NANOGRIDDECORD_ID, decoderId);
        if (infos == null) {
            return;
        }
        FieldType decoderIdField = null;
        if (dao instanceof BaseDaoImpl) {
            TableInfo<DecodeInfo, Integer> tableInfo = ((BaseDaoImpl<DecodeInfo, Integer>) dao).getTableInfo();
            if (tableInfo.hasColumnName(DbConst.DecodeInfosTable.COLUMN_NANOGRIDDECORD_ID)) {
                decoderIdField = tableInfo.getFieldTypeByColumnName(DbConst.DecodeInfosTable.COLUMN_NANOGRIDDECORD_ID);
            }
        }
        for (DecodeInfo info : infos) {
            if (info == null) {
                continue;
            }
            // Written through the column, whether it is a plain id or a foreign decoder.
            if (decoderIdField != null) {
                decoderIdField.assignField(info, decoderId, false, null);
            }
            store(dao, info);
        }
    }

    private static <T> void store(Dao<T, Integer> dao, T data) throws SQLException {
        // A table without an id column can only take new rows.
        if (dao instanceof BaseDaoImpl && ((BaseDaoImpl<T, Integer>) dao).getTableInfo().getIdField() == null) {
            dao.create(data);
        } else {
            dao.createOrUpdate(data);
        }
    }

    private static <T> void deleteByColumn(Dao<T, Integer> dao, String column, int value) throws SQLException {
        DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq(column, value);
        deleteBuilder.delete();
    }

    /**
     * The product of the nanogrid stored with the decoder of this id, or null.
     */
    public NanogridProduct getProductById(int id) {
        DatabaseHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        NanogridDecodersResponseModel model = getHistoryNanogridById(id);
        if (model == null || model.getNanogrid() == null || model.getNanogrid().getNanogridProduct() == null) {
            return null;
        }
        try {
            return helper.getNanogridProductDao().queryForSameId(model.getNanogrid().getNanogridProduct());
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "getProductById failed", e);
            return null;
        }
    }

    /**
     * The stored decoder result of this id with its nanogrid loaded, or null.
     */
    public NanogridDecodersResponseModel getHistoryNanogridById(int id) {
        DatabaseHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        NanogridDecodersResponseModel model;
        try {
            model = helper.getNanogridDecoderDao().queryForId(id);
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "getHistoryNanogridById failed", e);
            return null;
        }
        if (model != null && model.getNanogrid() != null) {
            try {
                helper.getNanogridDao().refresh(model.getNanogrid());
            } catch (SQLException | RuntimeException e) {
                RLog.e(TAG, "nanogrid refresh failed", e);
            }
        }
        return model;
    }

    /**
     * The decode record stored for the decoder of this id, or null.
     */
    public DecodeRecord getDecodeRecordById(int id) {
        DatabaseHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        try {
            return helper.getDecodeRecordDao().queryBuilder().where()
                    .eq(DbConst.DecodeRecordTable.COLUMN_NANOGRIDDECORD_ID, id).queryForFirst();
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "getDecodeRecordById failed", e);
            return null;
        }
    }

    /**
     * The decode infos stored for the decoder of this id; empty when there are none.
     */
    public List<DecodeInfo> getAllDecodeInfos(int id) {
        DatabaseHelper helper = getHelper();
        if (helper == null) {
            return new ArrayList<>();
        }
        try {
            return helper.getDecodeInfosDao().queryBuilder().where()
                    .eq(DbConst.DecodeInfosTable.COLUMN_NANOGRIDDECORD_ID, id).query();
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "getAllDecodeInfos failed", e);
            return new ArrayList<>();
        }
    }

    /**
     * Every history row, newest first.
     */
    public List<S2iShowHistoryDto> getAllHistoryData() {
        DatabaseHelper helper = getHelper();
        if (helper == null) {
            return new ArrayList<>();
        }
        try {
            return helper.getShowHistoryDao().queryBuilder()
                    .orderBy(DbConst.HistoryRecoderTable.COLUMN_ID, false).query();
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "getAllHistoryData failed", e);
            return new ArrayList<>();
        }
    }

    public void delHistoryDataById(S2iShowHistoryDto dto) {
        DatabaseHelper helper = getHelper();
        if (helper == null || dto == null) {
            return;
        }
        try {
            helper.getShowHistoryDao().deleteById(dto.getId());
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "delHistoryDataById failed", e);
        }
    }

    public void updateRecord(S2iShowHistoryDto dto) {
        DatabaseHelper helper = getHelper();
        if (helper == null || dto == null) {
            return;
        }
        try {
            helper.getShowHistoryDao().update(dto);
        } catch (SQLException | RuntimeException e) {
            RLog.e(TAG, "updateRecord failed", e);
        }
    }
}
