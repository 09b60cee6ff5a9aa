/*
 * Defines the data operations a presenter offers for admins, users and exam records, and three
 * callback interfaces through which their results come back. Callers set the callback for the kind
 * of data they want before they invoke an operation. The abstract methods return nothing and
 * report only through those callbacks. Errors arrive through each interface's onError with a
 * numeric code and a message.
 */
package kr.ac.lanririo.vision.emr.presenter;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;

public abstract class BasePresenter {

    /**
     * These fields start null. A subclass dereferences whichever one its operation reports to, so
     * the matching setter must run first.
     */
    protected AdminCallback adminCallback;
    protected UserCallback userCallback;
    protected RecordCallback recordCallback;

    public abstract void countUsers();

    public abstract void searchRecords(int userId, int count, String fromDate, String toDate);

    public abstract void saveAdmin(Admin admin);

    public abstract void addEntry(ExamResult result);

    public abstract void addUser(User user);

    public abstract void updateNextTestDay(User user, String date);

    public abstract void loadUsers();

    public abstract void updateAdmin(Admin admin);

    public abstract void updateUser(User user);

    public abstract void countAdmins();

    public abstract void deleteUser(User user);

    public void setAdminCallback(AdminCallback callback) {
        adminCallback = callback;
    }

    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    public void setUserCallback(UserCallback callback) {
        userCallback = callback;
    }

    public abstract void loadAdmin();

    /**
     * Receives admin results: a count, a single admin, a list of admins, or a bare completion
     * signal.
     */
    public interface AdminCallback {
        void onCountLoaded(int count);

        void onDone();

        void onError(int code, String message);

        void onAdminsLoaded(ArrayList<Admin> admins);

        void onAdminLoaded(Admin admin);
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
     * Reports User entries. onUserChanged and onUserDeleted hand back the object the caller
     * passed in.
     */
    public interface UserCallback {
        void onError(int code, String message);
        void onUsersLoaded(ArrayList<User> users);
        void onUserLoaded(User user);
        void onUserChanged(User user);
        /**
         * Carries a user count, separate from AdminCallback's onCountLoaded.
         */
        void onCountLoaded(int count);

        void onUserDeleted(User user);
    }
}
