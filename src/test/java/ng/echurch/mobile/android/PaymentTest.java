/*
 * Robolectric tests of giving by card, paying for priced content and messaging the pastor. Each
 * test signs in a new user before it starts. Charges go through PaystackSdk.chargeCard, which
 * reports an error with no public key, an error for an invalid card, success when its static
 * approving flag is true, and otherwise "Charge declined". approve sets that flag through
 * reflection, and the @After method clears it so no test inherits approval. Payment results are
 * checked through the fragment in R.id.container, the toasts, and the URL loaded into the payment
 * WebView.
 */
package ng.echurch.mobile.android;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.cardform.view.CardForm;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.fragments.views.single.EpaymentWebViewFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Giving by card, paying for content, and talking to the pastor. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private StubServer server;
    /**
     * Signed-in activity that screen() reads; aPaymentPageStaysWhenTheScreenTurns replaces it with
     * its own activity twice.
     */
    private HomeActivity home;

    @Before
    public void signIn() {
        server = Host.start();
        long n = System.nanoTime();
        // The nanoTime suffix gives each test an email and username that no earlier test in the
        // run used.
        home = Host.signIn("giver" + n + "@example.com", "Gift Obi", "gift" + n);
    }

    /** Test code alone switches the billing stand-in to approve charges. */
    private static void approve(boolean approving) throws Exception {
        // approving is package-private and static, so reflection with setAccessible is needed, and
        // null is the target for a static field.
        java.lang.reflect.Field field = co.paystack.android.PaystackSdk.class.getDeclaredField("approving");
        field.setAccessible(true);
        field.set(null, approving);
    }

    @After
    public void decline() throws Exception {
        // Restores declining after every test, because the static flag would otherwise carry over
        // to later tests in the same JVM.
        approve(false);
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fills the card form with the given number and a fixed expiry and CVV, leaving only the
     * number to vary between tests.
     */
    private void card(View form, String number) {
        CardForm card = (CardForm) form.findViewById(R.id.card_form);
        card.getCardEditText().setText(number);
        card.getExpirationDateEditText().setText("1230");
        card.getCvvEditText().setText("408");
    }

    @Test
    public void giveWithADeclinedCardThenCheckTheForm() {
        // Drawer entry 1 opens the giving form.
        Host.drawer(home, 1);
        View form = screen().getView();
        card(form, "4084084084084081");
        form.findViewById(R.id.pay).performClick();
        // A valid card with no amount is rejected before any charge is made.
        assertEquals("No money entered", Host.toast());
        ((TextView) form.findViewById(R.id.amount)).setText("-5");
        form.findViewById(R.id.pay).performClick();
        // A negative amount gets its own message, separate from an empty one.
        assertEquals("Enter an amount greater than 0", Host.toast());
        ((TextView) form.findViewById(R.id.amount)).setText("2500");
        form.findViewById(R.id.pay).performClick();
        // The payment page opens, the stand-in declines the card, and the form comes back.
        Host.until(() -> "ERROR: Charge declined".equals(Host.toast()));
        Host.until(() -> screen() instanceof EPaymentFragment);

        View back = screen().getView();
        card(back, "4084084084084082");
        back.findViewById(R.id.pay).performClick();
        // With the second card number the card form reports invalid.
        assertFalse(((CardForm) back.findViewById(R.id.card_form)).isValid());
    }

    @Test
    public void payForContentThenItIsFree() throws Exception {
        // With approving on, chargeCard calls onSuccess for any valid card once a public key is
        // set.
        approve(true);
        Host.drawer(home, 0);
        ListView feed = (ListView) screen().getView().findViewById(R.id.grid_view);
        Host.until(() -> feed.getAdapter().getCount() > 0);
        // Clicks the feed row that HomeFeedTest.position returns for that title.
        shadowOf(feed).performItemClick(HomeFeedTest.position(feed, "Bible study guide"));
        Host.until(() -> screen() instanceof EPaymentFragment);
        View form = screen().getView();
        assertEquals("200", ((TextView) form.findViewById(R.id.amount)).getText().toString());
        // For paid content the amount is taken from the item (200) and locked, and the spinners
        // are preset to CONTENT and NGN.
        assertFalse(form.findViewById(R.id.amount).isEnabled());
        assertEquals("CONTENT", ((Spinner) form.findViewById(R.id.cause)).getSelectedItem().toString());
        assertEquals("NGN", ((Spinner) form.findViewById(R.id.currency)).getSelectedItem().toString());
        card(form, "4084084084084081");
        form.findViewById(R.id.pay).performClick();
        Host.until(() -> screen() instanceof EpaymentWebViewFragment);
        WebView page = (WebView) screen().getView().findViewById(R.id.webview);
        // The receipt is whatever URL the payment WebView last loaded once it carries a content
        // parameter.
        Host.until(() -> shadowOf(page).getLastLoadedUrl().contains("&content="));
        String receipt = shadowOf(page).getLastLoadedUrl();
        // Constructing a java.net.URI throws URISyntaxException if the receipt URL is not a valid
        // URI.
        new java.net.URI(receipt);
        // The content query parameter holds JSON whose status must be "paid".
        assertEquals("paid", new JSONObject(Uri.parse(receipt).getQueryParameter("content")).getString("status"));

        Host.drawer(home, 0);
        ListView again = (ListView) screen().getView().findViewById(R.id.grid_view);
        Host.until(() -> again.getAdapter().getCount() > 0);
        View row = again.getAdapter().getView(HomeFeedTest.position(again, "Bible study guide"), null, again);
        // After payment, the same row's pricing text is empty.
        assertEquals("", ((TextView) row.findViewById(R.id.pricing)).getText().toString());
    }

    @Test
    public void aPaymentPageStaysWhenTheScreenTurns() throws Exception {
        approve(true);
        // Built through an ActivityController so the test can call recreate later.
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
        home = run.get();
        Host.drawer(home, 1);
        View form = screen().getView();
        card(form, "4084084084084081");
        ((TextView) form.findViewById(R.id.amount)).setText("2500");
        form.findViewById(R.id.pay).performClick();
        Host.until(() -> screen() instanceof EpaymentWebViewFragment);
        // recreate rebuilds the activity, as on a configuration change, and run.get() returns the
        // new instance.
        run.recreate();
        home = run.get();
        Host.until(() -> true);
        assertTrue(screen() instanceof EpaymentWebViewFragment);
        // The recreated activity still shows the payment page, and its WebView's last URL is still
        // the epayment page.
        assertTrue(shadowOf((WebView) screen().getView().findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://payments.example/epayment?id="));
    }

    @Test
    public void talkToThePastor() {
        // Drawer entry 4 opens the message-the-pastor form.
        Host.drawer(home, 4);
        View form = screen().getView();
        form.findViewById(R.id.sendMessage).performClick();
        // Empty title and body are rejected before sending.
        assertEquals("Message title or body missing", Host.toast());
        ((TextView) form.findViewById(R.id.title)).setText("Prayer request");
        ((TextView) form.findViewById(R.id.message)).setText("Please pray for my exams.");
        form.findViewById(R.id.sendMessage).performClick();
        Host.until(() -> "Message sent!".equals(Host.toast()));
        // A successful send clears the title field.
        assertEquals("", ((TextView) form.findViewById(R.id.title)).getText().toString());
        // The last message the server recorded for church 74 carries the subject and the pastor's
        // address as recipient.
        JsonObject sent = server.pastorMessages("74").get(server.pastorMessages("74").size() - 1);
        assertEquals("Prayer request", sent.get("subject").getAsString());
        assertEquals("pastor@gracechapel.example", sent.get("recipient").getAsString());

        ((TextView) form.findViewById(R.id.title)).setText("Thanks");
        ((TextView) form.findViewById(R.id.message)).setText("Thank you, pastor.");
        // The toast count before the second send lets the next condition detect a new toast, even
        // though its text matches the first.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        form.findViewById(R.id.sendMessage).performClick();
        // Switching to the feed right after the send checks that the reply toast still appears
        // after its form has left the screen.
        Host.drawer(home, 0);
        Host.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        assertEquals("Message sent!", Host.toast());
    }
}
