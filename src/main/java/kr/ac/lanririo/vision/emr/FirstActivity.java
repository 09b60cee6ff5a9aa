package kr.ac.lanririo.vision.emr;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import com.geo.location.HttpUploader;
import com.geo.location.LocationHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.preferences.ImageUtil;
import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    private PreferenceStore preferences;
    private String location;
    private int selectedLocationIndex = -1;
    private boolean editMode;
    private EditText adminNameEdit;
    private EditText adminPhoneEdit;
    private EditText doctorPhoneEdit;
    private EditText location1Edit;
    private EditText location2Edit;
    private CheckBox collectionCheck;
    private Space phoneSpace;
    private LinearLayout phoneLayout;

    private void showLocationPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.info_location))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new LocationLookupTask().execute("5");
                        preferences.putBoolean("Infor_location", true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        location = "";
                        preferences.putBoolean("Infor_location", false);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showLocationPicker() {

        String[] locations = getResources().getStringArray(R.array.location1);
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, locations);
        DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object object, View view, int position) {
                        location1Edit.setText(adapter.getItem(position).toString());
                        selectedLocationIndex = position;
                        location2Edit.setText("");
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        if (selectedLocationIndex >= 0) {
                            hideKeyboard();
                            showCityPicker();
                        }
                    }
                })
                .setExpanded(false)
                .create()
                .show();
    }

    private void showCityPicker() {

        if (selectedLocationIndex < 0) {
            return;
        }

        String[] cities = null;
        switch (selectedLocationIndex) {
            case 0: cities = getResources().getStringArray(R.array.seoul); break;
            case 1: cities = getResources().getStringArray(R.array.busan); break;
            case 2: cities = getResources().getStringArray(R.array.daegu); break;
            case 3: cities = getResources().getStringArray(R.array.incheon); break;
            case 4: cities = getResources().getStringArray(R.array.gwangju); break;
            case 5: cities = getResources().getStringArray(R.array.daejeon); break;
            case 6: cities = getResources().getStringArray(R.array.ulsan); break;
            case 7: cities = getResources().getStringArray(R.array.sejong); break;
            case 8: cities = getResources().getStringArray(R.array.geonggi); break;
            case 9: cities = getResources().getStringArray(R.array.kangwon); break;
            case 10: cities = getResources().getStringArray(R.array.chungbuk); break;
            case 11: cities = getResources().getStringArray(R.array.chungnam); break;
            case 12: cities = getResources().getStringArray(R.array.jeonbuk); break;
            case 13: cities = getResources().getStringArray(R.array.jeonnam); break;
            case 14: cities = getResources().getStringArray(R.array.gyeongbuk); break;
            case 15: cities = getResources().getStringArray(R.array.gyeongnam); break;
            case 16: cities = getResources().getStringArray(R.array.jeju); break;
            default: break;
        }

        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, cities);
        DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object object, View view, int position) {
                        location2Edit.setText(adapter.getItem(position).toString());
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .create()
                .show();
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(adminNameEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(adminPhoneEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(doctorPhoneEdit.getWindowToken(), 0);
    }

    private Admin currentAdmin;
    private void loadAdminForEdit() {

        BasePresenter presenter = MainApp.instance.getManager();
        presenter.setAdminCallback(new BasePresenter.AdminCallback() {
            @Override
            public void onAdminLoaded(Admin admin) {
            }

            @Override
            public void onCountLoaded(int count) {
            }

            @Override
            public void onDone() {
            }

            @Override
            public void onError(int code, String errMessage) {
            }

            @Override
            public void onAdminsLoaded(ArrayList<Admin> admins) {
                if (admins.size() > 0) {
                    String[] locations = getResources().getStringArray(R.array.location1);
                    currentAdmin = admins.get(0);

                    adminNameEdit.setText(currentAdmin.getAdminName());
                    adminPhoneEdit.setText(currentAdmin.getAdminPhone());
                    location = currentAdmin.getLocation();

                    if (adminPhoneEdit.getText().toString().length() > 0) {
                        String phoneNumber = ImageUtil.getPhoneNumber(FirstActivity.this);
                        if (adminPhoneEdit.getText().toString().equals(phoneNumber)) {
                            adminPhoneEdit.setEnabled(false);
                        } else {
                            phoneSpace.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    okButton.setText(getString(R.string.modify));
                }
            }
        });
        presenter.loadAdmin();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnOK) {
            String adminName = adminNameEdit.getText().toString();
            String adminPhone = adminPhoneEdit.getText().toString();

            if (adminName == null || adminName.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.admin_name_input), Toast.LENGTH_LONG).show();
                return;
            }

            if (adminPhone == null || adminPhone.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.admin_phone_input), Toast.LENGTH_LONG).show();
                return;
            }

            if (location == null || location.length() == 0) {
                location = "";
            }
            preferences.putBoolean("Infor_collection", true);

            final Admin admin = editMode ? currentAdmin : new Admin();
            admin.setAdminName(adminName);
            admin.setAdminPhone(adminPhone);
            admin.setLocation(location);

            BasePresenter presenter = MainApp.instance.getManager();
            presenter.setAdminCallback(new BasePresenter.AdminCallback() {
                @Override
                public void onAdminsLoaded(ArrayList<Admin> admins) {
                }

                @Override
                public void onCountLoaded(int count) {
                }

                @Override
                public void onError(int code, String errMessage) {
                }

                @Override
                public void onAdminLoaded(Admin admin) {

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish(); // close current activity
                }

                @Override
                public void onDone() {
                    finish();
                }
            });

            String[][] localParams = {
                    {"adminName", ""},
                    {"adminPhone", ""},
                    {"doctorPhone", ""},
                    {"info3", ""},
                    {"language", ""},
                    {"regDt", ""}};
            localParams[0][1] = adminName;
            localParams[1][1] = adminPhone;
            localParams[3][1] = location;
            localParams[4][1] = getString(R.string.language);

            if (editMode) {
                presenter.updateAdmin(admin);
                localParams[5][1] = admin.getRegDate();
            } else {
                presenter.saveAdmin(admin);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = dateFormat.format(new Date());
                localParams[5][1] = currentDate;
            }
            String mobile = "";
            if (!editMode && mobile.length() > 0) {
                preferences.putBoolean("sms_alarm", true);
            }

            new AdminSaveTask().execute(localParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        preferences = new PreferenceStore(this);

        adminNameEdit = (EditText) findViewById(R.id.editAdminName);
        adminPhoneEdit = (EditText) findViewById(R.id.editAdminPhone);
        doctorPhoneEdit = (EditText) findViewById(R.id.editDoctorPhone);
        location1Edit = (EditText) findViewById(R.id.editLocation1);
        location2Edit = (EditText) findViewById(R.id.editLocation2);
        location1Edit.setInputType(InputType.TYPE_NULL);
        location2Edit.setInputType(InputType.TYPE_NULL);

        collectionCheck = (CheckBox) findViewById(R.id.checkCollection);
        collectionCheck.setChecked(preferences.getBoolean("Infor_collection", false));

        phoneSpace = (Space) findViewById(R.id.spacePhone);
        phoneLayout = (LinearLayout) findViewById(R.id.layoutPhone);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                LocationHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!preferences.getBoolean("Infor_location", false)) {
                showLocationPermissionDialog();
            }
        }

        location1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    showLocationPicker();
                }
            }
        });

        location2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (selectedLocationIndex < 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.admin_location_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    hideKeyboard();
                    showCityPicker();
                }
            }
        });

        editMode = getIntent().getBooleanExtra("edit_mode", false);

        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);

        if (editMode) {

            setTitle(getString(R.string.change_admin));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            loadAdminForEdit();
        } else {

            adminPhoneEdit.setText(ImageUtil.getPhoneNumber(this));
            if (adminPhoneEdit.getText().toString().length() > 0) {
                adminPhoneEdit.setEnabled(false);
            } else {
                phoneSpace.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
            }

            adminNameEdit.requestFocus();
            adminNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(adminNameEdit, 0);
                }
            }, 50);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private class LocationLookupTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog = new ProgressDialog(FirstActivity.this);
        private String locationName = "";
        @Override
        protected Void doInBackground(String... params) {

            if (params[0] != null) {
                int maxResults = Integer.parseInt(params[0]);
                locationName = LocationHelper.getLocationAddress(FirstActivity.this, maxResults);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (locationName.length() > 0) {
                Toast.makeText(FirstActivity.this, locationName, Toast.LENGTH_LONG).show();
            }
            location = locationName;
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.get_locationr));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private Button okButton;
    private class AdminSaveTask extends AsyncTask<String[], Void, Void> {

        private String response = "";

        protected Void sendAdmin(String[]... params) {

            response = HttpUploader.postForm("https://203.0.113.10/admin.jsp", params, 5000);
            return null;
        }
        @Override
        protected Void doInBackground(String[]... params) {
            return sendAdmin(params);
        }
        @Override
        protected void onPostExecute(Void result) {
            handleSaveResult(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        private void handleSaveResult(Void result) {

            super.onPostExecute(result);
            if (response == null || response.equals("0") || response.equals("P") || response.equals("T") || response.equals("X") || response.equals("E")) {
                return;
            }
            response.toUpperCase().equals("OK");
        }
    }
}
