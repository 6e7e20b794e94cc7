package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.sysadex.agronetoapp.options.CategoriesFragment;
import co.sysadex.agronetoapp.options.DetailNoticeFragment;
import co.sysadex.agronetoapp.options.NoticesFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The news tab: posts (25 seeded, 4 categories), scope, categories, a post's page, sharing it. */
public class NewsTest extends AppTest {

    static NoticesFragment openNews(MenuMainActivity menu) {
        menu.bottomNavigationView.setSelectedItemId(R.id.action_notices);
        NoticesFragment news = (NoticesFragment) current(menu);
        RecyclerView rv = posts(news);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        return news;
    }

    static RecyclerView posts(NoticesFragment news) {
        return (RecyclerView) news.getView().findViewById(R.id.recyclerView);
    }

    /** Shows the row as a phone screen would after scrolling to it (rows far above are not bound). */
    static View row(RecyclerView rv, int position) {
        return shown(rv, position, 1920);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until no request with a progress dialog is running. */
    static void waitForReplies() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    static BackendServer.Post post(int index) {
        synchronized (BackendServer.class) {
            return BackendServer.posts.get(index);
        }
    }

    @Test
    public void postsListAndNextPage() {
        RecyclerView rv = posts(openNews(openApp()));
        View first = row(rv, 0);
        assertEquals("Mercados", text(first, R.id.tv_category));
        assertEquals(post(0).title, text(first, R.id.tv_title));
        assertEquals(post(0).abstractText, text(first, R.id.tv_text_abstract));
        assertEquals("Caldas", text(first, R.id.tv_location));
        assertTrue(text(first, R.id.tv_date).matches("\\d{1,2} [a-z]{3} \\d{4}"));
        ImageView image = (ImageView) first.findViewById(R.id.iv_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320); // the served post image

        row(rv, 9);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(post(10).title, text(row(rv, 10), R.id.tv_title));
    }

    @Test
    public void scopeSwitchesBetweenRecentAndHot() {
        MenuMainActivity menu = openApp();
        NoticesFragment news = openNews(menu);
        TextView toggle = (TextView) news.getView().findViewById(R.id.tv_scope);
        TextView title = (TextView) news.getView().findViewById(R.id.tv_title_scope);
        List<BackendServer.Post> hot;
        synchronized (BackendServer.class) {
            hot = new ArrayList<BackendServer.Post>(BackendServer.posts);
        }
        Collections.sort(hot, (a, b) -> b.views != a.views ? Integer.compare(b.views, a.views) : Long.compare(b.created, a.created));

        toggle.performClick();
        assertEquals(menu.getString(R.string.show_recents), toggle.getText().toString());
        assertEquals(menu.getString(R.string.hot), title.getText().toString());
        RecyclerView rv = posts(news);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(hot.get(0).title, text(row(rv, 0), R.id.tv_title));
        row(rv, 9);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(hot.get(10).title, text(row(rv, 10), R.id.tv_title)); // the next page keeps the scope

        // Back on the tab after another one, the header names the hot list it shows again.
        menu.bottomNavigationView.setSelectedItemId(R.id.action_questions);
        news = openNews(menu);
        toggle = (TextView) news.getView().findViewById(R.id.tv_scope);
        title = (TextView) news.getView().findViewById(R.id.tv_title_scope);
        assertEquals(menu.getString(R.string.show_recents), toggle.getText().toString());
        assertEquals(menu.getString(R.string.hot), title.getText().toString());
        assertEquals(hot.get(0).title, text(row(posts(news), 0), R.id.tv_title));

        toggle.performClick();
        assertEquals(menu.getString(R.string.show_hot), toggle.getText().toString());
        assertEquals(menu.getString(R.string.recents), title.getText().toString());
        RecyclerView recents = posts(news);
        waitFor(() -> recents.getAdapter().getItemCount() == 10);
        assertEquals(post(0).title, text(row(recents, 0), R.id.tv_title));
    }

    @Test
    public void categoryOpensOnlyItsPosts() {
        MenuMainActivity menu = openApp();
        openNews(menu).getView().findViewById(R.id.iv_s_term).performClick();
        assertTrue(current(menu) instanceof CategoriesFragment);
        RecyclerView categories = (RecyclerView) current(menu).getView().findViewById(R.id.recyclerView);
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
        View clima = row(categories, 1);
        assertEquals("Clima", text(clima, R.id.tv_name));

        clima.performClick();
        NoticesFragment news = (NoticesFragment) current(menu);
        RecyclerView rv = posts(news);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        row(rv, 5); // the end of the list asks for the next page
        waitForReplies();
        assertEquals(6, rv.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) assertEquals("Clima", text(row(rv, i), R.id.tv_category));
    }

    static DetailNoticeFragment openFirstPost(MenuMainActivity menu) {
        row(posts(openNews(menu)), 0).performClick();
        return (DetailNoticeFragment) current(menu);
    }

    @Test
    public void postPageLoadsFromTheBackend() throws Exception {
        MenuMainActivity menu = openApp();
        WebView web = (WebView) openFirstPost(menu).getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(menu.getString(R.string.local) + "blog/v1/posts/1?native_app=true", url);
        String page;
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            page = s.useDelimiter("\\A").next();
        }
        assertTrue(page.contains("<h1>" + post(0).title + "</h1>"));
        assertTrue(page.contains(post(0).content));
    }

    @Test
    public void shareSendsThePostsLink() {
        MenuMainActivity menu = openApp();
        openFirstPost(menu).getView().findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(menu.getString(R.string.domain) + "blog/posts/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
