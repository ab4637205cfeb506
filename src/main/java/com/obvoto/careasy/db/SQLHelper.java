/*
 * Creates and opens the app's local SQLite database file, defining each of its tables as a CREATE
 * TABLE IF NOT EXISTS statement. The platform calls onCreate only when the database file is first
 * created, and it runs those statements there; onUpgrade has no body. getInstance hands out one
 * cached helper built on the application context. closeDB closes that cached helper's database and
 * clears the cache, so the next getInstance call builds a fresh helper.
 */
package com.obvoto.careasy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvoto.careasy.dao.AlarmDao;

public class SQLHelper extends SQLiteOpenHelper
{
	// 定义常量
	public static final String DB_NAME = "database.db"; // 数据库名称
	/**
	 * Passed to SQLiteOpenHelper; an existing database file with a lower stored version makes the
	 * platform call onUpgrade instead of onCreate.
	 */
	public static final int VERSION = 1; // 数据库版本

	/* 定义表结构 */
	// 公务车预约表tb_my_scheduled_bus
	private static final String BUS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_my_scheduled_bus (company TEXT, busname TEXT, starttime TEXT, endtime TEXT, "
			+ "startwork_startlocation TEXT, startwork_endlocation TEXT, gooffwork_startlocation TEXT, gooffwork_endlocation TEXT, "
			+ "result TEXT, message TEXT, busno TEXT PRIMARY KEY);";
	/** 多表的唯一id */
	public static final String ID = "id";
	/** 名字 */
	public static final String NAME = "name";
	/** 电话 */
	public static final String PHONE = "phone";
	/** 排序号 */
	public static final String ORDERID = "orderid";
	/** 选择位置 */
	public static final String SELECTED = "selected";
	/**
	 * Must match the table name written literally inside CREATE_CHANNELITEM_TABLE below, since
	 * code using this constant targets that table.
	 */
	public static final String TABLE_CHANNEL = "ChannelItem";

	// 频道表
	private static final String CREATE_CHANNELITEM_TABLE = "create table if not exists ChannelItem" + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " INTEGER , " + NAME + " TEXT , " + ORDERID
			+ " INTEGER , " + SELECTED + " INTEGER, " + PHONE + " TEXT" + ")";

	// 闹铃表
	private static final String CREATE_ALARM_TABLE = "create table if not exists " + AlarmDao.TABLE_NAME + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + AlarmDao.DATETIME + " TEXT, " + AlarmDao.DELAY
			+ " INTEGER, " + AlarmDao.MILLS + " TEXT )";

	// 车辆选择表
	private static final String CARSELECT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_mycar_select (id TEXT PRIMARY KEY, typename TEXT, carno TEXT,"
			+ "img TEXT, userid TEXT, iszhuanche TEXT, law INTEGER, count INTEGER, selected TEXT);";

	// 自驾驾驶员选择表
	private static final String DRIVERSELFSELECT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_mydriverself_select (id TEXT PRIMARY KEY, name TEXT," + " userid TEXT, img TEXT);";

	// 驾驶员选择表
	private static final String DRIVERSELECT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_mydriver_select (id TEXT PRIMARY KEY, name TEXT,"
			+ " userid TEXT, organid TEXT, img TEXT);";

	// 用车型号选择表
	private static final String CARTYPESELECT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_mycartype_select (id TEXT PRIMARY KEY, typename TEXT,"
			+ " img TEXT, count INTEGER, cartypejson TEXT, selected TEXT, userid TEXT, organid TEXT);";

	// 租赁企业选择表
	private static final String LEACOMPANY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tb_leacompany_select (company_name TEXT,"
			+ " city TEXT, userid TEXT, organid TEXT, phone TEXT, id TEXT PRIMARY KEY);";

	// 上下文
	private final Context context;
	/**
	 * Shared cache read by getInstance and cleared by closeDB; it stays null until the first
	 * getInstance call.
	 */
	private static SQLHelper instance;

	public SQLHelper(Context context)
	{
		// A null cursor factory gives default cursors; the file itself is opened or created
		// lazily, on the first getWritableDatabase or getReadableDatabase call.
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	// 数据库创建时的回调函数
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建表
		db.execSQL(BUS_TABLE_CREATE);
		// Each statement uses IF NOT EXISTS, so running one against a table that already exists
		// leaves that table and its rows unchanged.
		db.execSQL(CREATE_CHANNELITEM_TABLE);
		db.execSQL(CREATE_ALARM_TABLE);
		db.execSQL(CARSELECT_TABLE_CREATE);
		db.execSQL(DRIVERSELFSELECT_TABLE_CREATE);
		db.execSQL(DRIVERSELECT_TABLE_CREATE);
		db.execSQL(CARTYPESELECT_TABLE_CREATE);
		db.execSQL(LEACOMPANY_TABLE_CREATE);
	}

	// 更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	public static SQLHelper getInstance(Context context)
	{
		if (instance == null)
		{
			// Keeping the application context rather than the caller's lets the cached helper
			// outlive whichever screen first asked for it.
			instance = new SQLHelper(context.getApplicationContext());
		}
		return instance;

	}

	private static String getUserDatabaseName()
	{
		return DB_NAME;
	}

	public void closeDB()
	{
		if (instance != null)
		{
			try
			{
				// Acts on the cached instance, not necessarily on this object, and opens the
				// database first if it is not open yet.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cleared even when closing threw, so the next getInstance call always constructs a
			// new helper.
			instance = null;

		}
	}
}
