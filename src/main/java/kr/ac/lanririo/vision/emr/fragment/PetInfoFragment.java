/*
 * Shows one pet's profile page: name, photo, age, weight, derived human age, daily kcal and water,
 * the next check date, and a four-way tally of the newest exam result. onCreateView reads the User
 * from the arguments Bundle, binds the views, fills the profile through bindPetInfo, and asks the
 * app-wide BasePresenter for records. The reply arrives in onRecordsLoaded, which feeds
 * countResults and updateLastTestView. A broadcast receiver on the activity redraws the page when
 * a result is added or this pet is edited, matching the pet by id. Picking a later date in a
 * dialog saves it through the presenter, and only after the save is confirmed does it replace the
 * reminder alarm keyed by the pet id.
 */
package kr.ac.lanririo.vision.emr.fragment;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.ac.lanririo.vision.emr.AlarmBroadcast;
import kr.ac.lanririo.vision.emr.HelpActivity;
import kr.ac.lanririo.vision.emr.MainApp;
import kr.ac.lanririo.vision.emr.TakePictureResultActivity;
import kr.ac.lanririo.vision.emr.UserAddActivity;
import kr.ac.lanririo.vision.emr.adapter.RecordAdapter;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.ui.ResultActivity;
import kr.ac.lanririo.vision.emr.urivet.R;

/**
 * 사용자 시험 결과 통계 Fragment
 */
public class PetInfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, BasePresenter.RecordCallback {

    /**
     * 진료 결과 등록 및 사용자 정보 수정 시 동기화
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both actions carry the changed User under "user". The filter matches on action only,
            // not on pet, so each branch first compares ids and ignores broadcasts about other
            // pets.
            if ("ACTION_RESULT_ADDED".equals(action)) {
                User updateUser = intent.getParcelableExtra("user");
                // 마지막 검사 결과 갱신
                if (pet.getId() == updateUser.getId()) {
                    // This only starts the reload; the tally and the last-check text are redrawn
                    // later, in onRecordsLoaded.
                    loadLastTestRecord();
                    String nextDt = nextMonthDate();
                    // The test screen stores this date for a pet that had none; the page shows it.
                    if (pet.getNextTestDay() == null || pet.getNextTestDay().length() == 0) {
                        pet.setNextTestDay(nextDt);
                        nextCheckText.setText(formatDate(nextDt));
                    }
                }
            } else if ("ACTION_USER_UPDATED".equals(action)) {
                User updateUser = intent.getParcelableExtra("user");
                // 사용자 정보 갱신
                if (pet.getId() == updateUser.getId()) {
                    // Replaces the whole held User with the broadcast copy, so later alarm, save
                    // and edit actions use the edited fields. bindPetInfo then redraws every
                    // profile view but leaves the exam tally as it was.
                    pet = updateUser;
                    bindPetInfo();
                }
            }
        }
    };
    /**
     * The pet on show. It is set from the arguments in onCreateView and replaced on
     * ACTION_USER_UPDATED. Its id is matched against broadcasts and is the request code of the
     * alarm PendingIntent.
     */
    private User pet;
    private RecordAdapter resultAdapter;

    private TextView testDateText;
    private TextView lastCheckText;
    private TextView nextCheckText;
    private TextView userNameText;
    private TextView noDataText;

    private TextView ageText;
    private TextView weightText;
    private TextView humanAgeText;
    private TextView kcalText;
    private TextView waterText;

    private TextView result1Text;
    private TextView result2Text;
    private TextView result3Text;
    private TextView result4Text;

    private Button checkButton;
    private Button historyButton;

    private CircleImageView profileImage;
    private View lastTestDateLayout;
    private View lastTestResultLayout;

    /**
     * Newest exam record, or null when the pet has none; updateLastTestView branches on it.
     */
    private ExamResult lastTestRecord;

    /**
     * Counts calendar days from one to two by stepping the earlier midnight forward a day at a
     * time, so the time of day is ignored. Example: 23:50 one evening and 00:10 the next morning
     * give 1. The result is 0, never negative, when two falls on or before one's day.
     */
    private long daysBetween(Date one, Date two) {
        long difference = 0;
        Calendar earlier = startOfDay(one);
        Calendar later = startOfDay(two);
        while (earlier.before(later)) {
            earlier.add(Calendar.DATE, 1);
            difference++;
        }
        return difference;
    }

