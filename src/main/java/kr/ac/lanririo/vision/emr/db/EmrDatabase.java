/*
 * Wraps one SQLite database with three tables: USERS for patients, RESULTS for exam records linked
 * to a patient by ID_USER, and ADMINS for admin and doctor contact data. It maps rows to and from
 * User, ExamResult and Admin objects. onCreate builds the schema the first time the helper opens
 * the database, and every other method opens it through getReadableDatabase or getWritableDatabase
 * and runs one query or write. Readers pull columns by position, so their indexes must match the
 * column order declared in onCreate. Insert methods stamp REG_DT with the current time as
 * yyyy-MM-dd HH:mm:ss text, the form that getResults filters on and ExamResult parses.
 */
package kr.ac.lanririo.vision.emr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;

/**
 * EMR DB 접근 클래스
 */
public class EmrDatabase extends SQLiteOpenHelper {

	private Context appContext;
	
	/**
	 * Only passes the arguments to SQLiteOpenHelper and keeps the context. The database file is
	 * not opened or created until the first getReadableDatabase or getWritableDatabase call, and
	 * that is when onCreate runs on a new file.
	 */
	public EmrDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.appContext = context;
	}

    /**
     * 검사 환자 하나 insert
     * @param user
     * @return 신규 사용자 ID
     */
	public long insertPatient(User user) {
		SQLiteDatabase db = getWritableDatabase();
    	// Uses local device time. The zero-padded yyyy-MM-dd prefix is what lets getResults
    	// compare dates as plain text.
    	String regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    	
	    //Data 인서트
	    ContentValues values = new ContentValues();
	    values.put("NAME", user.getName());
	    values.put("PROFILE_IMAGE_PATH", user.getProfileImagePath());
	    values.put("BIRTH", user.getBirth());
	    values.put("GENDER", user.getGender());
	    values.put("WEIGHT", user.getWeight());
	    values.put("REG_DT", regDate);

	    values.put("INFO1", user.getInfo1());
	    values.put("INFO2", user.getInfo2());
	    values.put("INFO3", user.getInfo3());
	    values.put("INFO4", user.getInfo4());
	    values.put("INFO5", user.getInfo5());
	    
	    // Returns the new _ID from SQLiteDatabase.insert, or -1 if the insert failed.
	    // NEXT_TEST_DAY is not set here and stays null until updateNextTestDay writes it.
	    return db.insert("USERS", "", values);
	}

    /**
     * 다음 검사 날짜 업데이트
     * @param user
     * @param nextValue 다음 검사 날짜
     * @return update 갯수
     */
    public long updateNextTestDay(User user, String nextValue) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("NEXT_TEST_DAY", nextValue);
        // Matches by _ID only, so the return is the number of rows changed: 1 for a stored
        // patient, 0 if the user's id is not in USERS.
        long num = db.update("USERS",  contentValues, "_ID=?", new String[] {String.valueOf(user.getId())});

        return num;
    }

    /**
     * 모든 사용자 정보 받기
     * @return
     */
	public ArrayList<User> getAllPatients() {
		StringBuffer stringBuf = new StringBuffer();
		// Ordering by _ID lists patients in insertion order, because AUTOINCREMENT ids only grow.
		stringBuf.append(" SELECT * FROM USERS ORDER BY _ID");
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(stringBuf.toString(), null);
		ArrayList<User> users = new ArrayList<User>();

		while (cursor.moveToNext()) {
			User user = new User();
			
			// Columns are read by position in the order onCreate declares them: 0 _ID through 7
			// WEIGHT, then 8 to 12 for INFO1 to INFO5. INFO6 onward are not read.
			user.setId(cursor.getInt(0));
			user.setName(cursor.getString(1));
			user.setProfileImagePath(cursor.getString(2));
			user.setBirth(cursor.getString(3));
			user.setGender(cursor.getString(4));
			user.setRegDate(cursor.getString(5));
			user.setNextTestDay(cursor.getString(6)); // next test day
            user.setWeight(cursor.getString(7));
			user.setInfo1(cursor.getString(8)); //info1
			user.setInfo2(cursor.getString(9)); //info2
			user.setInfo3(cursor.getString(10)); //3
			user.setInfo4(cursor.getString(11));
			user.setInfo5(cursor.getString(12)); //5

			users.add(user);
		}
		// On an empty table the loop never runs, and an empty list is returned rather than null.
		cursor.close();
		return users;
	}

    /**
     * 사용자가 가진 검사 이력 받기
     * @param userId 사용자 ID
     * @param count  받아오고자 하는 갯수
     * @param from_date 리스트 시작 날짜
     * @param to_date 리스트 마지막 날짜
     * @return
     */
	public ArrayList<ExamResult> getResults(int userId, int count, String from_date, String to_date) {
		StringBuffer strBuf = new StringBuffer();
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();

		// Chooses the query in this order. A date range wins when both bounds are given, even if
		// count is positive. Otherwise count > 0 caps the number of rows, and a count of 0 or less
		// returns every record of the user.
		if (from_date != null && to_date != null) {
			// SUBSTR(REG_DT, 1, 10) keeps only the yyyy-MM-dd part, so both bounds must use the
			// same form. BETWEEN includes both end days, so passing the same day twice returns
			// that whole day.
			strBuf.append(" SELECT * FROM RESULTS WHERE (ID_USER = ?) AND (SUBSTR(REG_DT, 1, 10) BETWEEN ? AND ?) ORDER BY _ID DESC ");
			cursor = db.rawQuery(strBuf.toString(), new String[]{String.valueOf(userId), from_date, to_date});
		} else if (count > 0) {
			// Returns the newest records first by _ID. For example, with count 5 and 12 stored
			// records, the 5 most recently inserted come back.
			strBuf.append(" SELECT * FROM RESULTS WHERE ID_USER = ? ORDER BY _ID DESC " + "LIMIT ?");
			cursor = db.rawQuery(strBuf.toString(), new String[]{String.valueOf(userId), String.valueOf(count)});
		} else {
			strBuf.append(" SELECT * FROM RESULTS WHERE ID_USER = ? ORDER BY _ID DESC");
			cursor = db.rawQuery(strBuf.toString(), new String[]{String.valueOf(userId)});
		}
		ArrayList<ExamResult> results = new ArrayList<ExamResult>();

		while (cursor.moveToNext()) {
			ExamResult result = new ExamResult();

			// RESULTS column order is 0 _ID, 1 ID_USER, 2 RESULT, 3 RESULT_IMAGE_PATH, 4 REG_DT.
			// setDate also fills the formatted date.
			result.setRecordId(cursor.getInt(0));
			result.setUserId(cursor.getInt(1));
			result.setResult(cursor.getString(2));
			result.setImagePath(cursor.getString(3));
			result.setDate(cursor.getString(4));

			results.add(result);
		}
		cursor.close();
		return results;
	}

    /**
     * 특정 환자 1명 정보 받기
     * @param id 환자 번호
     * @return
     */
	public User getPatient(long id) {
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append(" SELECT * FROM USERS WHERE _ID = ?");
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(stringBuf.toString(), new String[] {String.valueOf(id)});
		// Stays null when no row has this _ID, so callers must check the return.
		User user = null;
		
		if (cursor.moveToNext()) {
			user = new User();
			user.setId(cursor.getInt(0));
			user.setName(cursor.getString(1));
			user.setProfileImagePath(cursor.getString(2));
			user.setBirth(cursor.getString(3));
			user.setGender(cursor.getString(4));
			user.setRegDate(cursor.getString(5));
			user.setNextTestDay(cursor.getString(6));
            user.setWeight(cursor.getString(7));
			user.setInfo1(cursor.getString(8)); //info1
			user.setInfo2(cursor.getString(9)); //info2
			user.setInfo3(cursor.getString(10)); //3
			user.setInfo4(cursor.getString(11));
			user.setInfo5(cursor.getString(12)); //5
		}
		cursor.close();
		return user;
	}

    /**
     * db에 저장된 환자가 총 몇명인지 받기
     * @return
     */
	public int countPatients() {
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append(" SELECT COUNT(*) FROM USERS ");
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(stringBuf.toString(), null);
		
		// COUNT(*) yields one row even on an empty table, so moveToFirst has a row to land on, and
		// count is 0 in that case.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		
		cursor.close();
		
		return count;
	}

    /**
     * admin 정보 만들기
     * @param admin
     * @return
     */
	public long insertAdmin(Admin admin) {
		SQLiteDatabase db = getWritableDatabase();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String regDate = sdf.format(new Date());
		//Data 인서트
	    ContentValues values = new ContentValues();
	    values.put("ADMIN_NM", admin.getAdminName());
	    values.put("ADMIN_PHONE", admin.getAdminPhone());
	    values.put("DOCTOR_PHONE", admin.getDoctorPhone());
	    values.put("INFO1", admin.getInfo1());
	    values.put("INFO2", admin.getInfo2());
	    values.put("INFO3", admin.getInfo3());
	    values.put("INFO4", admin.getInfo4());
	    values.put("INFO5", admin.getInfo5());
	    values.put("REG_DT", regDate);
	    
	    // Returns the new row's _ID, or -1 on failure. ID_ADMIN is not filled, so it stays null.
	    return db.insert("ADMINS", "", values);
	}

    /**
     * admin 정보 업데이트
     * @param admin
     * @return
     */
	public long updateAdmin(Admin admin) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ADMIN_NM", admin.getAdminName());
	    values.put("ADMIN_PHONE", admin.getAdminPhone());
	    values.put("DOCTOR_PHONE", admin.getDoctorPhone());
	    values.put("INFO1", admin.getInfo1());
	    values.put("INFO2", admin.getInfo2());
	    values.put("INFO3", admin.getInfo3());
	    values.put("INFO4", admin.getInfo4());
	    values.put("INFO5", admin.getInfo5());

	    // Updates the row whose _ID equals admin.getId(). REG_DT keeps its insert time because it
	    // is not in values.
	    long num = db.update("ADMINS",  values, "_ID=?", new String[] {String.valueOf(admin.getId())});

	    return num;
	}

    /**
     * 현재 적용중인 admin(보호자) 정보 받기
     * @return
     */
	public Admin getAdmin() {
	    StringBuffer strBuf = new StringBuffer();
	    // There is no WHERE or ORDER BY, so with several ADMINS rows, whichever row SQLite returns
	    // first is taken.
	    strBuf.append(" SELECT * FROM ADMINS ");
	    SQLiteDatabase db = getReadableDatabase();
	    Cursor cursor = db.rawQuery(strBuf.toString(), null);
	    Admin admin = null;
		
		if (cursor.moveToNext()) {
			admin = new Admin();
			
			// Index 1 is ID_ADMIN and is not read. Names start at index 2, and REG_DT is the last
			// column at 10.
			admin.setId(cursor.getInt(0));
			admin.setAdminName(cursor.getString(2));
			admin.setAdminPhone(cursor.getString(3));
			admin.setDoctorPhone(cursor.getString(4));
			admin.setInfo1(cursor.getString(5));
			admin.setInfo2(cursor.getString(6));
			admin.setInfo3(cursor.getString(7));
			admin.setInfo4(cursor.getString(8));
			admin.setInfo5(cursor.getString(9));
			admin.setRegDate(cursor.getString(10));
		}
		
		cursor.close();
	   
	    return admin;
	}

    /**
     * db에 저장되어 있는 admin 수
     * @return
     */
	public int countAdmins() {
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append(" SELECT COUNT(*) FROM ADMINS ");
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(stringBuf.toString(), null);
		
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		
		cursor.close();
		
		return count;
	}

    /**
     * 검사 결과 하나 받아오기
     * @param id 검사 결과 ID
     * @return
     */
	public ExamResult getResult(long id) {
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append(" SELECT * FROM RESULTS WHERE _ID = ?");
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(stringBuf.toString(), new String[] {String.valueOf(id)});
		ExamResult result = null;
		
		// The result stays null when no exam record has this _ID.
		if (cursor.moveToNext()) {
			result = new ExamResult();
			
			result.setRecordId(cursor.getInt(0));
			result.setUserId(cursor.getInt(1));
			result.setResult(cursor.getString(2));
			result.setImagePath(cursor.getString(3));
			result.setDate(cursor.getString(4));
		}
		cursor.close();
		return result;
	}

    /**
     * 검사(ExamResult) 추가
     * @param result
     * @return 신규 검사 결과 ID
     */
	public long insertResult(ExamResult result) {
		SQLiteDatabase db = getWritableDatabase();
    	String regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    	
	    //Data 인서트
	    ContentValues values = new ContentValues();
	    values.put("ID_USER", result.getUserId());
	    values.put("RESULT", result.getResult());
	    values.put("RESULT_IMAGE_PATH", result.getImagePath());
	    values.put("REG_DT", regDate);
	    
	    // ID_USER links the record to a USERS _ID; nothing here checks that the patient exists.
	    long num = db.insert("RESULTS", "", values);
	    return num;
	}

    /**
     * 환자(user) 정보 업데이트
     * @param user
     * @return update 개수
     */
	public long updatePatient(User user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		// REG_DT and NEXT_TEST_DAY are left out, so an edit keeps the registration time and any
		// scheduled test day.
		values.put("NAME", user.getName());
		values.put("PROFILE_IMAGE_PATH", user.getProfileImagePath());
		values.put("BIRTH", user.getBirth());
		values.put("GENDER", user.getGender());
		values.put("WEIGHT", user.getWeight());
		values.put("INFO1", user.getInfo1());
		values.put("INFO2", user.getInfo2());
		values.put("INFO3", user.getInfo3());
		values.put("INFO4", user.getInfo4());
		values.put("INFO5", user.getInfo5());
		
		long num = db.update("USERS", values, "_ID=?", new String[] {String.valueOf(user.getId())});
		
	    return num;
	}

    /**
     * 환자 삭제
     * @param user
     */
	public void deletePatient(User user) {
		// Runs three steps in sequence: the USERS row first, then every RESULTS row with this
		// ID_USER, then the profile image file.
		SQLiteDatabase db = getWritableDatabase();
		//USERS table에서 해당 유저 정보 삭제
		db.delete("USERS", "_ID=?", new String[] { String.valueOf(user.getId())});
		//RESULT table에서 해당 유저의 검사기록 전부 삭제
		db.delete("RESULTS", "ID_USER=?", new String[] { String.valueOf(user.getId())});
		//해당 유저 프로필 이미지 파일 삭제
		String imagePath = user.getProfileImagePath();
		// A null or empty path means no image was saved, and a path whose file is already gone is
		// skipped as well.
		if (imagePath != null && imagePath.length() > 0) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

    /**
     * SqliteOpenHelper 를 extend하고 있으므로 반드시 정의해야 하는 함수
     */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indexes used by getAllPatients, getPatient,
		// getResults, getResult and getAdmin. Adding or moving a column means updating those
		// reads.
		StringBuffer stringBuf;
		stringBuf = new StringBuffer();
	
		stringBuf.append(" CREATE TABLE USERS ( ");
		// AUTOINCREMENT keeps _ID values from being reused after deletePatient removes rows.
		stringBuf.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		stringBuf.append(" NAME TEXT, ");
		stringBuf.append(" PROFILE_IMAGE_PATH TEXT, ");
		stringBuf.append(" BIRTH TEXT, ");
		stringBuf.append(" GENDER TEXT, ");
		stringBuf.append(" REG_DT TEXT, ");
		stringBuf.append(" NEXT_TEST_DAY TEXT, ");
		stringBuf.append(" WEIGHT TEXT, ");
		stringBuf.append(" INFO1 TEXT, ");
		stringBuf.append(" INFO2 TEXT, ");
		stringBuf.append(" INFO3 TEXT, ");
		stringBuf.append(" INFO4 TEXT, ");
		stringBuf.append(" INFO5 TEXT, ");
		stringBuf.append(" INFO6 TEXT, ");
		stringBuf.append(" INFO7 TEXT, ");
		stringBuf.append(" INFO8 TEXT, ");
		stringBuf.append(" INFO9 TEXT, ");
		stringBuf.append(" INF10 TEXT )");
		
		db.execSQL(stringBuf.toString());
		
		stringBuf = new StringBuffer();
		stringBuf.append(" CREATE TABLE RESULTS ( ");
		stringBuf.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		stringBuf.append(" ID_USER INTEGER, ");
		stringBuf.append(" RESULT TEXT, ");
		stringBuf.append(" RESULT_IMAGE_PATH TEXT, ");
		stringBuf.append(" REG_DT TEXT )");
		
		db.execSQL(stringBuf.toString());
		
		stringBuf = new StringBuffer();
		// The index on ID_USER serves the per-patient lookups in getResults and the bulk delete in
		// deletePatient.
		stringBuf.append(" CREATE INDEX IDX_ID_USER ON RESULTS (ID_USER) ");
		
		db.execSQL(stringBuf.toString());
		
		stringBuf = new StringBuffer();
		stringBuf.append(" CREATE TABLE ADMINS ( ");
		stringBuf.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		stringBuf.append(" ID_ADMIN INTEGER, ");
		stringBuf.append(" ADMIN_NM TEXT, ");
		stringBuf.append(" ADMIN_PHONE TEXT, ");
		stringBuf.append(" DOCTOR_PHONE TEXT, ");
		stringBuf.append(" INFO1 TEXT, ");
		stringBuf.append(" INFO2 TEXT, ");
		stringBuf.append(" INFO3 TEXT, ");
		stringBuf.append(" INFO4 TEXT, ");
		stringBuf.append(" INFO5 TEXT, ");
		stringBuf.append(" REG_DT TEXT )");
		
		db.execSQL(stringBuf.toString());
	}

	/**
	 * The body is empty, so raising the version number leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
