package kr.ac.lanririo.vision.emr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import stubs.server.UrivetServer;

/** Shared by the job tests: the server stand-in on this machine, and stored data. */
public final class AppTestSupport {
    private static HttpServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in once and points the app (emr.server) at it. */
    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = UrivetServer.start(0);
        }
        System.setProperty("emr.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Stores a guardian through the presenter, as FirstActivity does. */
    public static void storeGuardian(String name, String phone) {
        Admin admin = new Admin();
        admin.setAdminName(name);
        admin.setAdminPhone(phone);
        admin.setLocation("");
        BasePresenter manager = MainApp.instance.getManager();
        manager.setAdminCallback(new BasePresenter.AdminCallback() {
            public void onCountLoaded(int count) { }
            public void onDone() { }
            public void onError(int code, String message) { }
            public void onAdminsLoaded(ArrayList<Admin> records) { }
            public void onAdminLoaded(Admin record) { }
        });
        manager.saveAdmin(admin);
    }

    /** Stores a pet through the presenter, as UserAddActivity does, and returns the stored copy. */
    public static User storePet(String name, String kind, String breed, String size, String birth,
                                String weight, String activity) {
        User pet = new User();
        pet.setName(name);
        pet.setProfileImagePath("");
        pet.setBirth(birth);
        pet.setGender("0");
        pet.setWeight(weight);
        pet.setInfo1(kind);
        pet.setInfo2(breed);
        pet.setInfo3(size);
        pet.setInfo4(activity);
        final User[] stored = new User[1];
        BasePresenter manager = MainApp.instance.getManager();
        manager.setUserCallback(new BasePresenter.UserCallback() {
            public void onError(int code, String message) { }
            public void onUsersLoaded(ArrayList<User> users) { }
            public void onUserLoaded(User user) { stored[0] = user; }
            public void onUserChanged(User user) { }
            public void onCountLoaded(int count) { }
            public void onUserDeleted(User user) { }
        });
        manager.addUser(pet);
        return stored[0];
    }
}
