package kr.ac.lanririo.vision.emr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.lanririo.vision.emr.fragment.PetInfoFragment;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;
import me.iwf.photopicker.PhotoPickerActivity;

/** Job 5: add, edit and delete a pet; breed from the dog or cat list or typed in. */
@RunWith(RobolectricTestRunner.class)
public class PetFormTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.storeGuardian("김보호", "01012345678");
    }

    @Test
    public void addedPetIsStoredAndGetsItsPage() throws Exception {
        AppTestSupport.storePet("초코", "0", "푸들", "소형", "2020-01-01", "4", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_add_user);
        UserAddActivity add = start(UserAddActivity.class, shadowOf(main).getNextStartedActivity());

        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dog.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        add.findViewById(R.id.imgProfile).performClick();
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, shadowOf(add).peekNextStartedActivity());
        ((ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        answer(add, picker);

        answer(add, pickBreed(add, 7)); // 비글@중형

        add.findViewById(R.id.editBirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2021, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.editName)).setText("보리");
        ((EditText) add.findViewById(R.id.editWeight)).setText("12.5");
        add.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(add.isFinishing());
        User pet = pets().get(1);
        assertEquals("보리", pet.getName());
        assertEquals("2021-05-09", pet.getBirth());
        assertEquals("비글", pet.getInfo2());
        assertEquals("중형", pet.getSize());
        assertTrue(pet.getProfileImagePath().startsWith(add.getFilesDir().getPath()));
        assertTrue(new File(pet.getProfileImagePath()).length() > 0);
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void breedListsTypedBreedAndMissingFieldsFollowTheirRules() {
        UserAddActivity add = start(UserAddActivity.class, new Intent().putExtra("force", true));
        add.findViewById(R.id.radioCat).performClick();
        SelectPetKindActivity cats = pickBreed(add, 7); // 직접 입력, no size
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.breed_input), ShadowToast.getTextOfLatestToast());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != typed && again.isShowing());
        ((EditText) again.findViewById(R.id.editPetKind)).setText("믹스");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((ListView) cats.findViewById(R.id.listPetKind)).getAdapter().getCount());
        answer(add, cats);
        assertEquals("믹스", ((EditText) add.findViewById(R.id.editBreed)).getText().toString());

        add.findViewById(R.id.radioDog).performClick();
        assertEquals("", ((EditText) add.findViewById(R.id.editBreed)).getText().toString());
        SelectPetKindActivity dogs = pickBreed(add, 16); // 직접 입력@대형
        typed = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.editPetKind)).setText("믹스견");
        typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(add, dogs);

        String[] errors = {add.getString(R.string.user_name_error), add.getString(R.string.user_birth_error),
                add.getString(R.string.user_weight_error)};
        int[] fields = {R.id.editName, R.id.editBirth, R.id.editWeight};
        String[] values = {"해피", "2015-03-02", "30"};
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.btnSave).performClick();
            assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
            assertEquals(0, pets().size());
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        add.findViewById(R.id.btnSave).performClick();
        User pet = pets().get(0);
        assertEquals("믹스견", pet.getInfo2());
        assertEquals("대형", pet.getSize());
        assertEquals("0", pet.getKind());
    }

    @Test
    public void editedPetShowsOnItsPageAndDeletedPetLeavesWithResultsAndPhoto() throws Exception {
        File photo = new File(MainApp.instance.getFilesDir(), "profile_1.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        User first = AppTestSupport.storePet("초코", "1", "샴", "", "2019-06-01", "4", "0");
        first.setProfileImagePath(photo.getPath());
        MainApp.instance.getManager().updateUser(first);
        storeResult(first, "0000000000");
        AppTestSupport.storePet("보리", "0", "비글", "중형", "2020-01-01", "10", "1");
        AppTestSupport.storePet("콩이", "0", "비글", "중형", "2021-01-01", "10", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PetInfoFragment page = (PetInfoFragment) main.getSupportFragmentManager().getFragments().get(0);

        page.getView().findViewById(R.id.txtUserName).performClick();
        // the form gets its own copy of the pet, as on a device, where the intent is parcelled
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserAddActivity edit = start(UserAddActivity.class, Intent.CREATOR.createFromParcel(parcel));
        assertEquals("샴", ((EditText) edit.findViewById(R.id.editBreed)).getText().toString());
        ((EditText) edit.findViewById(R.id.editName)).setText("나비");
        edit.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("나비", pets().get(0).getName());
        assertEquals("나비", ((TextView) page.getView().findViewById(R.id.txtUserName)).getText().toString());
        // the first page, built again after the pager went two pages away, shows the edit too
        ViewPager pager = main.findViewById(R.id.container);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        page = (PetInfoFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        assertEquals("나비", ((TextView) page.getView().findViewById(R.id.txtUserName)).getText().toString());

        page.getView().findViewById(R.id.profile_image).performClick();
        UserAddActivity delete = start(UserAddActivity.class, shadowOf(main).getNextStartedActivity());
        delete.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pets().size());
        assertEquals("보리", pets().get(0).getName());
        assertEquals(0, results(first).size());
        assertFalse(photo.exists());
        assertEquals(2, pager.getAdapter().getCount());
    }

    static SelectPetKindActivity pickBreed(UserAddActivity add, int position) {
        add.findViewById(R.id.editBreed).performClick();
        SelectPetKindActivity select = start(SelectPetKindActivity.class, shadowOf(add).peekNextStartedActivity());
        ((ListView) select.findViewById(R.id.listPetKind)).performItemClick(null, position, 0);
        return select;
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void answer(android.app.Activity caller, android.app.Activity callee) {
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(sent.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void storeResult(User pet, String grades) {
        ExamResult result = new ExamResult();
        result.setUserId(pet.getId());
        result.setResult(grades);
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(new Records());
        manager.addEntry(result);
    }

    static ArrayList<ExamResult> results(User pet) {
        Records records = new Records();
        MainApp.instance.getManager().setRecordCallback(records);
        MainApp.instance.getManager().searchRecords(pet.getId(), 0, null, null);
        return records.list;
    }

    static class Records implements BasePresenter.RecordCallback {
        final ArrayList<ExamResult> list = new ArrayList<>();
        public void onRecordsLoaded(ArrayList<ExamResult> records) { list.addAll(records); }
        public void onRecordLoaded(ExamResult record) { }
        public void onError(int code, String message) { }
    }

    static ArrayList<User> pets() {
        final ArrayList<User> list = new ArrayList<>();
        BasePresenter manager = MainApp.instance.getManager();
        manager.setUserCallback(new BasePresenter.UserCallback() {
            public void onError(int code, String message) { }
            public void onUsersLoaded(ArrayList<User> users) { list.addAll(users); }
            public void onUserLoaded(User user) { }
            public void onUserChanged(User user) { }
            public void onCountLoaded(int count) { }
            public void onUserDeleted(User user) { }
        });
        manager.loadUsers();
        return list;
    }
}
