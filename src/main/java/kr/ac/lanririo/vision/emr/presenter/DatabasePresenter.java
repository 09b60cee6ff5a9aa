/*
 * Implements the presenter operations directly on an EmrDatabase, on the calling thread. Each
 * method runs one or two database calls inside a try block and then reports the result to
 * adminCallback, userCallback or recordCallback. A failure is reported through that same
 * callback's onError instead. Inserts of results and users read the new row back by the id the
 * insert returned, while updates and deletes hand the caller's own object back. The matching
 * callback must be set before each call, since it is used both on success and in the catch blocks.
 */
package kr.ac.lanririo.vision.emr.presenter;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.db.EmrDatabase;
import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;

// Error codes passed to the callbacks: -2 for database errors, -1 for any other error.
public class DatabasePresenter extends BasePresenter {

    private Context context;
    /**
     * Created once in the constructor and shared by every operation; all queries and writes go
     * through it.
     */
    private EmrDatabase database;

    public DatabasePresenter(Context context) {
        this.context = context;
        this.database = new EmrDatabase(context, "EMR", null, 1);
    }

    @Override
    public void countUsers() {
        int userCount;
        try {
            userCount = database.countPatients();

            // The callback call sits inside the try, so an exception thrown by onCountLoaded
            // itself is also caught and reported through onError. The same holds in every method
            // here.
            userCallback.onCountLoaded(userCount);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            // getMessage() can be null for some exceptions, so onError may receive a null message.
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void searchRecords(int userId, int count, String fromDate, String toDate) {
        ArrayList<ExamResult> results;

        try {
            // count, fromDate and toDate go to getResults as they are; this method does no
            // checking of ranges or date format.
            results = database.getResults(userId, count, fromDate, toDate);

            // The result goes to recordCallback, not userCallback, even though the search is keyed
            // by a userId.
            recordCallback.onRecordsLoaded(results);

        } catch (SQLiteException sqliteException) {
            recordCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            recordCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void saveAdmin(Admin admin) {
        Admin stored;

        try {
            database.insertAdmin(admin);
            // The saved admin is read back with getAdmin() rather than by row id, so the callback
            // receives whatever getAdmin() returns after the insert.
            stored = database.getAdmin();

            // Reported through onAdminLoaded, the single-admin path, while loadAdmin uses
            // onAdminsLoaded with a list.
            adminCallback.onAdminLoaded(stored);

        } catch (SQLiteException sqliteException) {
            adminCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            adminCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addEntry(ExamResult r) {
        long row;
        ExamResult record;

        try {
            // insertResult returns the new row id, and getResult reads that row back, so the
            // callback gets the record as stored rather than the object passed in.
            row = database.insertResult(r);
            record = database.getResult(row);

            recordCallback.onRecordLoaded(record);

        } catch (SQLiteException sqliteException) {
            recordCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            recordCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addUser(User user) {
        long row;
        User added;

        try {
            row = database.insertPatient(user);
            // Same insert-then-read-back pattern as addEntry, keyed on the row id from
            // insertPatient.
            added = database.getPatient(row);

            userCallback.onUserLoaded(added);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateNextTestDay(User user, String date) {
        try {
            database.updateNextTestDay(user, date);

            // Hands back the caller's User instance, not a re-read row; this method does not
            // itself set date on it.
            userCallback.onUserChanged(user);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadUsers() {
        ArrayList<User> users;

        try {
            users = database.getAllPatients();

            userCallback.onUsersLoaded(users);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateAdmin(Admin admin) {
        try {
            // Only onDone is signalled here. No admin is passed back.
            database.updateAdmin(admin);

            adminCallback.onDone();

        } catch (SQLiteException sqliteException) {
            adminCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            adminCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateUser(User user) {
        try {
            database.updatePatient(user);

            // Reports through onUserChanged with the passed-in User, as updateNextTestDay does.
            userCallback.onUserChanged(user);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void countAdmins() {
        int adminCount;

        try {
            // Reports to adminCallback's onCountLoaded, which is separate from the userCallback
            // onCountLoaded that countUsers uses.
            adminCount = database.countAdmins();

            adminCallback.onCountLoaded(adminCount);

        } catch (SQLiteException sqliteException) {
            adminCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            adminCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void deleteUser(User user) {
        try {
            database.deletePatient(user);

            // onUserDeleted receives the same User that was passed in, so callers can match it by
            // reference in their own lists.
            userCallback.onUserDeleted(user);

        } catch (SQLiteException sqliteException) {
            userCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            userCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadAdmin() {
        Admin admin;
        ArrayList<Admin> data;

        try {
            admin = database.getAdmin();
            // Wraps the single admin in a list so it can go through onAdminsLoaded. If
            // getAdmin() returns null, the list holds one null element rather than being empty.
            data = new ArrayList<>();
            data.add(admin);

            adminCallback.onAdminsLoaded(data);

        } catch (SQLiteException sqliteException) {
            adminCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            adminCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }
}
