/*
 * Drives the found page and the game screens it starts, under Robolectric and against the back end
 * that TestApp provides. Each test signs in its own phone number and starts MainActivity first. A
 * started screen is taken from the shadow's next started intent and then built by hand with
 * Robolectric, so it runs only once the test builds it. What a screen shows is checked through the
 * URL its WebView last loaded, which must carry the game's appId and a token for the player, or no
 * token where the game's host is not trusted.
 */
package com.didi.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.frame.MainActivity;
import com.didi.game.activity.FoundWebActivity;
import com.didi.game.activity.GameActivity;
import com.didi.game.activity.GameEngineRuntimeActivity;
import com.didi.game.model.H5game;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    @Test
    public void theFoundPageOpensItsGamesAsH5OrThroughAnEngineThatFallsBackToH5() {
        TestApp.signIn("13800000021");
        MainActivity main = TestApp.startMain();
        // The left title-bar button opens the menu; the found entry is shown as the config says,
        // which can come later, so the wait allows up to sixty seconds.
        main.findViewById(R.id.title_bar_btn_left).performClick();
        assertTrue("the menu shows the found page the config gives",
                TestApp.until(60000, () -> main.findViewById(R.id.found_layout).getVisibility() == View.VISIBLE));
        TestApp.pause();
        main.findViewById(R.id.found_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FoundWebActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is played into a new FoundWebActivity, and the settle lets its WebView load
        // before the URL is read.
        FoundWebActivity found = Robolectric.buildActivity(FoundWebActivity.class, intent).setup().get();
        TestApp.settle(500);
        String page = loaded(found);
        // Only the prefix is compared: channel 201, order state 0 and a token parameter must be
        // there, whatever the token's value.
        assertTrue(page, page.startsWith(TestApp.backend().baseUrl() + "web/found?channel_id=201&order_state=0&token="));

        // the page asks for a game without an engine: the H5 game screen, with the player's parameters
        String game = TestApp.backend().baseUrl() + "web/game?level=1";
        // The bridge handler is called directly, as the page's script would call it; the JSON
        // carries ID, name and url but no pname, so the plain H5 game screen starts.
        found.getJavascriptBridge().callHandler(FoundWebActivity.OPEN_H5_GAME,
                "{\"ID\":\"7\",\"name\":\"跑酷\",\"url\":\"" + game + "\"}", null);
        TestApp.settle(100);
        intent = shadowOf(found).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        GameActivity h5 = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        TestApp.settle(500);
        // The game URL already has a query, so appId and token follow with ampersands: for ID 7
        // the load starts with the game URL, then appId=7, then token=.
        assertTrue(loaded(h5), loaded(h5).startsWith(game + "&appId=7&token="));

        // a game for the egret engine: the engine is not there, so the same game opens as H5
        found.getJavascriptBridge().callHandler(FoundWebActivity.OPEN_H5_GAME,
                "{\"ID\":\"8\",\"name\":\"消除\",\"url\":\"" + game + "\",\"pname\":\"egret\",\"gameId\":\"8\"}", null);
        TestApp.settle(100);
        intent = shadowOf(found).getNextStartedActivity();
        // With a pname in the JSON the engine screen starts instead; after 1.5 seconds of settling
        // it has finished itself and started the H5 screen with appId 8.
        assertEquals(GameEngineRuntimeActivity.class.getName(), intent.getComponent().getClassName());
        GameEngineRuntimeActivity engine = Robolectric.buildActivity(GameEngineRuntimeActivity.class, intent).setup().get();
        TestApp.settle(1500);
        assertTrue(engine.isFinishing());
        intent = shadowOf(engine).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        h5 = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertTrue(loaded(h5), loaded(h5).startsWith(game + "&appId=8&token="));
    }

    /** A desktop shortcut opens its game with the player's parameters only where the config trusts the game's host. */
    @Test
    public void aDesktopShortcutGivesThePlayersParametersOnlyToAGameOnATrustedDomain() {
        TestApp.signIn("13800000023");
        TestApp.startMain();
        TestApp.settle(500);
        Preferences.getInstance().setRootDomain("127.0.0.1");
        String game = TestApp.backend().baseUrl() + "web/game?level=1";
        GameActivity h5 = Robolectric.buildActivity(GameActivity.class, shortcut(GameActivity.class, game)).setup().get();
        TestApp.settle(500);
        assertTrue(loaded(h5), loaded(h5).startsWith(game + "&appId=9&token="));

        // A host outside the root domain gets no token: the screen finishes, and no URL its
        // WebView loaded carries a token parameter.
        h5 = Robolectric.buildActivity(GameActivity.class, shortcut(GameActivity.class, "http://games.example.org/run?level=1"))
                .setup().get();
        TestApp.settle(500);
        assertTrue(h5.isFinishing());
        assertFalse(loaded(h5), loaded(h5).contains("token="));
    }

    /** A desktop shortcut of a portrait engine game opens upright and hands the engine the game's own id. */
    @Test
    public void aDesktopShortcutOfAnEngineGameKeepsItsOrientationAndGameId() {
        TestApp.signIn("13800000024");
        TestApp.startMain();
        TestApp.settle(500);
        Preferences.getInstance().setRootDomain("127.0.0.1");
        Intent intent = shortcut(GameEngineRuntimeActivity.class, TestApp.backend().baseUrl() + "web/game?level=1");
        // The plugin name, plugin id and orientation extras are added on top of the shortcut's id,
        // name and url.
        intent.putExtra(GameEngineRuntimeActivity.GAME_PLUGIN_NAME, "egret");
        intent.putExtra(GameEngineRuntimeActivity.GAME_PLUGIN_ID, "egret-9");
        intent.putExtra(GameEngineRuntimeActivity.GAME_ORIENTATION, "portrait");
        GameEngineRuntimeActivity engine = Robolectric.buildActivity(GameEngineRuntimeActivity.class, intent).setup().get();
        // The orientation is already requested once setup returns, before any settle.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, engine.getRequestedOrientation());
        TestApp.settle(1500); // the engine is not there: the game goes on as H5, with what the engine was given
        // The H5 game handed on carries the plugin id egret-9 as its game id, not the shortcut's
        // id 9.
        H5game game = (H5game) shadowOf(engine).getNextStartedActivity().getSerializableExtra(GameActivity.GAME_EXTRA);
        assertEquals("egret-9", game.getGameId());
    }

    /** What the shortcut that the game screens put on the desktop carries. */
    private static Intent shortcut(Class<? extends Activity> screen, String url) {
        // Uses the application context because no activity starts a desktop shortcut; the screen
        // class chosen by the caller decides which game screen runs it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(GameActivity.GAME_ID, "9");
        intent.putExtra(GameActivity.GAME_NAME, "跑酷");
        intent.putExtra(GameActivity.GAME_URL, url);
        return intent;
    }

    private static String loaded(Activity activity) {
        // String.valueOf turns a missing last URL into the text null, so the assertions that also
        // use this as their message never receive a null string.
        return String.valueOf(shadowOf(TestApp.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
