package com.prilerex.elibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.LoginApiService;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.utils.Utilities;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one server stand-in on a free port, starting a screen from an intent,
 * waiting for the server's answers, and a stored login of a seed user.
 */
public class TestSupport {
    private static StubServer server;

    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("elibrary.server.url", server.baseUrl());
        }
        return server;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int users;

    /** Registers a new user on the server and stores the login, for tests that change a user's state. */
    public static LoginModel newUser() {
        server();
        String email = "user" + (++users) + "." + System.nanoTime() + "@example.com";
        try {
            LoginModel login = ApiClient.getClient().create(LoginApiService.class)
                    .userRegister("New User", email, "secret1", "9800000000").execute().body();
            Utilities.saveLoginResponse(login);
            return login;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a seed user in on the server and stores the login as the app does. */
    public static LoginModel login(String email, String password) {
        server();
        try {
            LoginModel login = ApiClient.getClient().create(LoginApiService.class)
                    .userLogin(email, password).execute().body();
            Utilities.saveLoginResponse(login);
            return login;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