    /**
     * Copies the date into a Calendar in the default time zone and truncates it to midnight, so
     * two instants on the same local day compare equal.
     */
    private Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Fragment 생성 및 Argument 전달
     *
     * @param user 사용자 데이터
     * @return 사용자 시험 결과 통계 Fragment
     */
    public static PetInfoFragment newInstance(User user) {
        // The User travels in the arguments Bundle, which survives fragment re-creation.
        // onCreateView reads it back under the same "user_data" key.
        PetInfoFragment fragment = new PetInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("user_data", user);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * These strings must match the ones tested in onReceive; an action listed here but not there
     * is received and dropped.
     */
    private static IntentFilter createResultFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RESULT_ADDED");
        filter.addAction("ACTION_USER_UPDATED");

        return filter;
    }

    /**
     * Shows either the latest-result block or the no-data text. The last-check line becomes
     * "today", the day count since the record's timestamp, or "-" when there is no record.
     */
    private void updateLastTestView() {
        // 결과 데이터가 존재 할 경우
        if (lastTestRecord != null) {
            noDataText.setVisibility(View.GONE);
            lastTestResultLayout.setVisibility(View.VISIBLE);

            String testDt = lastTestRecord.getDate();
            // Record dates carry a time of day. formatDate parses them with a date-only pattern,
            // which works because SimpleDateFormat.parse stops after the pattern and ignores the
            // rest.
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = oldFormat.parse(testDt);

                testDateText.setText(formatDate(testDt));

                // Example: a record at 23:00 yesterday and a clock at 08:00 both truncate to
                // midnight one day apart, so "1" and the aday string are shown. On a parse failure
                // both date texts keep their earlier values.
                long days = daysBetween(date, new Date());
                if (days == 0)
                    lastCheckText.setText(getString(R.string.today));
                else
                    lastCheckText.setText(String.format("%d %s", days, getString(R.string.aday)));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            lastTestResultLayout.setVisibility(View.GONE);

            lastCheckText.setText("-");
        }
    }

    /**
     * Redraws every profile view from pet, at creation and after an edit broadcast. Birth, kind,
     * weight and activity level are parsed from strings, so a non-numeric value throws
     * NumberFormatException out of this method.
     */
    private void bindPetInfo() {
        // 이름
        userNameText.setText(pet.getName());
        // With no path, or no file at the path, the image view keeps what it had.
        if (pet.getProfileImagePath() != null && pet.getProfileImagePath().length() > 0) {
            loadProfileImage(pet.getProfileImagePath());
        }

        // 나이
        String[] birthData = pet.getBirth().split("-");
        // Expects a birth date of three '-'-separated numbers, as in "yyyy-MM-dd". Fewer parts or
        // a non-numeric part throws. The month goes 0-based into calculateAgeMonths, which hands
        // the parts to Calendar.set.
        int months = calculateAgeMonths(Integer.valueOf(birthData[0]), Integer.valueOf(birthData[1]) - 1, Integer.valueOf(birthData[2]));
        // Example: 29 months give birthYear 2 and birthMonths 5. Under 12 months only the month
        // part is shown.
        int birthYear = months / 12;
        int birthMonths = months % 12;
        if (birthYear > 0)
            ageText.setText(String.format("%d%s %d%s", birthYear, getString(R.string.birth_year), birthMonths, getString(R.string.birth_month)));
        else
            ageText.setText(String.format("%d%s", birthMonths, getString(R.string.birth_month)));

        // 다음 검사일
        String nextDt = pet.getNextTestDay();
        // A null or empty next check date shows "-".
        if (nextDt != null && nextDt.length() > 0) {
            nextCheckText.setText(formatDate(nextDt));
        } else {
            nextCheckText.setText("-");
        }

        // 체중 (Kg)
        weightText.setText(pet.getWeight() + "Kg");

        // 개, 고양이 체구 종류
        int kind = Integer.valueOf(pet.getKind());
        String type = pet.getSize();

        //인간나이
        int humanAge;
        // kind 1, or a size equal to the current locale's small or middle string, takes the first
        // formula; every other pet takes the second. Example: birthYear 3 gives 24 + 4*1 = 28 on
        // the first branch and 12 + 7*2 = 26 on the second. birthYear 0 gives 16 and 5.
        if (kind == 1 || type.equals(getString(R.string.small)) || type.equals(getString(R.string.middle))) // 고양이, 소형, 중형
            humanAge = 24 + 4 * (birthYear - 2);
        else // 그 외
            humanAge = 12 + 7 * (birthYear - 1);
        humanAgeText.setText(getString(R.string.about) + humanAge + getString(R.string.years));

        // 칼로리 (kcal)
        double weight = Double.valueOf(pet.getWeight());
        int activity;

        activity = Integer.valueOf(pet.getActivityLevel());
        double kcal;
        // kind 0 multiplies rer = 30*weight + 70 by a factor chosen from activity level 1 or from
        // age; every other kind gets 55*weight. Example: weight 10, activity 0 and birthYear 3
        // give rer 370 * 2.0 = 740. At birthYear 7 it is 481. A 4 kg pet of another kind gets 220.
        if (kind == 0) {
            double rer = (30.0 * weight) + 70.0;
            double multiplier;
            // 개
            if (activity == 1) {
                multiplier = 3.0;
            } else {
                if (birthYear >= 7) {
                    // 7세 이상
                    multiplier = 1.3;
                } else {
                    // 7세 미만
                    multiplier = 2.0;
                }
            }
            kcal = rer * multiplier;
        } else {
            // 고양이
            kcal = 55.0 * weight;
        }

        // Math.round returns a long, so the value prints with no decimals.
        kcalText.setText(String.valueOf(Math.round(kcal)) + "kcal");
        // 섭취 수분 (ml)
        double water = kind == 0 ? 50.0 : 40.0;
        int reqWater = (int) Math.round(water * weight);
        waterText.setText(reqWater + getString(R.string.ml_more));
    }

