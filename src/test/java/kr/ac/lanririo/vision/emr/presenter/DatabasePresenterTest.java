package kr.ac.lanririo.vision.emr.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.ac.lanririo.vision.emr.MainApp;
import kr.ac.lanririo.vision.emr.db.EmrDatabase;
import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;

/** The data jobs through the presenter that MainApp builds. */
@RunWith(RobolectricTestRunner.class)
public class DatabasePresenterTest {
    private BasePresenter manager;
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() {
        manager = MainApp.instance.getManager();
        manager.setAdminCallback(rec);
        manager.setUserCallback(rec);
        manager.setRecordCallback(rec.results);
    }

    @Test
    public void guardianIsSavedReadBackAndUpdated() {
        Admin admin = new Admin();
        admin.setAdminName("김보호");
        admin.setAdminPhone("01012345678");
        admin.setLocation("서울");
        manager.saveAdmin(admin);
        assertEquals("김보호", rec.admin.getAdminName());
        assertEquals("서울", rec.admin.getInfo3());

        rec.admin.setAdminName("이보호");
        manager.updateAdmin(rec.admin);
        assertTrue(rec.done);
        manager.loadAdmin();
        assertEquals("이보호", rec.admins.get(0).getAdminName());
        assertEquals("01012345678", rec.admins.get(0).getAdminPhone());
        manager.countAdmins();
        assertEquals(1, rec.count);
    }

    @Test
    public void petIsAddedScheduledUpdatedAndRemovedWithItsResultsAndPhoto() throws Exception {
        File photo = new File(MainApp.instance.getFilesDir(), "pet.jpg");
        assertTrue(photo.createNewFile());
        User pet = addPet("초코", photo.getPath());
        assertEquals("초코", pet.getName());
        assertEquals("0", pet.getKind());

        manager.updateNextTestDay(pet, "2030-01-02");
        manager.loadUsers();
        assertEquals("2030-01-02", rec.users.get(0).getNextTestDay());

        pet.setName("코코");
        manager.updateUser(pet);
        assertEquals(pet, rec.changed);
        manager.loadUsers();
        assertEquals("코코", rec.users.get(0).getName());
        assertEquals("2030-01-02", rec.users.get(0).getNextTestDay());

        addResult(pet, "0123012301");
        manager.deleteUser(pet);
        assertEquals(pet, rec.deleted);
        assertFalse(photo.exists());
        manager.countUsers();
        assertEquals(0, rec.count);
        manager.searchRecords(pet.getId(), 0, null, null);
        assertTrue(rec.records.isEmpty());
    }

    @Test
    public void resultsAreSearchedNewestFirstByCountAndByDateRange() {
        User pet = addPet("나비", "");
        addResult(pet, "0000000000");
        addResult(pet, "1111111111");
        ExamResult last = addResult(pet, "2222222222");
        assertEquals(pet.getId(), last.getUserId());

        manager.searchRecords(pet.getId(), 0, null, null);
        assertEquals(3, rec.records.size());
        assertEquals("2222222222", rec.records.get(0).getResult());
        assertEquals("0000000000", rec.records.get(2).getResult());

        manager.searchRecords(pet.getId(), 2, null, null);
        assertEquals(2, rec.records.size());
        assertEquals("1111111111", rec.records.get(1).getResult());

        String today = last.getDate().substring(0, 10);
        manager.searchRecords(pet.getId(), 1, today, today);
        assertEquals(3, rec.records.size());
        manager.searchRecords(pet.getId(), 1, "2000-01-01", "2000-12-31");
        assertTrue(rec.records.isEmpty());
    }

    @Test
    public void errorsReachTheCallbackWithTheirCodes() {
        manager.addUser(null);
        assertEquals(-1, rec.error);

        new EmrDatabase(MainApp.instance, "EMR", null, 1).getWritableDatabase().execSQL("DROP TABLE ADMINS");
        manager.countAdmins();
        assertEquals(-2, rec.error);
        assertNull(rec.admin);
    }

    private User addPet(String name, String photo) {
        User pet = new User();
        pet.setName(name);
        pet.setProfileImagePath(photo);
        pet.setBirth("2020-03-04");
        pet.setWeight("5");
        pet.setInfo1("0");
        manager.addUser(pet);
        return rec.user;
    }

    private ExamResult addResult(User pet, String grades) {
        ExamResult result = new ExamResult();
        result.setUserId(pet.getId());
        result.setResult(grades);
        manager.addEntry(result);
        return rec.record;
    }

    /** Keeps what the presenter last reported. */
    static class Recorder implements BasePresenter.AdminCallback, BasePresenter.UserCallback {
        int count = -9, error;
        boolean done;
        Admin admin;
        ArrayList<Admin> admins;
        User user, changed, deleted;
        ArrayList<User> users;
        ExamResult record;
        ArrayList<ExamResult> records;
        final BasePresenter.RecordCallback results = new BasePresenter.RecordCallback() {
            public void onRecordLoaded(ExamResult r) { record = r; }
            public void onRecordsLoaded(ArrayList<ExamResult> r) { records = r; }
            public void onError(int code, String message) { error = code; }
        };

        public void onCountLoaded(int c) { count = c; }
        public void onDone() { done = true; }
        public void onError(int code, String message) { error = code; }
        public void onAdminsLoaded(ArrayList<Admin> r) { admins = r; }
        public void onAdminLoaded(Admin r) { admin = r; }
        public void onUsersLoaded(ArrayList<User> n) { users = n; }
        public void onUserLoaded(User n) { user = n; }
        public void onUserChanged(User n) { changed = n; }
        public void onUserDeleted(User n) { deleted = n; }
    }
}
