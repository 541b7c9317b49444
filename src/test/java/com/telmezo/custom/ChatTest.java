/*
 * Robolectric tests of the chat list in the player drawer, driven by AppHarness helpers that start
 * playback, sign users in, call the stub server directly and poll with waitFor. The private
 * helpers read the ListView's adapter, not its laid-out children, so rows are inflated on demand
 * and state is checked on the EpisodeMessage items themselves. Changes made with call(...) reach
 * the app only through its own fetching or event feed, so most checks after them wait instead of
 * asserting at once.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmezo.custom.login.LoginActivity;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.resources.App;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.EpisodeMessage.Status;
import com.telmezo.lib.episode.EpisodeManager;
import com.telmezo.lib.events.UserApplicationUpdateSuccessEvent;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;

import de.greenrobot.event.EventBus;

public class ChatTest extends AppHarness {
	
	private ListView _list() {
		return (ListView) activity.findViewById(R.id.chat_messages_view);
	}
	
	/**
	 * Returns -1 until the list has an adapter, so waitFor conditions can poll from the start
	 * without a NullPointerException.
	 */
	private int _count() {
		return _list().getAdapter() == null ? -1 : _list().getAdapter().getCount();
	}
	
	private EpisodeMessage _message(int position) {
		return (EpisodeMessage) _list().getAdapter().getItem(position);
	}
	
	/**
	 * Passes no convertView, so each call inflates a fresh row. Anything a later _row call still
	 * shows, such as the actions revealed by a long click, must therefore be kept by the adapter
	 * or the item, not by an earlier view.
	 */
	private View _row(int position) {
		return _list().getAdapter().getView(position, null, _list());
	}
	
	/**
	 * Send and delete progress lives in the message's status metadata. The tests poll it while the
	 * same EpisodeMessage object stays in the adapter.
	 */
	private Status _status(EpisodeMessage message) {
		return message.getMetadata("status", Status.class);
	}
	
	private int _visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}
	
	/**
	 * Goes through the keyboard's send action, the path a user takes, rather than calling a
	 * manager.
	 */
	private void _send(String text) {
		EditText field = (EditText) activity.findViewById(R.id.chat_send_message);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}
	
	/**
	 * Assumes the balloon background carries a PorterDuffColorFilter. Without one, this fails with
	 * a ClassCastException or NullPointerException.
	 */
	private int _balloonColor(int position) {
		return ((PorterDuffColorFilter) _row(position).findViewById(R.id.chat_item_baloon).getBackground().getColorFilter()).getColor();
	}
	
	@Test
	public void chatReadsPagesNewestFirst() throws Exception {
		play(2);
		// The episode started from row 2 has no messages, so the empty view shows.
		assertEquals(View.VISIBLE, _visibility(R.id.chat_empty_view));
		
		for(int i = 0; i < 25; i++) {
			call("POST", "episodes/101/messages", "ben", "{\"text\": \"m" + i + "\"}");
		}
		
		play(0);
		// Pages come newest first. With the 3 seeded messages plus 25 posted, the first page holds
		// 20, topped by m24.
		waitFor(() -> _count() == 20);
		assertEquals("m24", text(_row(0), R.id.chat_item_message_text));
		assertTrue(text(_row(0), R.id.chat_item_message_time).contains("ago"));
		assertEquals(R.drawable.common_user_placeholder, shadowOf(((ImageView) _row(0).findViewById(R.id.chat_item_author_image)).getDrawable()).getCreatedFromResId());
		
		// Scrolling to the last loaded row (index 19) fetches the remaining 8, giving 28, with the
		// oldest seeded message at index 27.
		_list().setSelection(19);
		waitFor(() -> _count() == 28);
		assertEquals("Ben Listener: Hello everyone \uD83D\uDE04", text(_row(27), R.id.chat_item_author_name) + ": " + text(_row(27), R.id.chat_item_message_text));
		assertEquals(View.GONE, _visibility(R.id.chat_empty_view));
	}
	
	@Test
	public void sendAsksForLoginThenSends() throws Exception {
		play(0);
		// No one is signed in, so sending opens LoginActivity instead of posting.
		_send("Hi there");
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		
		signIn("ben");
		// A RESULT_OK from login sends the pending text. The message is already at the top as
		// SENDING before the server answers.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		EpisodeMessage message = _message(0);
		assertEquals(Status.SENDING, _status(message));
		assertEquals(View.VISIBLE, _row(0).findViewById(R.id.chat_item_status).getVisibility());
		
		// waitFor polls the captured message, so the adapter must update that same object rather
		// than replace it.
		waitFor(() -> _status(message) == Status.SEND_SUCCESS);
		assertEquals(View.GONE, _row(0).findViewById(R.id.chat_item_status).getVisibility());
		// Page 1 with one item per page is the server's newest message for the episode.
		assertTrue(call("GET", "episodes/101/messages?page=1&per_page=1", null, null).contains("Hi there"));
	}
	
	@Test
	public void failedSendIsRetried() throws Exception {
		signIn("ben");
		play(0);
		// With the server stopped, the send fails on the network rather than by a refusal.
		server.stop();
		_send("Again");
		EpisodeMessage message = _message(0);
		waitFor(() -> _status(message) == Status.SEND_FAILURE);
		assertEquals(R.drawable.chat_icon_error, shadowOf(((ImageView) _row(0).findViewById(R.id.chat_item_status)).getDrawable()).getCreatedFromResId());
		assertTrue(_row(0).performLongClick());
		assertEquals(View.VISIBLE, _row(0).findViewById(R.id.chat_item_actions).getVisibility());
		
		startServer();
		// signIn runs again because the stub server keeps login tokens only in memory, so a fresh
		// instance does not know the old token.
		signIn("ben");
		_row(0).findViewById(R.id.chat_item_retry_button).performClick();
		waitFor(() -> _status(message) == Status.SEND_SUCCESS);
		// A retry resends the same item in place: the top row is still the original
		// EpisodeMessage.
		assertEquals(message, _message(0));
	}
	
	@Test
	public void ownerDeletesAnyMessageOthersTheirOwn() throws Exception {
		signIn("ben");
		play(0);
		waitFor(() -> _count() == 3);
		// Ben neither wrote the host's message at row 1 nor owns the episode, so its delete button
		// stays hidden.
		assertEquals(View.GONE, _row(1).findViewById(R.id.chat_item_delete_button).getVisibility());
		EpisodeMessage hosts = _message(1);
		// Deleting through the manager bypasses the hidden button. The server refuses it, the item
		// is marked DELETE_FAILURE and the count stays 3.
		Managers.getManager(EpisodeManager.class).deleteMessage(hosts);
		waitFor(() -> _status(hosts) == Status.DELETE_FAILURE);
		assertEquals(3, _count());
		
		signIn("anna");
		rows().getChildAt(0).findViewById(R.id.track_play_button).performClick();
		play(0);
		waitFor(() -> _count() == 3);
		// Anna owns the episode, so she may delete the top message. The long click reveals the
		// delete button, and afterwards the next message moves to the top.
		assertTrue(_row(0).performLongClick());
		_row(0).findViewById(R.id.chat_item_delete_button).performClick();
		waitFor(() -> _count() == 2);
		assertEquals("Welcome to the first night", _message(0).getText());
	}
	
	@Test
	public void feedBringsMessagesAndBans() throws Exception {
		call("POST", "episodes/101/bans", "anna", "{\"user_id\": 2}");
		signIn("ben");
		play(0);
		waitFor(() -> _count() == 3);
		// The server refuses a banned user's send, which swaps the input field for the banned
		// notice.
		_send("Am I banned?");
		waitFor(() -> _visibility(R.id.chat_send_banned) == View.VISIBLE);
		assertEquals(View.GONE, _visibility(R.id.chat_send_message));
		assertEquals(1, _count());
		
		// Posted straight to the server, the host's message reaches the app through the event
		// feed, hence the wait.
		call("POST", "episodes/101/messages", "anna", "{\"text\": \"From the host\"}");
		waitFor(() -> _count() == 2);
		assertEquals("From the host", _message(0).getText());
		
		// Unbanning and banning again each switch the input through feed events. The server adds a
		// ban event only when the ban set changes, so the second ban is a new event.
		call("DELETE", "episodes/101/bans/2", "anna", null);
		waitFor(() -> _visibility(R.id.chat_send_message) == View.VISIBLE);
		call("POST", "episodes/101/bans", "anna", "{\"user_id\": 2}");
		waitFor(() -> _visibility(R.id.chat_send_banned) == View.VISIBLE);
	}
	
	@Test
	public void unverifiedUserGetsTheVerificationPage() throws Exception {
		signIn("cleo");
		play(0);
		// Cleo is signed in but unverified, so the input is replaced by the unverified notice.
		assertEquals(View.GONE, _visibility(R.id.chat_send_message));
		activity.findViewById(R.id.chat_send_unverified).performClick();
		Uri page = shadowOf(activity).getNextStartedActivity().getData();
		// The query string is stripped to compare the page address; the redirect target is checked
		// separately.
		assertEquals("http://localhost:8743/login/digest", page.toString().replaceAll("\\?.*", ""));
		assertEquals("http://localhost:8743/account/verify", page.getQueryParameter("redirect"));
		
		// Logging out brings back the plain input; a logged-out send then goes through login, as
		// sendAsksForLoginThenSends shows.
		Managers.getManager(UserManager.class).logout();
		assertEquals(View.VISIBLE, _visibility(R.id.chat_send_message));
		assertEquals(View.GONE, _visibility(R.id.chat_send_unverified));
	}
	
	@Test
	public void appUpdateRecoloursOwnBalloons() throws Exception {
		signIn("anna");
		play(0);
		waitFor(() -> _count() == 3);
		// Anna wrote the message at row 1, so it takes the skin colour; row 0, by someone else,
		// keeps the grey balloon.
		assertEquals(0xFFE91E63, _balloonColor(1));
		assertEquals(0xFFEBEBEB, _balloonColor(0));
		EventBus.getDefault().post(new UserApplicationUpdateSuccessEvent(new App(new JSONObject("{\"skin_selection_color\": \"#2196F3\"}"))));
		// No wait is needed here: the event is handled during post, and the next inflated row
		// already uses the new skin colour.
		assertEquals(0xFF2196F3, _balloonColor(1));
	}
}
