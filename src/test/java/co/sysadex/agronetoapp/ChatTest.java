/*
 * Drives the contact card, the chat and the conversations list through the screens a signed-in
 * user uses: question detail, a message notification and the settings menu. Helpers wait for the
 * chat's RecyclerView to reach a row count, then read rows through their bound view holders. A row
 * counts as one's own message when it is bound as AdapterChat.SenderViewHolder. The chat test also
 * checks what the server stored by reading BackendServer.messages under its class monitor.
 */
package co.sysadex.agronetoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import co.sysadex.agronetoapp.adapters.AdapterChat;
import co.sysadex.agronetoapp.options.ChatFragment;
import co.sysadex.agronetoapp.options.ContactFragment;
import co.sysadex.agronetoapp.options.ConversationsFragment;
import co.sysadex.agronetoapp.options.DetailAskFragment;

import org.junit.Test;

import server.BackendServer;

/** Contact card, chat and conversations, signed in as Ana. */
public class ChatTest extends AppTest {

    static String text(View root, int id) {
        return QuestionsTest.text(root, id);
    }

    /** The chat's rows once the conversation has loaded; position 0 is the newest, at the bottom. */
    static RecyclerView messages(MenuMainActivity menu, int atLeast) {
        // Waits on the current fragment's list until it has enough rows, then returns the list as
        // given by list() for reading rows.
        RecyclerView rv = (RecyclerView) current(menu).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() >= atLeast);
        return list(current(menu).getView(), R.id.recyclerView);
    }

    static String message(RecyclerView rv, int position) {
        return text(rv.findViewHolderForAdapterPosition(position).itemView, R.id.tv_message);
    }

    /**
     * A row that is not bound gives a null holder, so it also reports false.
     */
    static boolean own(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position) instanceof AdapterChat.SenderViewHolder;
    }

    @Test
    public void authorsOpenTheirContactCard() {
        signIn();
        MenuMainActivity menu = openApp();
        // The question at index 4 is the one whose author card is expected to be Lucía's.
        View question = QuestionsTest.openQuestion(menu, 4).getView();
        question.findViewById(R.id.iv_profile).performClick();
        View card = current(menu).getView();
        assertTrue(current(menu) instanceof ContactFragment);
        assertEquals("Lucía Torres", text(card, R.id.tv_name));
        assertEquals("Ingeniera agrónoma", text(card, R.id.tv_profession));
        assertEquals("Medellín, Antioquia", text(card, R.id.tv_location));
        // Like and dislike counts come from the author's seeded totals.
        assertEquals("21", text(card, R.id.tv_likes));
        assertEquals("0", text(card, R.id.tv_dislikes));

        card.findViewById(R.id.iv_back).performClick();
        // The first answer row's profile picture opens that answerer's card, which is expected to
        // be Pedro's.
        QuestionsTest.row((DetailAskFragment) current(menu), 0).findViewById(R.id.iv_profile).performClick();
        card = current(menu).getView();
        assertEquals("Pedro Ruiz", text(card, R.id.tv_name));
        assertEquals("Técnico agrícola", text(card, R.id.tv_profession));
        assertEquals("30", text(card, R.id.tv_likes));
        assertEquals("2", text(card, R.id.tv_dislikes));
    }

    @Test
    public void chatLoadsSendsAndKeepsMessages() {
        signIn();
        MenuMainActivity menu = openApp();
        // Question 6 is Pedro's; his card leads to the chat.
        QuestionsTest.openQuestion(menu, 5).getView().findViewById(R.id.iv_profile).performClick();
        current(menu).getView().findViewById(R.id.btn_contact).performClick();
        assertTrue(current(menu) instanceof ChatFragment);
        View chat = current(menu).getView();
        assertEquals("Pedro Ruiz", text(chat, R.id.tv_name));
        // Position 0 is the newest message, Ana's own; position 1 is Pedro's older one.
        RecyclerView rv = messages(menu, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Hola Pedro, sí, vamos a abrir zanjas esta semana. ¡Muchas gracias!", message(rv, 0));
        assertTrue(own(rv, 0));
        assertEquals("Buenos días Ana, vi su pregunta sobre la roya. ¿Ya revisó el drenaje del lote?", message(rv, 1));
        assertFalse(own(rv, 1));
        // The oldest message is drawn above the newest.
        assertTrue(rv.findViewHolderForAdapterPosition(1).itemView.getTop() < rv.findViewHolderForAdapterPosition(0).itemView.getTop());

        EditText ed = (EditText) chat.findViewById(R.id.ed_message);
        // Pressing send with the field empty must leave QuestionsTest.requestsShown unchanged.
        int sent = QuestionsTest.requestsShown();
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals(sent, QuestionsTest.requestsShown());

        ed.setText("¿Le sirvió el fungicida que le recomendé?");
        chat.findViewById(R.id.iv_send).performClick();
        // Waits for the sent message to appear as the third row.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Lays the list out tall enough that all three rows get bound holders.
        rv.layout(0, 0, 1080, 20000);
        assertEquals("¿Le sirvió el fungicida que le recomendé?", message(rv, 0));
        assertTrue(own(rv, 0));
        // The input field is cleared after a successful send.
        assertEquals("", ed.getText().toString());
        synchronized (BackendServer.class) {
            // Index 3 is the fourth stored message, the one just sent. Its fromId 1 and toId 2 are
            // the ids expected for the signed-in user and Pedro.
            BackendServer.Message stored = BackendServer.messages.get(3);
            assertEquals(1, stored.fromId);
            assertEquals(2, stored.toId);
        }
        // Back from Pedro's card, the chat still shows the conversation.
        chat.findViewById(R.id.iv_merchant).performClick();
        current(menu).getView().findViewById(R.id.iv_back).performClick();
        // The reopened chat must load all three messages, with the new one newest.
        assertEquals("¿Le sirvió el fungicida que le recomendé?", message(messages(menu, 3), 0));

        // Opened again from Pedro's message notification, with only his id known.
        menu.findViewById(R.id.action_questions).performClick();
        // Position 1 of the notifications list is expected to be Pedro's message notification.
        NotificationsTest.openList(menu).findViewHolderForAdapterPosition(1).itemView.performClick();
        ChatFragment again = (ChatFragment) current(menu);
        // Only Pedro's id is known here, so his details arrive later; the test waits for user
        // before reading the header.
        waitFor(() -> again.user != null);
        assertEquals("Pedro Ruiz", text(again.getView(), R.id.tv_name));
        assertEquals("Técnico agrícola", text(again.getView(), R.id.tv_profession));
        RecyclerView rv2 = messages(menu, 3);
        assertEquals("¿Le sirvió el fungicida que le recomendé?", message(rv2, 0));
    }

    @Test
    public void conversationsListPartnersAndOpenTheChat() {
        signIn();
        MenuMainActivity menu = openApp();
        // Settings leads to the conversations list through the my-messages option.
        menu.findViewById(R.id.action_settings).performClick();
        current(menu).getView().findViewById(R.id.option_my_messages).performClick();
        assertTrue(current(menu) instanceof ConversationsFragment);
        RecyclerView rv = (RecyclerView) current(menu).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        RecyclerView shown = list(current(menu).getView(), R.id.recyclerView);
        // Only Pedro has exchanged messages with Ana, so the list holds one partner.
        assertEquals(1, shown.getAdapter().getItemCount());
        assertEquals("Pedro Ruiz", text(shown.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        shown.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(current(menu) instanceof ChatFragment);
        assertEquals("Pedro Ruiz", text(current(menu).getView(), R.id.tv_name));
        assertEquals("Hola Pedro, sí, vamos a abrir zanjas esta semana. ¡Muchas gracias!", message(messages(menu, 2), 0));
    }
}
