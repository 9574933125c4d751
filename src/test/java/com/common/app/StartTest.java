/*
 * Covers the launcher's two routes end to end through the AppTest helpers and the local backend. A
 * fresh launch ends on LoginActivity, and a phone log-in reaches MainActivity, where each tab is
 * selected until its fragment shows. The printed screen texts are output for reading and are not
 * assertions.
 */
package com.common.app;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.common.app.ui.message.ConversationListFragment2;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.HomeFragment;
import com.common.app.ui.live.LiveFragment;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.mine.WoFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** The app's start, as its host starts it: the two routes of the launcher. Also the README's start command. */
public class StartTest extends AppTest {

    @Test
    public void loggedOutStartReachesLogIn() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        System.out.println("reached " + login.getClass().getName() + ": " + texts(login));
    }

    @Test
    public void phoneLogInReachesMainWithItsFiveTabs() {
        // With phone "1000000001", the final check looks for "ID:10001", which is "ID:1000" plus
        // the phone from index 9, that is "1".
        MainActivity main = logIn("1000000001");
        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        assertEquals(5, tabs.getTabCount());
        // The array is indexed by tab position. Slot 2 has no expected fragment, and the loop
        // skips it.
        Class<?>[] shown = {HomeFragment.class, LiveFragment.class, null, ConversationListFragment2.class, WoFragment.class};
        for (int i : new int[] {0, 1, 3, 4}) {
            selectTab(main, i);
            Class<?> type = shown[i];
            // The wait keeps idling the main looper because tab content appears only after the
            // network answers land.
            waitFor("tab " + i, () -> visible(main, type));
            System.out.println("tab " + i + ": " + texts(main));
        }
        // the "me" tab shows the profile the backend holds for the logged-in user (my)
        waitFor("my profile", () -> texts(main).contains("Mia") && texts(main).contains("ID:10001"));
    }

    private static boolean visible(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // isVisible() leaves out fragments that are added but hidden behind another tab.
            if (f.isVisible() && type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }
}
