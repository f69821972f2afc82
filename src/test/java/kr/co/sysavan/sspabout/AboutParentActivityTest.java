/*
 * Opens AboutParentActivity in its two modes against the local page server. In new mode the page
 * URL is loaded as given, the title image follows the title and lang extras, and links behave as
 * in AboutActivityTest. In legacy mode the default language is added to the URL unless one is
 * there, and without a network nothing loads and a toast is shown.
 */
package kr.co.sysavan.sspabout;

import static kr.co.sysavan.sspabout.AboutActivityTest.image;
import static kr.co.sysavan.sspabout.AboutActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kr.co.sysavan.ssgamelib.R;
import stubs.LocalServer;
import stubs.WebPages;

@RunWith(RobolectricTestRunner.class)
public class AboutParentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String pages;

    @Before
    public void serveThePages() throws Exception {
        LocalServer.stop();
        pages = WebPages.start();
        // Legacy mode takes the language from the default locale, so English yields language=en.
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * setClass keeps the extras already on the intent and only sets the target.
     */
    private AboutParentActivity open(Intent intent) {
        return Robolectric.buildActivity(AboutParentActivity.class, intent.setClass(app, AboutParentActivity.class)).setup().get();
    }

    @Test
    public void theNewModeShowsThePageAsGivenWithItsTitleInItsLanguage() throws Exception {
        // New mode: the URL is loaded unchanged and the title image is picked by both title and
        // lang.
        AboutParentActivity activity = open(new Intent().putExtra("type", "new").putExtra("title", "privacy")
                .putExtra("lang", "ko").putExtra("url", pages + "privacy?language=ko"));
        assertEquals(pages + "privacy?language=ko", loaded(activity));
        assertEquals(Drawables.parentPrivacyKo, image(activity, Ids.titleImage));
        assertEquals(Drawables.closeButton, image(activity, Ids.closeButton));
        // Without a lang extra the terms title uses its image with no language variant.
        activity = open(new Intent().putExtra("type", "new").putExtra("title", "terms").putExtra("url", pages + "terms"));
        assertEquals(Drawables.parentTerms, image(activity, Ids.titleImage));
        assertEquals(List.of("mailto:help@studio.example?subject=About", "tel:+8220000000", "sms:+8220000001"),
                AboutActivityTest.tapLinks(activity).stream().map(Intent::getDataString).toList());
        // a device without an app for them: the links open nothing
        shadowOf(app).checkActivities(true);
        assertTrue(AboutActivityTest.tapLinks(activity).stream().allMatch(Objects::isNull));
    }

    @Test
    public void theLegacyModeAddsTheLanguageAndNeedsANetwork() {
        // The language is added with "?" when the URL has no query and with "&" when it has one.
        assertEquals(pages + "notice?language=en", loaded(open(new Intent().putExtra("url", pages + "notice"))));
        assertEquals(pages + "notice?a=1&language=en", loaded(open(new Intent().putExtra("url", pages + "notice?a=1"))));
        // A language already in the URL is kept rather than replaced.
        assertEquals(pages + "notice?language=fr", loaded(open(new Intent().putExtra("url", pages + "notice?language=fr"))));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Null means nothing was loaded; the toast is checked next.
        assertNull(loaded(open(new Intent().putExtra("url", pages + "notice"))));
        assertEquals(app.getString(R.string.ssp_about_network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
