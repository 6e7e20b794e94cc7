package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.sysadex.agronetoapp.options.AsksFragment;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.DetailAskFragment;
import co.sysadex.agronetoapp.options.NoticesFragment;
import co.sysadex.agronetoapp.options.NotificationsFragment;
import co.sysadex.agronetoapp.utils.notifications.AppAgroneto;
import co.sysadex.agronetoapp.utils.notifications.MyGcmListenerService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Notifications of the signed-in user (seeded: 4, of which 3 unread): badge, list, open, read all, push. */
public class NotificationsTest extends AppTest {

    static int unread() {
        synchronized (BackendServer.class) {
            int n = 0;
            for (BackendServer.Notification x : BackendServer.notifications) {
                if (x.userId == 1 && !x.read) n++;
            }
            return n;
        }
    }

    static TextView badge(MenuMainActivity menu) {
        return (TextView) current(menu).getView().findViewById(R.id.tv_amount_noti);
    }

    /** Taps the bell of the screen on show and waits for the list. */
    static RecyclerView openList(MenuMainActivity menu) {
        current(menu).getView().findViewById(R.id.fl_icon_noti).performClick();
        assertTrue(current(menu) instanceof NotificationsFragment);
        RecyclerView rv = (RecyclerView) current(menu).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        return list(current(menu).getView(), R.id.recyclerView);
    }

    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadBadgeOnEachScreenAndTheLauncher() {
        // A home screen that takes badge broadcasts, so ShortcutBadger has a launcher to talk to.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        signIn();
        MenuMainActivity menu = openApp();
        for (int tab : new int[]{0, R.id.action_question, R.id.action_notices, R.id.action_commodities, R.id.action_settings}) {
            if (tab != 0) menu.bottomNavigationView.setSelectedItemId(tab);
            TextView badge = badge(menu);
            waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3"));
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        assertEquals(3, last.getIntExtra("badge_count", -1));

        // With none unread, the badge of the next screen stays hidden.
        synchronized (BackendServer.class) {
            for (BackendServer.Notification n : BackendServer.notifications) n.read = true;
        }
        menu.bottomNavigationView.setSelectedItemId(R.id.action_questions);
        AsksFragment asks = (AsksFragment) current(menu);
        waitFor(() -> asks.amount_noti_unread == 0);
        assertEquals(View.GONE, asks.tv_amount_noti.getVisibility());
    }

    @Test
    public void bellListsTheUsersNotifications() {
        synchronized (BackendServer.class) {
            BackendServer.Notification other = new BackendServer.Notification();
            other.id = 99;
            other.userId = 2;
            other.text = "Para Pedro";
            other.created = System.currentTimeMillis();
            BackendServer.notifications.add(other);
        }
        signIn();
        RecyclerView rv = openList(openApp());
        assertEquals("Pedro Ruiz respondió tu pregunta", text(rv, 0, R.id.tv_title));
        assertEquals("Tienes un mensaje nuevo de Pedro Ruiz", text(rv, 1, R.id.tv_title));
        assertEquals("hace 2 días", text(rv, 1, R.id.tv_date));
        assertEquals("Completa tu perfil para recibir mejores respuestas", text(rv, 3, R.id.tv_title));
        assertEquals("hace 5 días", text(rv, 3, R.id.tv_date));
    }

    @Test
    public void openingOneMarksItReadAndOpensWhatItPointsAt() {
        signIn();
        MenuMainActivity menu = openApp();

        // ConsultQuestion → the question's detail
        openList(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> unread() == 2);
        DetailAskFragment detail = (DetailAskFragment) current(menu);
        TextView question = (TextView) detail.getView().findViewById(R.id.tv_question);
        waitFor(() -> question.getText().toString().startsWith("¿Qué fungicida recomiendan"));

        // User → a chat with that user
        menu.onBackPressed();
        openListAgain(menu).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> unread() == 1);
        TextView with = ((ChatFragment) current(menu)).tv_name;
        waitFor(() -> with.getText().toString().equals("Pedro Ruiz"));

        // Posts → the news tab
        menu.onBackPressed();
        openListAgain(menu).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.id.action_notices, menu.bottomNavigationView.getSelectedItemId());
        assertTrue(current(menu) instanceof NoticesFragment);

        // EditUser → the profile
        openList(menu).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> unread() == 0);
        assertSame(menu.fragmentProfile, current(menu));
    }

    static RecyclerView openListAgain(MenuMainActivity menu) {
        assertTrue(current(menu) instanceof NotificationsFragment);
        RecyclerView rv = (RecyclerView) current(menu).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        return list(current(menu).getView(), R.id.recyclerView);
    }

    @Test
    public void readAllReloadsTheListAndHidesTheBadge() {
        signIn();
        MenuMainActivity menu = openApp();
        AsksFragment asks = (AsksFragment) current(menu);
        waitFor(() -> asks.amount_noti_unread == 3);
        RecyclerView rv = openList(menu);
        RecyclerView.Adapter before = rv.getAdapter();

        current(menu).getView().findViewById(R.id.tv_read_all).performClick();
        waitFor(() -> rv.getAdapter() != before && rv.getAdapter().getItemCount() == 4);
        assertEquals(0, unread());

        menu.onBackPressed();
        assertSame(asks, current(menu));
        waitFor(() -> asks.amount_noti_unread == 0);
        assertEquals(View.GONE, asks.tv_amount_noti.getVisibility());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheMenu() {
        Application app = RuntimeEnvironment.getApplication();
        int pending = AppAgroneto.getPendingNotificationsCount();
        // Delivered as GCM does: to the service that takes c2dm RECEIVE, with the data as extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "1234567890").putExtra("text", "Pedro Ruiz respondió tu pregunta")
                .putExtra("type", "ConsultQuestion").putExtra("id", "1");
        assertEquals(MyGcmListenerService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Pedro Ruiz respondió tu pregunta", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("ConsultQuestion", opens.getStringExtra("type"));
        assertEquals("1", opens.getStringExtra("object_id"));
        assertEquals(pending + 1, AppAgroneto.getPendingNotificationsCount());

        // A second message before any tap: each notification still opens its own message.
        Robolectric.buildService(MyGcmListenerService.class, new Intent(push).putExtra("text", "Tienes un mensaje nuevo de Pedro Ruiz")
                .putExtra("type", "User").putExtra("id", "2")).create().startCommand(0, 2);
        posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification each : posted) {
            Intent extras = shadowOf(each.contentIntent).getSavedIntent();
            boolean first = "Pedro Ruiz respondió tu pregunta".equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertEquals(first ? "ConsultQuestion" : "User", extras.getStringExtra("type"));
            assertEquals(first ? "1" : "2", extras.getStringExtra("object_id"));
            assertEquals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)), extras.getStringExtra("message"));
        }
    }
}
