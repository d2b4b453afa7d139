/*
 * Robolectric tests of a doctor's messages: the Communication screen reached from Main, its
 * popover that switches between inbox and outbox, the SendReply screen opened from an inbox row,
 * and the older InBox list. The helpers act as a user would, clicking Main's button, a popover
 * item or a row. They then poll with await until the list's adapter is set or replaced, because
 * each load finishes later than the click. freshService runs before each test; in the seeded data
 * DocID 1001 has three inbox messages and DocID 501 has none. The last test holds background tasks
 * back to check that screens closed during a load leave no dialog or alert.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The body of the first inbox message, expected as the exact data that SendReply's web view
	 * loads, without the sender prefix.
	 */
	private static final String FEVER = "The fever is down today. Should I continue the syrup for two more days.";
	/**
	 * Rows are in inbox order as "From: name: message"; the second keeps its HTML tags as literal
	 * text in the row.
	 */
	private static final List<String> INBOX = Arrays.asList("From: Ramesh Patil: " + FEVER,
			"From: Meena Kulkarni: Thank you for the <b>prescription</b>, doctor.",
			"From: Fatima Khan: The knee pain is worse after climbing stairs. Please advise.");

	@Before
	public void setUp() {
		freshService();
	}

	/** Main's Communication button for the doctor, once the inbox has loaded. */
	private Communication communication(int docId) {
		Main main = open(Main.class, new Intent().putExtra("DocID", docId));
		main.findViewById(R.id.btnCommunication).performClick();
		Communication screen = open(Communication.class, awaitStarted(main, Communication.class));
		// A non-null adapter marks the end of the first inbox load.
		await(() -> screen.getListView().getAdapter() != null);
		return screen;
	}

	/** Each row as "name: message", or the text of the empty row. */
	private List<String> rows(ListActivity screen) {
		ListView list = screen.getListView();
		// populateItems lays out the list's child views; without it getChildCount could be zero
		// and getChildAt would find no row.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// An empty list shows a single plain TextView rather than the name and message layout,
			// hence the instanceof branch; for example, the outbox of DocID 1001 starts as just
			// the emptymessagelist text.
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.tvName)).getText() + ": "
							+ ((TextView) row.findViewById(R.id.tvMessage)).getText());
		}
		return rows;
	}

	/** Picks the popover item on btnCommunication and waits for the list it loads. */
	private void pick(Communication screen, String item) {
		// The old adapter is kept so the wait below ends only when a new list has been set, not on
		// the list already shown.
		ListAdapter before = screen.getListView().getAdapter();
		screen.findViewById(R.id.btnCommunication).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			// Every track whose title equals the item is clicked; if none matches, nothing is
			// clicked, the popup stays open and the assertion below fails.
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().equals(item)) {
				tracks.getChildAt(i).performClick();
			}
		}
		assertFalse(popup.isShowing());
		await(() -> screen.getListView().getAdapter() != before);
		// The button's label follows the list that was chosen.
		assertEquals(item, text(screen, R.id.btnCommunication));
	}

	/** Taps the inbox row and opens the SendReply it starts. */
	private SendReply reply(ListActivity screen, int row) {
		// rows is called only to populate the child views so that getChildAt(row) returns a view.
		rows(screen);
		screen.getListView().getChildAt(row).performClick();
		return open(SendReply.class, awaitStarted(screen, SendReply.class));
	}

	@Test
	public void inboxFirstThePopoverSwitchesToTheOutboxAndBack() {
		Communication screen = communication(1001);
		assertEquals(INBOX, rows(screen));
		pick(screen, "Outbox");
		assertEquals(Arrays.asList(screen.getString(R.string.emptymessagelist)), rows(screen));
		pick(screen, "Inbox");
		assertEquals(INBOX, rows(screen));
		assertEquals(Arrays.asList(screen.getString(R.string.emptymessagelist)), rows(communication(501)));
	}

	@Test
	public void aReplyIsSentAndListedInTheOutbox() {
		Communication screen = communication(1001);
		SendReply reply = reply(screen, 0);
		assertEquals("Ramesh Patil", text(reply, R.id.tvMsg));
		// The web view receives the message body through loadDataWithBaseURL, while the sender's
		// name goes to the tvMsg text view.
		assertEquals(FEVER, shadowOf((WebView) reply.findViewById(R.id.wvMsg)).getLastLoadDataWithBaseURL().data);
		type(reply, R.id.etReplyMsg, "Yes, two more days.");
		assertEquals(reply.getString(R.string.sendreply_success), clickForAlert(reply, R.id.btnSend));
		assertEquals("SUCCESS", shadowOf(alert()).getTitle());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(reply::isFinishing);
		// The outbox is reloaded after SendReply has finished, so the sent reply shows up there as
		// "To: name: text".
		pick(screen, "Outbox");
		assertEquals(Arrays.asList("To: Ramesh Patil: Yes, two more days."), rows(screen));
	}

	@Test
	public void anEmptyReplyIsNotSent() {
		Communication screen = communication(1001);
		SendReply reply = reply(screen, 2);
		// A reply made only of spaces is refused like an empty one, and the outbox check below
		// shows that nothing was stored.
		type(reply, R.id.etReplyMsg, "  ");
		assertEquals(reply.getString(R.string.replymsgprompt), clickForAlert(reply, R.id.btnSend));
		pick(screen, "Outbox");
		assertEquals(Arrays.asList(screen.getString(R.string.emptymessagelist)), rows(screen));
	}

	@Test
	public void aMessageWithoutCommunicationOnlyInforms() {
		Communication screen = communication(1001);
		rows(screen);
		// Row 1 is Meena Kulkarni's message; tapping it only shows an Info alert and starts no
		// activity, unlike row 0 in the reply test.
		screen.getListView().getChildAt(1).performClick();
		assertEquals("Currently, You are not able to communicate with Meena Kulkarni", awaitAlert());
		assertEquals("Info", shadowOf(alert()).getTitle());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theOlderInboxListsAndRepliesToAnyMessage() {
		// InBox is opened directly with the DocID, not through Main.
		InBox inbox = open(InBox.class, new Intent().putExtra("DocID", 1001));
		await(() -> inbox.getListView().getAdapter() != null);
		assertEquals(INBOX, rows(inbox));
		SendReply reply = reply(inbox, 1);
		assertEquals("Meena Kulkarni", text(reply, R.id.tvMsg));
		type(reply, R.id.etReplyMsg, "Welcome.");
		// Unlike Communication, InBox opens SendReply for this sender, and the refusal comes only
		// on send, under an "Alert" title.
		assertEquals("You are not able to communicate with Meena Kulkarni", clickForAlert(reply, R.id.btnSend));
		assertEquals("Alert", shadowOf(alert()).getTitle());
	}

	@Test
	public void leavingWhileLoadingLeavesNoDialogAndShowsNoAlert() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Async tasks are collected in held instead of running, so the InBox load is still pending
		// when its activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<InBox> rotated = Robolectric.buildActivity(InBox.class, new Intent().putExtra("DocID", 1001)).setup();
		// The dialog is read before the activity is destroyed, because destroying it must leave
		// this dialog no longer showing.
		ProgressDialog pd = rotated.get().pd;
		rotated.pause().stop().destroy();
		assertFalse(pd.isShowing());
		// The InBox tasks are dropped without running; only the tasks Communication queues next
		// are kept.
		held.clear();
		Communication screen = open(Communication.class, new Intent().putExtra("DocID", 1001));
		// The pending Communication load later runs against the stopped service, after its dialog
		// has been cancelled and the screen finished.
		freshService().stop();
		screen.pd.cancel();
		screen.finish();
		// The held tasks are run and the main looper idled so that any result they post is handled
		// before checking that no alert appeared.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alert());
	}
}