    /**
     * 알람 취소
     */
    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), AlarmBroadcast.class);
        // Builds a PendingIntent with the same target class and request code (the pet id) that
        // scheduleAlarm uses. That lets AlarmManager match and drop this pet's earlier alarm,
        // while alarms under other pets' ids are left alone.
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), pet.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
            sender.cancel();
        }
    }

    /**
     * 마지막 검사 일자 로드
     */
    private void loadLastTestRecord() {
        // Registers this fragment as the record callback before each search, because the reply is
        // handled in onRecordsLoaded. That method reads only the first element of the list.
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(this);
        manager.searchRecords(pet.getId(), 1, null, null);
    }

    /**
     * Returns today plus one calendar month as yyyy-MM-dd. Calendar clamps to the end of a shorter
     * month, so the 31st becomes the 30th when the next month has 30 days.
     */
    private String nextMonthDate() {
        // get next month date
        Date date = new Date();
        SimpleDateFormat writeSdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);

        return writeSdf.format(cal.getTime());
    }

    /**
     * 검사 예약 일자 선택 Picker 표시
     */
    private void showDatePicker() {
        // 오늘 날짜로 기본 설정
        final Calendar c = Calendar.getInstance();

        // The dialog opens on today. A chosen day on or before today shows an error toast and
        // reopens the picker, so the user loops until they pick a later date or cancel. A valid
        // day goes to saveNextCheckDate.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 오늘 날짜 보다 이전을 선택하지 못하게 하기.
                final Calendar curCal = Calendar.getInstance();
                int curYear = curCal.get(Calendar.YEAR);
                int curMonth = curCal.get(Calendar.MONTH); // 0-11
                int curDay = curCal.get(Calendar.DAY_OF_MONTH);

                // 선택한 날짜
                String nextDt = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

                String curDt = String.format("%d-%02d-%02d", curYear, curMonth + 1, curDay);

                // Zero-padded yyyy-MM-dd strings sort in the same order as the dates, so a plain
                // string comparison orders them. Both sides add 1 because Calendar and the picker
                // count months from 0.
                if (nextDt.compareTo(curDt) <= 0) { // 현재 날짜 이전 또는 같을 경우 거부.
                    Toast.makeText(getActivity(), getString(R.string.next_date_error), Toast.LENGTH_LONG).show();
                    showDatePicker();
                } else {
                    // 선택 일자 적용
                    saveNextCheckDate(nextDt);
                }
            }
        };

        // Calendar.MONTH is already 0-based, as the dialog expects, so it passes through
        // unchanged.
        DatePickerDialog picker = new DatePickerDialog(
                getActivity(),
                dateSetListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        picker.show();
    }

    /**
     * 로컬 설정 알람 생성
     */
    private void scheduleAlarm(String nextDt) {
        // Clears any earlier alarm for this pet before a new one is set.
        cancelAlarm();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance();
        try {
            // 선택한 날짜의 하루 전날
            date.setTime(format.parse(nextDt));
            // Example: a picked date on the 1st steps back across the month boundary to the last
            // day of the previous month.
            date.add(Calendar.DAY_OF_MONTH, -1);
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.alarm_error), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), AlarmBroadcast.class);
        // Same target class and request code as in cancelAlarm, which is what lets cancelAlarm
        // find this alarm later.
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), pet.getId(), intent, 0);

        // 알림 설정
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();

        // 하루 전날 정오에 알람
        calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        // From M the idle-permitting exact call is used, so the reminder can still fire while the
        // device idles. KitKat through L use setExact, because plain set may be deferred and
        // batched there. Older versions treat set as exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        else {
            // KitKat below
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * If decoding fails, decodeFile returns null and the image view is cleared.
     */
    private void loadProfileImage(String filePath) {
        File imageFile = new File(filePath);
        if (imageFile.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            profileImage.setImageBitmap(myBitmap);
        }
    }

    /**
     * Reads the first ten characters as digits, one per exam item by position, and maps each digit
     * to one of four grades through that item's table. A digit missing from an item's table is not
     * counted, so the totals can sum to less than ten. Fewer than ten characters throw
     * ArrayIndexOutOfBoundsException. Example: "0000000000" puts item 2 into result3 and the other
     * nine into result1, giving 9, 0, 1, 0.
     */
    private void countResults(String testString) {
        // 10개 검사 항목의 단계별 판정 개수 집계
        int result1Count = 0, result2Count = 0, result3Count = 0, result4Count = 0;

        char[] digits = testString.toCharArray();
        for (int i = 0; i < 10; i++) {
            // A non-digit character gives a value outside every case list, so it is skipped.
            int d = digits[i] - '0';

            switch (i) {
                // Item 0 has only three grades: 0 to 2 map to result1 to result3.
                case 0:
                    switch (d) {
                        case 0:
                            result1Count++;
                            break;
                        case 1:
                            result2Count++;
                            break;
                        case 2:
                            result3Count++;
                            break;
                    }
                    break;

                // Item 1 counts 0 and 1 alike as result1, then 2 to 4 step through result2 to
                // result4.
                case 1:
                    switch (d) {
                        case 0:
                        case 1:
                            result1Count++;
                            break;
                        case 2:
                            result2Count++;
                            break;
                        case 3:
                            result3Count++;
                            break;
                        case 4:
                            result4Count++;
                            break;
                    }
                    break;

                // Item 2 runs in the reverse direction: 0 is result3, and the high values 3 to 5
                // are result1.
                case 2:
                    switch (d) {
                        case 0:
                            result3Count++;
                            break;
                        case 1:
                        case 2:
                            result2Count++;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            result1Count++;
                            break;
                    }
                    break;

                // Items 3 and 8 have no digit for result2; a 2 goes straight to result3.
                case 3:
                    switch (d) {
                        case 0:
                        case 1:
                            result1Count++;
                            break;
                        case 2:
                            result3Count++;
                            break;
                        case 3:
                            result4Count++;
                            break;
                    }
                    break;

                case 4:
                    switch (d) {
                        case 0:
                            result1Count++;
                            break;
                        case 1:
                            result2Count++;
                            break;
                        case 2:
                            result3Count++;
                            break;
                        case 3:
                            result4Count++;
                            break;
                    }
                    break;

                // Item 5 groups 1 to 3 under result2, so only a 5 reaches result4.
                case 5:
                    switch (d) {
                        case 0:
                            result1Count++;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            result2Count++;
                            break;
                        case 4:
                            result3Count++;
                            break;
                        case 5:
                            result4Count++;
                            break;
                    }
                    break;

                case 6:
                    switch (d) {
                        case 0:
                        case 1:
                        case 2:
                            result1Count++;
                            break;
                        case 3:
                            result2Count++;
                            break;
                        case 4:
                            result3Count++;
                            break;
                        case 5:
                            result4Count++;
                            break;
                    }
                    break;

                // Item 7 has no digit that reaches result4.
                case 7:
                    switch (d) {
                        case 0:
                        case 1:
                        case 2:
                            result1Count++;
                            break;
                        case 3:
                            result2Count++;
                            break;
                        case 4:
                            result3Count++;
                            break;
                    }
                    break;

                case 8:
                    switch (d) {
                        case 0:
                        case 1:
                            result1Count++;
                            break;
                        case 2:
                            result3Count++;
                            break;
                        case 3:
                            result4Count++;
                            break;
                    }
                    break;

                case 9:
                    switch (d) {
                        case 0:
                            result1Count++;
                            break;
                        case 1:
                        case 2:
                            result2Count++;
                            break;
                        case 3:
                            result3Count++;
                            break;
                        case 4:
                            result4Count++;
                            break;
                    }
                    break;
            }
        }

        // The counts are written first, and then updateLastTestView shows the block that holds
        // them.
        result1Text.setText(Integer.toString(result1Count));
        result2Text.setText(Integer.toString(result2Count));
        result3Text.setText(Integer.toString(result3Count));
        result4Text.setText(Integer.toString(result4Count));

        updateLastTestView();
    }

    /**
     * Parses only the leading yyyy-MM-dd part, so a full timestamp also works. It writes month and
     * day in a pattern chosen by the language string resource, and anything other than ko or zh
     * gets the abbreviated month name. An unparsable date returns "-".
     */
    private String formatDate(String date) {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        String curFormat;
        Date read = null;
        try {
            read = oldFormat.parse(date);
            SimpleDateFormat writeSdf;
            if (getString(R.string.language).equals("ko")) {
                writeSdf = new SimpleDateFormat("M월 d일");//날짜 형식 지정
            } else if (getString(R.string.language).equals("zh")) {
                writeSdf = new SimpleDateFormat("M月 d日");//날짜 형식 지정
            } else {
                writeSdf = new SimpleDateFormat("MMM d");//날짜 형식 지정
            }
            curFormat = writeSdf.format(read);
        } catch (ParseException e) {
            e.printStackTrace();
            curFormat = "-";
        }
        return curFormat;
    }

    /**
     * Sends the new date to the presenter and waits for onUserChanged before updating pet, the
     * shown date and the alarm. If that callback never arrives, nothing changes locally and
     * onError only logs the message.
     */
    private void saveNextCheckDate(final String nextDt) {
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(this);
        manager.setUserCallback(new BasePresenter.UserCallback() {
            @Override
            public void onUsersLoaded(ArrayList<User> users) {
            }

            @Override
            public void onUserLoaded(User user) {
            }

            @Override
            public void onUserChanged(User user) {
                // The User passed in is not read; only nextDt is written into the local pet.
                pet.setNextTestDay(nextDt);
                nextCheckText.setText(formatDate(nextDt));
                scheduleAlarm(nextDt);
            }

            @Override
            public void onCountLoaded(int countResult) {
            }

            @Override
            public void onUserDeleted(User user) {
            }

            @Override
            public void onError(int code, String message) {
                Log.d("", message);
            }
        });
        manager.updateNextTestDay(pet, nextDt);
    }

    /**
     * month is 0-based, as Calendar.set expects, and the age is measured to the current moment in
     * the default time zone. Example: birth year and month fourteen months back, birth day 20,
     * today the 10th of a 30-day month: 14 + 0 - 1 = 13. On or after the 20th it is 14 + 1 - 1 =
     * 14.
     */
    public int calculateAgeMonths(int year, int month, int dayOfMonth) {
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(year, month, dayOfMonth);

        Calendar today = Calendar.getInstance();
        // offset is 1 when today's day of month has reached the birth day. Otherwise it is 0, or
        // -1 when the month length plus today's day still does not exceed the birth day. The
        // return takes 1 away, so it counts whole months. Example in the same year, three months
        // apart, day not yet reached: 3 + 0 + 0 - 1 = 2.
        int offset = today.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH) < 0 ? (today.getActualMaximum(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH) > 0 ? 0 : -1) : 1;
        return (today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH)) + 12 * (today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)) + offset - 1;
    }

    /**
     * Views are looked up before bindPetInfo and loadLastTestRecord, because both write into them.
     * The receiver is registered last, on the activity, and removed in onDestroy. From Android 13
     * the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
     * app.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet, container, false);
        // 사용자 정보
        pet = getArguments().getParcelable("user_data");

        profileImage = (CircleImageView) view.findViewById(R.id.profile_image);

        // 사용자 이름
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        // 마지막 검사일
        lastCheckText = (TextView) view.findViewById(R.id.txtLastCheckDate);
        // 다음 검사일
        nextCheckText = (TextView) view.findViewById(R.id.txtNextCheckDate);

        // 최신 검사 일
        testDateText = (TextView) view.findViewById(R.id.txtTestDate);

        // 나이
        ageText = (TextView) view.findViewById(R.id.txtAge);
        // 체중
        weightText = (TextView) view.findViewById(R.id.txtWeight);
        // 사람나이
        humanAgeText = (TextView) view.findViewById(R.id.txtHumanAge);
        // 칼로리
        kcalText = (TextView) view.findViewById(R.id.txtKCal);
        // 섭취수분
        waterText = (TextView) view.findViewById(R.id.txtReqWater);

        // 진료 결과 수치
        result1Text = (TextView) view.findViewById(R.id.txtResult1);
        result2Text = (TextView) view.findViewById(R.id.txtResult2);
        result3Text = (TextView) view.findViewById(R.id.txtResult3);
        result4Text = (TextView) view.findViewById(R.id.txtResult4);

        // 결과 데이터 영역
        lastTestResultLayout = view.findViewById(R.id.layoutLastTestResult);

        // 검사하기 버튼
        checkButton = (Button) view.findViewById(R.id.btnCheck);
        // 검사 로그 버튼
        historyButton = (Button) view.findViewById(R.id.btnHistory);
        // 결과 데이터 없음
        noDataText = (TextView) view.findViewById(R.id.txtNoData);

        // 마지막 검사 일
        lastTestDateLayout = view.findViewById(R.id.layoutLastTestDt);

        // The name, photo, buttons and last-check row share this fragment as their click listener,
        // and onClick tells them apart by view id.
        checkButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        lastTestDateLayout.setOnClickListener(this);

        // 사용자 정보 로드 및 표시
        bindPetInfo();
        // 마지막 진료 검사 로드
        loadLastTestRecord();

        // 결과 등록 및 사용자 수정 리시버 등록
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(updateReceiver, createResultFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(updateReceiver, createResultFilter());

        return view;
    }

    @Override
    public void onError(int code, String message) {
        // A failed record search is only logged under an empty tag; the last-test view keeps its
        // previous state.
        Log.d("", message);
    }

    @Override
    public void onRecordsLoaded(ArrayList<ExamResult> records) {
        // Only the first element is used. An empty list clears lastTestRecord and shows the
        // no-data text. With a record, countResults fills the tally and then calls
        // updateLastTestView itself.
        if (records.size() > 0) {
            lastTestRecord = records.get(0);
            countResults(lastTestRecord.getResult());
        } else {
            lastTestRecord = null;
            updateLastTestView();
        }
    }

    @Override
    public void onRecordLoaded(ExamResult record) {

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Each screen-opening branch builds an intent that gets pet under "user" below. The
        // last-check row opens the date picker and returns early, and any other id does nothing.
        if (v.getId() == R.id.btnHistory) {
            intent = new Intent(getActivity(), ResultActivity.class);
        } else if (v.getId() == R.id.btnCheck) {
            intent = new Intent(getActivity(), HelpActivity.class);
            intent.putExtra("enable_skip", true);
        } else if (v.getId() == R.id.txtUserName || v.getId() == R.id.profile_image) {
            intent = new Intent(getActivity(), UserAddActivity.class);
            intent.putExtra("edit_mode", true);
        } else if (v.getId() == R.id.layoutLastTestDt) {
            showDatePicker();
            return;
        } else {
            return;
        }

        intent.putExtra("user", pet);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (resultAdapter.getCount() == 0) return;

        // Header 아이템 위치 보정
        ExamResult item = resultAdapter.getRecord((position - 1));

        Intent intent = new Intent(getActivity(), TakePictureResultActivity.class);
        intent.putExtra("result", item.getResult());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver was registered on the activity, so it is unregistered there. The catch
        // absorbs the IllegalArgumentException that unregisterReceiver throws when the receiver is
        // not registered.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
