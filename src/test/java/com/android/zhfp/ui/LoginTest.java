/*
 * Checks login, a refused login and logout by walking between the home screen and the screens its
 * setting_btn opens. Robolectric starts no follow-on activity and returns no result by itself, so
 * each step is wired by hand. open records home's start-for-result request and builds the target
 * screen from the same intent. back then hands that screen's result code to home for the stored
 * request, so a test must call open or submit before back.
 */
package com.android.zhfp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.lafp.ui.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppTest
{
    FirstScActivity home;
    /**
     * Set by open; back needs this latest request to return a result to home.
     */
    IntentForResult request;

    /** Taps setting_btn and builds the screen it opens. */
    <T extends Activity> T open(Class<T> screen)
    {
        home.setting_btn.performClick();
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    Loading submit(String name, String password)
    {
        Loading login = open(Loading.class);
        login.user_name.setText(name);
        login.password.setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    void back(Activity screen)
    {
        // Only the result code the screen set is passed on; the result data is null.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void loginShowsSettingsAndTheServerMenu()
    {
        home = launch();
        Loading login = submit("admin", "123456");
        // The login screen finishes by itself once the server answers, and only then is the user
        // stored.
        waitFor(login::isFinishing);
        assertEquals("admin", db().getUserInfo().userName);
        back(login);
        // After the result, home reloads its menu; the fourth entry arriving marks that the reload
        // finished.
        waitFor(() -> home.menu.size() == 4);
        assertEquals("设置", home.setting_btn.getText().toString());
        assertEquals(List.of("扶贫资讯:5", "政策法规:2", "专项扶贫:0", "精准扶贫"), tiles(home));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutARequest() throws Exception
    {
        home = launch();
        Loading login = submit("admin", "");
        assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
        // A request would come back with the server's 用户名或密码错误.
        settle();
        // A single toast after settling shows that no request reached the server.
        assertEquals(1, ShadowToast.shownToastCount());
        login.onBackPressed();
        back(login);
        assertEquals("登录", home.setting_btn.getText().toString());
    }

    @Test
    public void wrongPasswordToastsTheServerMessage()
    {
        home = launch();
        Loading login = submit("admin", "654321");
        waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
        // A refused login stores no user and leaves the login screen open.
        assertNull(db().getUserInfo());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndClosesHome()
    {
        logIn();
        home = launch();
        SetingListActivity settings = open(SetingListActivity.class);
        settings.findViewById(R.id.logout_btn).performClick();
        assertNull(db().getUserInfo());
        back(settings);
        // After logout, home closes itself when it gets the settings screen's result.
        assertTrue(home.isFinishing());
    }
}
