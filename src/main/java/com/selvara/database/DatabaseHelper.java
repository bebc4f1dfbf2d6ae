/*
 * Creates, drops and hands out the ORMLite tables and DAOs for six stored model types. onCreate
 * makes every table that is missing. onUpgrade drops all six when the version rises and then
 * reruns onCreate, so stored rows do not survive a version bump. Each DAO getter fills its cache
 * field on the first call. close empties every cache, so the next call fetches a fresh DAO.
 */
package com.selvara.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.S2i.s2i.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.RLog;

import java.sql.SQLException;

/**
 * This ORMLite helper opens Selvara.db at DbConst.DB_VERSION using the table config in
 * R.raw.ormlite_config. Each DAO is created on first request and then cached.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	Context context;
	/**
	 * Lazily filled DAO caches, one per table. Null means not yet fetched or cleared by close.
	 */
	private Dao<NanogridDecodersResponseModel, Integer> nanogridDecoderDao = null;
	private Dao<Nanogrid, Integer> NanogridDao = null;
	private Dao<NanogridProduct, Integer> nanogridProductDao = null;
    private Dao<S2iShowHistoryDto, Integer> showHistoryDao = null;
	private Dao<DecodeRecord, Integer> decodeRecordDao = null;
	private Dao<DecodeInfo, Integer> decodeInfosDao = null;

    public DatabaseHelper(Context context) {
        super(context, DbConst.DB_NAME, null, DbConst.DB_VERSION, R.raw.ormlite_config);
        RLog.i("S2iDataBase","DatabaseHelper");
        this.context = context;
    }

	/**
	 * 创建所有table的入口===================
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        RLog.i("S2iDataBase","onCreate");

		try {
			// Uses the helper's connectionSource field, not the source parameter. Tables are made
			// in this order, and an SQLException stops at the failing table, skipping the rest and
			// initData. The exception is only logged, so callers are never told.
			TableUtils.createTableIfNotExists(connectionSource,
					NanogridDecodersResponseModel.class);

			TableUtils.createTableIfNotExists(connectionSource,
					Nanogrid.class);

			TableUtils.createTableIfNotExists(connectionSource,
					NanogridProduct.class);
			TableUtils.createTableIfNotExists(connectionSource,
					S2iShowHistoryDto.class);
			TableUtils.createTableIfNotExists(connectionSource, DecodeRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, DecodeInfo.class);
			// Runs only after all six tables exist, and its body is empty.
			initData();
		} catch (SQLException e) {
			RLog.i("LJLDecodeRecordDto","创建数据库出错" + e);
			e.printStackTrace();
		}
	}
	/**
	 * 删除所有table的入口==============
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        RLog.i("S2iDataBase","数据库升级被调用");
		// Equal or lower versions skip the drops but still reach onCreate below, which only adds
		// missing tables.
		if (newVersion > oldVersion) {
            try {
                // UPGRADE
                TableUtils.dropTable(connectionSource,
						NanogridDecodersResponseModel.class, true);
                TableUtils.dropTable(connectionSource,
						Nanogrid.class, true);
                TableUtils.dropTable(connectionSource,
						NanogridProduct.class, true);
                TableUtils.dropTable(connectionSource,
						S2iShowHistoryDto.class, true);
                TableUtils.dropTable(connectionSource, DecodeRecord.class,true);
                TableUtils.dropTable(connectionSource, DecodeInfo.class,true);
			} catch (SQLException e) {
				// A failed drop is only logged, and onCreate below still runs to recreate whatever
				// is absent.
				RLog.e("S2iDataBase","删除数据库失败，导致升级数据库失败");
			}
		}
		// Sits outside the if, so every upgrade call rebuilds missing tables. Going from 8 to 9,
		// for example, drops all six and recreates them empty.
		onCreate(database, connectionSource);
	}

	@Override
	public void close() {
		// Closes the connection first, then nulls the DAO fields so no cached DAO outlives it.
		super.close();
		nanogridDecoderDao = null;
		NanogridDao = null;
		nanogridProductDao = null;
        showHistoryDao = null;
		decodeRecordDao = null;
		decodeInfosDao = null;
    }

	private void initData() {

	}

	public Dao<NanogridDecodersResponseModel, Integer> getNanogridDecoderDao()
			throws SQLException {
		// Fetched once via getDao and then cached. Each getter below follows this pattern and can
		// throw SQLException only on its first fetch.
		if (nanogridDecoderDao == null) {
			nanogridDecoderDao = getDao(NanogridDecodersResponseModel.class);
		}
		return nanogridDecoderDao;
	}

	public Dao<Nanogrid, Integer> getNanogridDao()
			throws SQLException {
		if (NanogridDao == null) {
			NanogridDao = getDao(Nanogrid.class);
		}
		return NanogridDao;
	}

	public Dao<NanogridProduct, Integer> getNanogridProductDao()
			throws SQLException {
		if (nanogridProductDao == null) {
			nanogridProductDao = getDao(NanogridProduct.class);
		}
		return nanogridProductDao;
	}

	public Dao<S2iShowHistoryDto, Integer> getShowHistoryDao()
            throws SQLException {
        if (showHistoryDao == null) {
            showHistoryDao = getDao(S2iShowHistoryDto.class);
        }
        return showHistoryDao;
    }

	public Dao<DecodeRecord, Integer> getDecodeRecordDao() throws SQLException {
		if (decodeRecordDao == null) {
			decodeRecordDao = getDao(DecodeRecord.class);
		}
		return decodeRecordDao;
	}

	public Dao<DecodeInfo, Integer> getDecodeInfosDao() throws SQLException {
		if (decodeInfosDao == null) {
			decodeInfosDao = getDao(DecodeInfo.class);
		}
		return decodeInfosDao;
	}

}
