/*
 * Keeps the running Application object in a static field and creates the single presenter that
 * activities reach through getManager; instance is set before super.onCreate and cleared in
 * onTerminate.
 */
package kr.ac.lanririo.vision.emr;

import android.app.Application;

import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.presenter.DatabasePresenter;

public class MainApp extends Application {
    volatile public static MainApp instance = null;

    private BasePresenter manager;

    public BasePresenter getManager() {
        return manager;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        manager = new DatabasePresenter(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
