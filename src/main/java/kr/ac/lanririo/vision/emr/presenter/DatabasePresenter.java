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
    private EmrDatabase database;

    public DatabasePresenter(Context context) {
        this.context = context;
        // Opens the database named "EMR" at schema version 1.
        this.database = new EmrDatabase(context, "EMR", null, 1);
    }

    @Override
    public void countNotes() {
        int noteCount;
        try {
            noteCount = database.countPatients();

            // The callback runs synchronously on the calling thread, inside the try. An exception
            // thrown by the callback itself is therefore reported back to the same callback as an
            // error.
            noteCallback.onCountLoaded(noteCount);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void searchRecords(int index, int count, String type, String keyword) {
        ArrayList<ExamResult> results;

        try {
            results = database.getResults(index, count, type, keyword);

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
    public void saveRecord(Admin admin) {
        Admin record;

        try {
            database.insertAdmin(admin);
            // The saved record is read back with getAdmin() rather than by row id, so the callback
            // receives whatever getAdmin() returns after the insert.
            record = database.getAdmin();

            summaryCallback.onRecordLoaded(record);

        } catch (SQLiteException sqliteException) {
            summaryCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            summaryCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addEntry(ExamResult r) {
        long row;
        ExamResult record;

        try {
            // The row id returned by the insert is used to read the stored entry back, so the
            // callback sees the database copy rather than the passed object.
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
    public void addNote(User n) {
        long row;
        User note;

        try {
            // Same read-back pattern: the inserted row id fetches the stored User.
            row = database.insertPatient(n);
            note = database.getPatient(row);

            noteCallback.onNoteLoaded(note);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateNote(User n, String date) {
        try {
            database.updateNextTestDay(n, date);

            // The callback gets the same User that was passed in, not a fresh read. Fields changed
            // only in the database are not reflected in it.
            noteCallback.onNoteChanged(n);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadNotes() {
        ArrayList<User> notes;

        try {
            notes = database.getAllPatients();

            noteCallback.onNotesLoaded(notes);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void deleteRecord(Admin admin) {
        try {
            // Only onDone is signalled here. No record is passed back.
            database.updateAdmin(admin);

            summaryCallback.onDone();

        } catch (SQLiteException sqliteException) {
            summaryCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            summaryCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void deleteNote(User n) {
        try {
            database.updatePatient(n);

            // Reports through onNoteChanged with the passed-in User, as updateNote does.
            noteCallback.onNoteChanged(n);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void countRecords() {
        int recordCount;

        try {
            recordCount = database.countAdmins();

            summaryCallback.onCountLoaded(recordCount);

        } catch (SQLiteException sqliteException) {
            summaryCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            summaryCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void archiveNote(User n) {
        try {
            database.deletePatient(n);

            // The callback receives the passed-in User, so it is still usable after the database
            // call.
            noteCallback.onNoteArchived(n);

        } catch (SQLiteException sqliteException) {
            noteCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            noteCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadLatestRecord() {
        Admin record;
        ArrayList<Admin> data;

        try {
            record = database.getAdmin();
            // Wraps the single record in a list so it can go through onRecordsLoaded. If
            // getAdmin() returns null, the list holds one null element rather than being empty.
            data = new ArrayList<>();
            data.add(record);

            summaryCallback.onRecordsLoaded(data);

        } catch (SQLiteException sqliteException) {
            summaryCallback.onError(-2, sqliteException.getMessage());
            sqliteException.printStackTrace();

        } catch (Exception e) {
            summaryCallback.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }
}
