package kr.ac.lanririo.vision.emr.presenter;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;

/**
 * Callbacks start out null and are only set through the setters. A concrete presenter calls them
 * on every outcome, including errors, so set the matching callback before calling a method that
 * reports through it.
 */
public abstract class BasePresenter {

    protected SummaryCallback summaryCallback;
    protected NoteCallback noteCallback;
    protected RecordCallback recordCallback;

    public abstract void countNotes();

    public abstract void searchRecords(int year, int month, String search, String sort);

    public abstract void saveRecord(Admin admin);

    public abstract void addEntry(ExamResult result);

    public abstract void addNote(User n);

    public abstract void updateNote(User n, String date);

    public abstract void loadNotes();

    public abstract void deleteRecord(Admin admin);

    public abstract void deleteNote(User n);

    public abstract void countRecords();

    public abstract void archiveNote(User n);

    public void setSummaryCallback(SummaryCallback callback) {
        summaryCallback = callback;
    }

    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    public void setNoteCallback(NoteCallback callback) {
        noteCallback = callback;
    }

    public abstract void loadLatestRecord();

    /**
     * Reports Admin records and counts. onDone carries no payload.
     */
    public interface SummaryCallback {
        void onCountLoaded(int count);

        void onDone();

        void onError(int code, String message);

        void onRecordsLoaded(ArrayList<Admin> records);

        void onRecordLoaded(Admin record);
    }

    /**
     * Reports ExamResult entries, as a list or one at a time.
     */
    public interface RecordCallback {
        void onRecordsLoaded(ArrayList<ExamResult> records);
        void onRecordLoaded(ExamResult record);
        void onError(int code, String message);
    }

    /**
     * Reports User entries. onNoteChanged and onNoteArchived hand back the object the caller
     * passed in.
     */
    public interface NoteCallback {
        void onError(int code, String message);
        void onNotesLoaded(ArrayList<User> notes);
        void onNoteLoaded(User note);
        void onNoteChanged(User note);
        void onCountLoaded(int count);

        void onNoteArchived(User note);
    }
}
