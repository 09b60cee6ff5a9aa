/*
 * Runs the main screen: a navigation drawer, an options menu and a swipeable pager with one
 * PetInfoFragment page per stored user. onCreate registers a broadcast receiver, builds the pager
 * adapter over the shared users list, then asks the app-wide presenter to load users; the answer
 * arrives in onUsersLoaded. Every onResume asks the presenter for the user count. A count of zero
 * opens the add-user screen in forced mode; any other count checks the network and, when online,
 * posts a form in a background task whose reply decides whether a notice dialog appears.
 * Broadcasts for deleted, added and updated users keep the list and pager in step, and only a
 * deletion triggers a full reload.
 */
package kr.ac.lanririo.vision.emr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.geo.location.HttpUploader;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.fragment.PetInfoFragment;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BasePresenter.UserCallback {

    /**
     * Replaced with a new instance by setupPager, both at creation and after a user is deleted, so
     * it must not be cached elsewhere.
     */
    private UserPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * The adapter stores this same list, not a copy. So adapter additions show up here, and
     * users.size() in the receiver gives the new last page. If this field is replaced,
     * setupPager must run again.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * Passes "force" as true only from onCountLoaded when no users exist, and as false from the
     * options menu; the drawer's add-user item sends no such extra at all.
     */
    private void openUserAdd(boolean first) {
        Intent intent = new Intent(MainActivity.this, UserAddActivity.class);
        intent.putExtra("force", first);
        startActivity(intent);
    }

    // For network connection
    private class WelcomeTask extends AsyncTask<String, Integer, Integer> {
        private String welcomeMessage = "";


        protected Integer fetchWelcome(String... query) {
            welcomeMessage =
                    HttpUploader.postForm("http://203.0.113.1/welcome.jsp",
                            new String[][]{{"adminName", "admin"}, {"adminPhone", "1234567890"}},
                            1000 * 5);

            // Keeps the text from the first "Urivet10에" through the first "다." after it; the +2
            // is the length of "다.", so the period is included. Another answer is kept as it came.
            int start = welcomeMessage.indexOf("Urivet10에");
            // When start is -1, String.indexOf treats the negative start index as 0, so end may
            // still be found; the start >= 0 check below is what keeps the text untouched in that
            // case.
            int end = welcomeMessage.indexOf("다.", start);
            if (start >= 0 && end >= 0)
                welcomeMessage = welcomeMessage.substring(start, end + 2);

            // The Integer result is not used; showResult always receives null.
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, so building a dialog here is allowed. A
         * null message, the exact greeting and a screen that has closed meanwhile show nothing.
         */
        protected void showResult(Integer result) {
            super.onPostExecute(result);

            if (welcomeMessage == null || welcomeMessage.equals("Urivet10에 방문을 환영합니다.")
                    || isFinishing() || isDestroyed()) {

            } else {
                // Any other text, including an empty answer, brings up the same network_message
                // dialog that checkNetwork shows when there is no network.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.network_message))
                        .setCancelable(false).setPositiveButton(getString(R.string.identify),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(String... query) {
            return fetchWelcome(query);
        }

        protected void onPostExecute(Integer result) {
            showResult(result);
        }
    }

    // Check network
    private void checkNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null;

            // The "" argument reaches fetchWelcome as its query and is not read there.
            if (isConnected)
                new WelcomeTask().execute("");
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.network_message))
                        .setCancelable(false).setPositiveButton(getString(R.string.identify),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } catch (Exception ex) {
            // Any exception from the system service lookup or the dialog is printed to stderr, and
            // the screen carries on without a message.
            System.err.println(ex);
        }
    }

    /**
     * Builds a fresh adapter around whatever list the users field holds at that moment and
     * attaches it, so the pager rebuilds its pages from that list. It looks up the container view,
     * so it is valid only after setContentView.
     */
    private void setupPager() {
        pagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), users);

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onUserLoaded(User user) {

    }

    // Receive user update events
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_USER_DELETED".equals(action)) {
                users = new ArrayList<>();
                setupPager();
                loadUsers();
            } else if ("ACTION_USER_ADDED".equals(action)) {
                User newUser = intent.getParcelableExtra("user");
                // addUser appends to the same list that users refers to, so users.size() below
                // already counts the new entry.
                pagerAdapter.addUser(newUser);
                pagerAdapter.notifyDataSetChanged();

                // Scrolls to the newly added last page with animation; for example, three users
                // become four, so page index 3 is shown.
                viewPager.setCurrentItem(users.size() - 1, true);
            } else if ("ACTION_USER_UPDATED".equals(action)) {
                // The edited pet replaces its copy in the list, so a page built again shows it.
                User updated = intent.getParcelableExtra("user");
                for (int i = 0; i < users.size(); i++) {
                    // Every entry with a matching id is replaced and no match leaves the list
                    // unchanged. No notifyDataSetChanged follows, so pages already on screen keep
                    // their old data.
                    if (users.get(i).getId() == updated.getId()) users.set(i, updated);
                }
            }
        }
    };

    // Create filter to receive user update events
    private static IntentFilter createUserFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USER_DELETED");
        filter.addAction("ACTION_USER_ADDED");
        filter.addAction("ACTION_USER_UPDATED");
        return filter;
    }

    /**
     * Sets this activity as the callback before loading, so onUsersLoaded lands here.
     */
    private void loadUsers() {
        // MainApp.instance is assigned in MainApp.onCreate, which runs before any activity is
        // created.
        BasePresenter manager = MainApp.instance.getManager();
        manager.setUserCallback(this);
        manager.loadUsers();
    }

    @Override
    public void onError(int error, String message) {
        // Only logs the message, with an empty tag; no error is shown to the user.
        Log.d("", message);
    }

    @Override
    public void onUsersLoaded(ArrayList<User> userList) {
        // An empty result leaves the pager as it is. Otherwise setUsers clears and refills the
        // shared list in place, so the users field sees the same entries without being reassigned.
        if (userList.size() > 0) {
            pagerAdapter.setUsers(userList);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserChanged(User user) {
    }

    @Override
    public void onUserDeleted(User user) {
    }

    @Override
    public void onCountLoaded(int count) {
        // Called with the result of countUsers, which onResume requests every time the screen
        // returns to the foreground, so both branches can run many times.
        if (count == 0) {
            openUserAdd(true);
        } else {
            // Checking network connection
            checkNetwork();
        }
    }

    /**
     * Each known item starts its own screen. The drawer is closed and true is returned for every
     * item, including ids not matched below.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent;

        int id = item.getItemId();

        if (id == R.id.nav_edit_admin) {
            // Edit administrator information
            intent = new Intent(MainActivity.this, FirstActivity.class);
            // edit_mode tells FirstActivity to open the administrator data for editing.
            intent.putExtra("edit_mode", true);
            startActivity(intent);

        } else if (id == R.id.nav_add_user) {
            // Add new user
            intent = new Intent(this, UserAddActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_how_to_use) {
            // How to use
            intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_urine_strip) {
            // Urine strip detail
            intent = new Intent(MainActivity.this, DetailActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_notices) {
            // The page name comes from the language string resource; for example, a value of "en"
            // would give "notices_en.html". WebViewActivity receives only this name under
            // "web_page".
            String url = String.format("notices_%s.html", getString(R.string.language));
            intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_page", url);
            startActivity(intent);

        } else if (id == R.id.nav_urinalysis) {
            String url = String.format("urinalysis_%s.html", getString(R.string.language));
            intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_page", url);
            startActivity(intent);

        } else if (id == R.id.nav_faq) {
            String url = String.format("faq_%s.html", getString(R.string.language));
            intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_page", url);
            startActivity(intent);

        } else if (id == R.id.nav_customer_center) {
            // Customer center
            intent = new Intent(MainActivity.this, CustomerCenterActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_pet_service) {
            startActivity(new Intent(MainActivity.this, PetServiceActivity.class));
        } else if (id == R.id.nav_version_info) {
            // Version information
            intent = new Intent(MainActivity.this, VersionInfoActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it; otherwise the default Back handling
        // applies.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Registered before the first load so that broadcasts sent while the load is running are
        // not missed; it is unregistered in onDestroy.
        registerReceiver(userReceiver, createUserFilter());

        // The adapter must exist before loading, because onUsersLoaded uses pagerAdapter.
        setupPager();
        loadUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // printed and destruction continues.
            unregisterReceiver(userReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_user) {
            openUserAdd(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the callback again on each resume, because the presenter is shared app-wide; this
        // makes sure onCountLoaded lands here and not on another screen.
        BasePresenter manager = MainApp.instance.getManager();
        manager.setUserCallback(this);
        manager.countUsers();
    }

    // User pager adapter
    public class UserPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<User> users = new ArrayList<>();

        public UserPagerAdapter(FragmentManager fm, ArrayList<User> users) {
            super(fm);
            // Keeps the caller's list itself rather than a copy, which the activity's users field
            // depends on.
            this.users = users;
        }

        @Override
        public Fragment getItem(int position) {
            return PetInfoFragment.newInstance(users.get(position));
        }

        public void setUsers(ArrayList<User> userList) {
            // Clears and refills in place instead of swapping references, so the list the activity
            // holds stays the one shown.
            users.clear();
            users.addAll(userList);
        }

        public void addUser(User user) {
            users.add(user);
        }

        @Override
        public int getCount() {
            return users.size();
        }
    }
}
