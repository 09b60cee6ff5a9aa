package kr.ac.lanririo.vision.emr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

import me.iwf.photopicker.PhotoPicker;

/**
 * Adds, edits ("edit_mode" with "user") or deletes a pet, then tells the other screens through the
 * ACTION_USER_ADDED, ACTION_USER_UPDATED or ACTION_USER_DELETED broadcast with the pet as "user".
 * With "force" (no pet yet) Back leaves the app instead of returning to an empty main screen.
 */
public class UserAddActivity extends AppCompatActivity implements View.OnClickListener, BasePresenter.UserCallback {
    private static final int REQUEST_BREED = 1;
    private static final int REQUEST_PHOTO = 2;

    private EditText nameEdit;
    private EditText birthEdit;
    private EditText weightEdit;
    private EditText breedEdit;
    private RadioGroup genderGroup;
    private RadioGroup kindGroup;
    private CheckBox activeCheck;
    private ImageView profileImage;

    private boolean force;
    private boolean editMode;
    private User user;

    /** INFO3: the text after '@' of a dog breed entry, "" when none came with the breed */
    private String size = "";
    /** the photo chosen in the picker, copied into the app's files on save */
    private String pickedPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add);

        force = getIntent().getBooleanExtra("force", false);
        user = getIntent().getParcelableExtra("user");
        editMode = getIntent().getBooleanExtra("edit_mode", false) && user != null;

        // the forced first pet has no way back to the empty main screen
        getSupportActionBar().setDisplayHomeAsUpEnabled(!force);
        setTitle(editMode ? R.string.user_edit_title : R.string.user_add_title);

        nameEdit = (EditText) findViewById(R.id.editName);
        birthEdit = (EditText) findViewById(R.id.editBirth);
        weightEdit = (EditText) findViewById(R.id.editWeight);
        breedEdit = (EditText) findViewById(R.id.editBreed);
        genderGroup = (RadioGroup) findViewById(R.id.radioGender);
        kindGroup = (RadioGroup) findViewById(R.id.radioKind);
        activeCheck = (CheckBox) findViewById(R.id.checkActive);
        profileImage = (ImageView) findViewById(R.id.imgProfile);
        Button saveButton = (Button) findViewById(R.id.btnSave);
        Button deleteButton = (Button) findViewById(R.id.btnDelete);

        birthEdit.setOnClickListener(this);
        breedEdit.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // a breed belongs to one kind, so changing the kind clears it
        kindGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                breedEdit.setText("");
                size = "";
            }
        });

        if (editMode) {
            fillForm();
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            user = new User();
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void fillForm() {
        nameEdit.setText(user.getName());
        birthEdit.setText(user.getBirth());
        weightEdit.setText(user.getWeight());
        ((RadioButton) findViewById("1".equals(user.getGender()) ? R.id.radioFemale : R.id.radioMale)).setChecked(true);
        ((RadioButton) findViewById("1".equals(user.getKind()) ? R.id.radioCat : R.id.radioDog)).setChecked(true);
        // set after the kind, whose listener clears them
        breedEdit.setText(user.getInfo2());
        size = user.getSize() == null ? "" : user.getSize();
        activeCheck.setChecked("1".equals(user.getActivityLevel()));
        showPhoto(user.getProfileImagePath());
    }

    private void showPhoto(String path) {
        if (path == null || path.length() == 0 || !new File(path).exists()) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            profileImage.setImageBitmap(bitmap);
        }
    }

    private int selectedKind() {
        return kindGroup.getCheckedRadioButtonId() == R.id.radioCat ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editBirth) {
            showDatePicker();
        } else if (id == R.id.editBreed) {
            Intent intent = new Intent(this, SelectPetKindActivity.class);
            intent.putExtra("pet", selectedKind());
            startActivityForResult(intent, REQUEST_BREED);
        } else if (id == R.id.imgProfile) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(false)
                    .setPreviewEnabled(true)
                    .start(this, REQUEST_PHOTO);
        } else if (id == R.id.btnSave) {
            save();
        } else if (id == R.id.btnDelete) {
            BasePresenter manager = MainApp.instance.getManager();
            manager.setUserCallback(this);
            manager.deleteUser(user);
        }
    }

    /**
     * Birth date as "yyyy-MM-dd", starting from the date already entered or today.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        String[] parts = birthEdit.getText().toString().split("-");
        if (parts.length == 3) {
            try {
                c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                // keep today
            }
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthEdit.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        String birth = birthEdit.getText().toString().trim();
        String weight = weightEdit.getText().toString().trim();

        if (name.length() == 0) {
            Toast.makeText(this, getString(R.string.user_name_error), Toast.LENGTH_LONG).show();
            return;
        }
        if (birth.length() == 0) {
            Toast.makeText(this, getString(R.string.user_birth_error), Toast.LENGTH_LONG).show();
            return;
        }
        // the pet page computes kcal and water from the weight as a number
        try {
            Double.parseDouble(weight);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.user_weight_error), Toast.LENGTH_LONG).show();
            return;
        }

        user.setName(name);
        user.setBirth(birth);
        user.setWeight(weight);
        user.setGender(genderGroup.getCheckedRadioButtonId() == R.id.radioFemale ? "1" : "0");
        user.setInfo1(String.valueOf(selectedKind()));
        user.setInfo2(breedEdit.getText().toString());
        user.setInfo3(size);
        user.setInfo4(activeCheck.isChecked() ? "1" : "0");

        if (pickedPhotoPath != null) {
            String copy = copyPhoto(pickedPhotoPath);
            if (copy != null) {
                // the replaced copy is no longer used
                String old = user.getProfileImagePath();
                if (old != null && old.length() > 0) {
                    new File(old).delete();
                }
                user.setProfileImagePath(copy);
            }
        }

        BasePresenter manager = MainApp.instance.getManager();
        manager.setUserCallback(this);
        if (editMode) {
            manager.updateUser(user);
        } else {
            manager.addUser(user);
        }
    }

    /**
     * Copies the chosen photo into the app's files, so it stays when the original goes.
     *
     * @return the copy's path, or null when it could not be copied
     */
    private String copyPhoto(String path) {
        File copy = new File(getFilesDir(), "profile_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = new FileInputStream(path);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            copy.delete();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;

        if (requestCode == REQUEST_BREED) {
            String pet = data.getStringExtra("pet");
            if (pet == null) return;
            // "breed@size" when "extra" is set: the size is the text after '@'
            if (data.getBooleanExtra("extra", false) && pet.indexOf("@") >= 0) {
                size = pet.substring(pet.indexOf("@") + 1);
                pet = pet.substring(0, pet.indexOf("@"));
            } else {
                size = "";
            }
            breedEdit.setText(pet);
        } else if (requestCode == REQUEST_PHOTO) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() > 0) {
                pickedPhotoPath = photos.get(0);
                showPhoto(pickedPhotoPath);
            }
        }
    }

    private void finishWith(String action, User saved) {
        Intent intent = new Intent(action);
        intent.putExtra("user", saved);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onUserLoaded(User saved) {
        finishWith("ACTION_USER_ADDED", saved);
    }

    @Override
    public void onUserChanged(User saved) {
        finishWith("ACTION_USER_UPDATED", saved);
    }

    @Override
    public void onUserDeleted(User saved) {
        finishWith("ACTION_USER_DELETED", saved);
    }

    @Override
    public void onError(int code, String message) {
        Log.d("UserAddActivity", String.valueOf(message));
        Toast.makeText(this, String.valueOf(message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUsersLoaded(ArrayList<User> users) {
    }

    @Override
    public void onCountLoaded(int count) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (force) {
            // no pet yet: leave the app rather than show an empty main screen
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
