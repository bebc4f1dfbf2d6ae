/*
 * Holds the database file name, its schema version and per-table column name strings used by the
 * persistence code.
 */
package com.selvara.database;

public final class DbConst {

    // 数据库名称
    public static final String DB_DIR = "";
    public static final String DB_NAME = "Selvara.db";
    /**
     * DB_DIR prefixed to the file name.
     */
    public static final String DB_PATH = DB_DIR + DB_NAME;

    /**
     * Passed to DatabaseHelper. Raising it makes onUpgrade drop and recreate every table, losing
     * stored rows.
     */
    public static final int DB_VERSION = 9;

	/**
	 * These nested classes only group column-name string constants per table, and none holds
	 * state.
	 */
	public static class NanoGridDecoterTable {

		// 主键
		public static final String COLUMN_ID = "id";
	}

	/**
	 * 产品表
	 * 
	 */
	public static class NanoGridProductTable {

		// 主键
		public static final String COLUMN_ID = "id";
	}

	/**
	 *  S2I历史表
	 *
	 */
	public static class HistoryRecoderTable {

		// 表名
		public static final String TABLE_NAME = "HistoryRecoder";

		// 主键
		public static final String COLUMN_ID = "id";

		// 路径
		public static final String COLUMN_PATH = "path";

		// 名称
		public static final String COLUMN_NAME = "name";

		// EPIC组
		public static final String COLUMN_EPIC_GROUP = "epicGroup";

		// 检测结果
		public static final String COLUMN_DETECT_RESULT = "detectResult";

		// 时间
		public static final String COLUMN_DATE = "date";

		// 状态
		public static final String COLUMN_STATUS = "status";

		// NanogridDecodersResponseModel表主健
		public static final String COLUMN_NANOGRIDID = "NanoGridId";

	}

	/**
	 * 探测记录表
	 * 
	 */
	public static class DecodeRecordTable {

		// NanogridDecodersResponseModel表主键
		public static final String COLUMN_NANOGRIDDECORD_ID = "NanoGridDecoterId";
	}

	/**
	 * 解码信息表
	 * 
	 */
	public static class DecodeInfosTable {

		// NanogridDecodersResponseModel表主键
		public static final String COLUMN_NANOGRIDDECORD_ID = "NanoId";
	}

}
