/*
 * Host stand-in: runs the app as its host, Robolectric, would run it on a device. It launches the
 * manifest's launcher and prints what it shows; given a screen's title, it picks that screen on the
 * start screen and prints what the opened screen shows. It starts the feed server's stand-in
 * (FeedServer) first, and runs the services that a screen starts. It is not one of the tests.
 */
package com.mivorio.dev676892.app969442.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * main starts the feed server, then runs this class through JUnit so that Robolectric builds the
 * app. The screen title to open reaches run() through the system property apphost.open, made by
 * joining the arguments with spaces. run() shows the launcher screen and, when a title is set,
 * clicks the start list's matching row and shows the activity that the click started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) throws IOException {
        FeedServer.start(FeedServer.port());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("apphost.open", String.join(" ", args));
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Robolectric's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = show(launch);
        String open = System.getProperty("apphost.open", "");
        if (open.isEmpty())
            return;
        ListView list = findList(start.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (open.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                show(shadowOf(start).getNextStartedActivity());
                return;
            }
        }
        throw new IllegalArgumentException("the start screen lists no " + open);
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        runStartedServices();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("== " + title + " (" + type.getSimpleName() + ")");
        print(activity.findViewById(android.R.id.content));
        return activity;
    }

    /** Runs each service that the app started, as Android would, and lets the screen take in its work. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // Each service gets up to 300 rounds of 50 ms, about 15 seconds, to stop itself before
            // the next service is built.
            for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++)
                settle(50);
        }
        settle(1000);
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25))
            shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof WebView) {
            System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("- " + list.getAdapter().getItem(i));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }

    private ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        }
        return null;
    }
}
