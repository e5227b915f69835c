/*
 * Checks the privacy policy screen opened from the home screen. Online, it shows the served policy
 * and saves it as privacy_policy_online.xml in the files directory. When offline or when nothing
 * is served, it falls back to that saved copy, and to the bundled string resources when nothing
 * was ever saved. The test writes the served XML under content.root. open() taps through from a
 * home screen made per test instance and waits for the progress bar to go before reading the
 * title, link and body views.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class PrivacyPolicyActivityTest extends AppTestBase {

    private final File served = new File(System.getProperty("content.root"),
            "content/privacy_policy/privacy_policy_online.xml");
    /**
     * JUnit creates a new instance for each test, so each test gets its own home screen.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void removeServedPolicy() {
        // Removes the served file so each test starts with nothing served.
        served.delete();
    }

    private void serve(String title) throws Exception {
        serve(title, "<privacy_policy_link_text>https://policy-host.example/full</privacy_policy_link_text>"
                + "<privacy_policy_body_text>Served body</privacy_policy_body_text>");
    }

    /**
     * Lets a test leave out or empty the link and body elements.
     */
    private void serve(String title, String linkAndBody) throws Exception {
        Files.write(served.toPath(), ("<policy><privacy_policy_tittle_text>" + title
                + "</privacy_policy_tittle_text>" + linkAndBody + "</policy>").getBytes("UTF-8"));
    }

    private void offline() {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Title, link and body the policy screen shows once it has loaded. */
    private String[] open() throws Exception {
        main.findViewById(R.id.privacy_policy_text).performClick();
        PrivacyPolicyActivity policy = follow(main, PrivacyPolicyActivity.class);
        View progress = policy.findViewById(R.id.progress_bar_holder);
        // Waits up to 200 times 50 ms for the progress holder to become GONE, which marks loading
        // as finished.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            idle();
        }
        return new String[] {text(policy, R.id.pp_title_tv), text(policy, R.id.pp_link_tv), text(policy, R.id.pp_body_tv)};
    }

    private static String text(PrivacyPolicyActivity policy, int id) {
        return ((TextView) policy.findViewById(id)).getText().toString();
    }

    private String bundled(int id) {
        // Bundled strings are parsed as HTML in compact mode, giving the plain text the views
        // show.
        return Html.fromHtml(context().getString(id), Html.FROM_HTML_MODE_COMPACT).toString();
    }

    @Test
    public void nothingCachedShowsBundledPolicyWhenServerFailsOrOffline() throws Exception {
        String[] bundled = {bundled(R.string.privacy_policy_tittle_text),
                bundled(R.string.privacy_policy_link_text), bundled(R.string.privacy_policy_body_text)};
        // With nothing served and nothing saved, the bundled texts show. Serving a policy while
        // offline changes nothing.
        assertArrayEquals(bundled, open());
        serve("Served");
        offline();
        assertArrayEquals(bundled, open());
    }

    @Test
    public void onlineDownloadsPolicyIntoFilesDirAndShowsIt() throws Exception {
        serve("Served title");
        String[] shown = open();
        assertEquals("Served title", shown[0]);
        assertEquals("https://policy-host.example/full", shown[1]);
        assertEquals("Served body", shown[2]);
        // The saved copy is byte-for-byte the served file.
        assertEquals(new String(Files.readAllBytes(served.toPath()), "UTF-8"), new String(Files.readAllBytes(
                new File(context().getFilesDir(), "privacy_policy_online.xml").toPath()), "UTF-8"));
    }

    @Test
    public void emptyOrMissingPolicyElementShowsEmptyAndTheRest() throws Exception {
        serve("Served title", "<privacy_policy_link_text/><privacy_policy_body_text>Served body</privacy_policy_body_text>");
        // An empty element shows as an empty string, and so does a missing one. Each newer
        // download replaces the text shown before.
        assertArrayEquals(new String[] {"Served title", "", "Served body"}, open());
        serve("Newer title", "<privacy_policy_link_text>https://policy-host.example/full</privacy_policy_link_text>");
        assertArrayEquals(new String[] {"Newer title", "https://policy-host.example/full", ""}, open());
    }

    @Test
    public void cachedPolicyShowsWhenOfflineOrWhenServerFails() throws Exception {
        serve("Cached");
        open();
        // With the served file removed, the saved copy is shown. Offline, a newer served file is
        // ignored and the saved copy stays.
        served.delete();
        assertEquals("Cached", open()[0]);
        offline();
        serve("Newer");
        assertEquals("Cached", open()[0]);
    }
}
