package com.telmezo.custom.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telmezo.custom.BaseFragment;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.episode.EpisodeManager;
import com.telmezo.lib.events.EpisodeMessageDeleteStateChangeEvent;
import com.telmezo.lib.events.EpisodeMessageSendStateChangeEvent;
import com.telmezo.lib.events.PlayerLoadingChangeEvent;
import com.telmezo.lib.events.UserApplicationUpdateSuccessEvent;
import com.telmezo.lib.events.UserSignInSuccessEvent;
import com.telmezo.lib.events.UserSignOutEvent;
import com.telmezo.lib.events.UserUpdateSuccessEvent;
import com.telmezo.lib.lists.PaginatedListView;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.messages.EpisodeMessagesAdapterListener;
import com.telmezo.lib.realtime.EpisodeRealtimeListenerBase;
import com.telmezo.lib.realtime.EpisodeRealtimeManager;
import com.telmezo.lib.share.OpenExternalLinksOnClick;
import com.telmezo.lib.user.UserManager;
import com.telmezo.lib.util.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * Chat for the episode currently loaded in the player. The stream is rebuilt whenever the player
 * loads or unloads an episode. The send area reflects the signed-in user's ban and verification
 * state.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ChatFragment extends BaseFragment {
    /**
     * Login request id used before sending a message.
     */
    private static final int _ENSURE_LOGIN_TO_SEND_MESSAGE = 1;

    /**
     * Managers.
     */
    private UserManager _userManager;
    private DataManager _dataManager;
    private EpisodeRealtimeManager _realtimeManager;
    private EpisodeManager _episodeManager;
    private PlayerManager _playerManager;

    /**
     * UI.
     */
    private EditText _textField;
    private TextView _bannedText;
    private TextView _unverifiedText;
    private View _emptyView;
    private PaginatedListView _messagesList;

    /**
     * Adapter.
     */
    private ChatMessagesAdapter _messagesAdapter;

    /**
     * Realtime.
     */
    private MessagesRealtimeListener _realtimeListener;

    /**
     * Internal state.
     */
    private Integer _episodeId;
    private boolean _banned;
    private boolean _canModify;

    /**
     * Managers and the realtime listener are fetched once per attach. The same listener instance
     * must be passed to addListener and removeListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Retain a reference to managers
        _userManager = Managers.getManager(UserManager.class);
        _dataManager = Managers.getManager(DataManager.class);
        _realtimeManager = Managers.getManager(EpisodeRealtimeManager.class);
        _episodeManager = Managers.getManager(EpisodeManager.class);
        _playerManager = Managers.getManager(PlayerManager.class);

        // Create listeners
        _realtimeListener = new MessagesRealtimeListener();
    }

    /**
     * Create fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        View view = inflater.inflate(R.layout.chat, container, false);

        _textField = (EditText) view.findViewById(R.id.chat_send_message);
        _bannedText = (TextView) view.findViewById(R.id.chat_send_banned);
        _unverifiedText = (TextView) view.findViewById(R.id.chat_send_unverified);
        _emptyView = view.findViewById(R.id.chat_empty_view);
        _messagesList = (PaginatedListView) view.findViewById(R.id.chat_messages_view);

        // Register list handler
        MessagesListHandler listHandler = new MessagesListHandler();
        _messagesList.setOnTouchListener(listHandler);
        _messagesList.setEmptyView(_emptyView);


        // Register input listener
        _registerInputListener();

        // Return view
        return view;
    }

    /**
     * Called when fragment's view is attached to main activity and is ready to accept incoming UI actions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Seeds the chat from the player's current state, since a LOADED event posted before this
        // point is never received. It must run after the view exists, because the handler returns
        // early when getView() is null.
        onEventMainThread(new PlayerLoadingChangeEvent(_playerManager.getLoadingState(), _playerManager.getCurrentEpisode()));

        // Register state change listeners
        EventBus.getDefault().register(this);
    }

    /**
     * Called when fragment's view is detached from main activity and can stop accepting incoming UI actions.
     */
    @Override
    public void onDestroyView() {
        // Unregister state change listeners
        EventBus.getDefault().unregister(this);

        // Stop messages stream, if any
        _stopMessagesStream();

        // Call parent
        super.onDestroyView();
    }

    @Override
    public String getAnalyticsViewName() {
        return "/chat";
    }

    /**
     * Called once the login requested in onEditorAction completes. The text is carried in the
     * bundle under "message_to_send".
     */
    @Override
    protected void onEnsureLoginResult(int requestId, Bundle bundle, boolean isLoggedIn, User initialUser) {
        // Nothing to do if user login has failed
        if(!isLoggedIn) {
            return;
        }

        switch(requestId) {
            case _ENSURE_LOGIN_TO_SEND_MESSAGE:
                _episodeManager.sendMessage(_episodeId, bundle.getString("message_to_send"), _canModify);

                // Reset input field
                _textField.setText("");
                break;
        }
    }

    /**
     * Register listener and binder for input.
     */
    private void _registerInputListener() {
        SendChatMessageListener inputListener = new SendChatMessageListener();

        _textField.setOnEditorActionListener(inputListener);
        _textField.setOnFocusChangeListener(inputListener);

        // Opens the account verification page through the authenticated login digest route.
        _unverifiedText.setOnClickListener(OpenExternalLinksOnClick.openUrlWithAuthentication(
                Managers.getManager(ApiManager.class).getRouteBuilder().buildAccountVerificationUrl(),
                Managers.getManager(ApiManager.class).getRouteBuilder().buildLoginDigestUrl(),
                getActivity()
        ));
    }

    /**
     * Update adapter for list view.
     */
    public void onEventMainThread(UserApplicationUpdateSuccessEvent event) {
        // No need to do anything if the activity view has not been created yet
        if(getView() == null || _messagesAdapter == null) {
            return;
        }

        // Update color selector
        _messagesAdapter.setSelectedColor(event.getApp().getSkinSelectionColor());
    }


    /**
     * Only UNLOADED and LOADED are handled; other loading states leave the stream untouched.
     */
    public void onEventMainThread(PlayerLoadingChangeEvent event) {
        if(getView() == null) {
            return;
        }

        switch(event.getState()) {
            case UNLOADED:
                // Must run before _episodeId is cleared, because _stopMessagesStream needs the id
                // to remove the realtime listener.
                _stopMessagesStream();

                _episodeId = null;
                _canModify = false;
                _banned = false;
                break;
            case LOADED:
                User user = _userManager.getUser();

                _episodeId = event.getEpisode().getEpisodeId();
                // Only the signed-in owner of the episode may delete or moderate messages. A
                // signed-out user always gets false.
                _canModify = user != null && user.getUserId() == event.getEpisode().getUserId();
                // The ban flag is per episode, so it is cleared before _startMessagesStream
                // redraws the send area.
                _banned = false;

                _startMessagesStream();
                break;
        }
    }

    /**
     * SENDING inserts the message at index 0 and scrolls to it. SUCCESS and FAILURE replace that
     * same message in place.
     */
    public void onEventMainThread(EpisodeMessageSendStateChangeEvent event) {
        if(getView() == null || _messagesAdapter == null) {
            return;
        }

        EpisodeMessage message = event.getMessage();

        // Update list
        switch(event.getState()) {
            case SENDING:
                _messagesAdapter.add(0, message);
                _messagesList.smoothScrollToPosition(_messagesAdapter.getPosition(message));
                break;
            case SUCCESS:
            case FAILURE:
                _messagesAdapter.update(message);
                break;
        }

        // Check if the send has failed due to an user authentication error (banned)
        if(_userManager.getUser() != null &&
                event.getState() == EpisodeMessageSendStateChangeEvent.State.FAILURE &&
                event.getError() != null &&
                event.getError().isUnauthorized()
                ) {
            // An unauthorized send failure for a signed-in user is treated as a ban. All of that
            // user's messages are removed and the input is hidden.
            _onUserBanned(_userManager.getUser().getUserId());
        }
    }

    /**
     * The message stays listed while deleting or after a failed delete, so its status can be
     * shown. It is removed only on SUCCESS.
     */
    public void onEventMainThread(EpisodeMessageDeleteStateChangeEvent event) {
        if(getView() == null || _messagesAdapter == null) {
            return;
        }

        EpisodeMessage message = event.getMessage();

        // Update list
        switch(event.getState()) {
            case SENDING:
                _messagesAdapter.update(message);
                break;
            case SUCCESS:
                _messagesAdapter.remove(message);
                break;
            case FAILURE:
                _messagesAdapter.update(message);
                break;
        }
    }

    /**
     * Update the UI for the message sending.
     */
    protected void _updateSendMessageUI() {
        // Exactly one of the three views is visible. A ban wins over the unverified notice. A
        // signed-out user still gets the text field, because login is requested on send.
        if(_banned) {
            _bannedText.setVisibility(View.VISIBLE);
            _unverifiedText.setVisibility(View.GONE);
            _textField.setVisibility(View.GONE);
        }
        else if(_userManager.getUser() != null && !_userManager.getUser().isVerified()) {
            _bannedText.setVisibility(View.GONE);
            _unverifiedText.setVisibility(View.VISIBLE);
            _textField.setVisibility(View.GONE);
        }
        else {
            _bannedText.setVisibility(View.GONE);
            _unverifiedText.setVisibility(View.GONE);
            _textField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts messages stream.
     */
    protected void _startMessagesStream() {
        // Requires _episodeId to be set, since unboxing a null Integer into the adapter's int
        // parameter throws NullPointerException.
        _updateSendMessageUI();

        // Instantiate adapter
        _messagesAdapter = new ChatMessagesAdapter(_episodeId, _canModify, _dataManager.getApp().getSkinSelectionColor());

        _messagesList.setAdapter(_messagesAdapter);

        // Register messages listener
        _messagesAdapter.setEpisodeMessagesListener(new MessagesItemHandler());

        // Start retrieving messages
        _messagesAdapter.loadFirstPage();

        // Register realtime listeners to receive updates
        _realtimeManager.addListener(_episodeId, _realtimeListener);
        _realtimeManager.setCanReadMessages(_episodeId, true);
    }

    /**
     * Stop messages stream.
     */
    protected void _stopMessagesStream() {
        // Safe to call repeatedly. Each step is guarded, and the adapter is detached from the list
        // before it is released.
        _updateSendMessageUI();

        if(_messagesAdapter != null) {
            _messagesList.setAdapter(null);
            _messagesAdapter.setEpisodeMessagesListener(null);
            _messagesAdapter.release();
            _messagesAdapter = null;
        }

        if(_episodeId != null) {
            _realtimeManager.removeListener(_episodeId, _realtimeListener);
        }
    }

    /**
     * Delete all messages authored by provided userId.
     *
     * @param int userId
     */
    private void _onUserBanned(int userId) {
        // Remove messages from adapter
        _messagesAdapter.removeByAuthorId(userId);

        // Check if the banned user is the logged in one
        if(_userManager.getUser() != null && _userManager.getUser().getUserId() == userId) {
            _banned = true;
            _updateSendMessageUI();
        }
    }

    /**
     * Reset banned flag for logged in user.
     *
     * @param int userId
     */
    private void _onUserUnbanned(int userId) {
        // Check if unbanned user is the logged in one
        if(_userManager.getUser() != null && _userManager.getUser().getUserId() == userId) {
            // Only re-enables the input. Messages removed on the ban are not reloaded here.
            _banned = false;
            _updateSendMessageUI();
        }
    }

    /**
     * Sign-in, sign-out and profile updates can change the verified state shown in the send area.
     */
    public void onEventMainThread(UserSignInSuccessEvent event) {
        _updateSendMessageUI();
    }

    public void onEventMainThread(UserSignOutEvent event) {
        _updateSendMessageUI();
    }

    public void onEventMainThread(UserUpdateSuccessEvent event) {
        _updateSendMessageUI();
    }

    /**
     * Class to handle events from messages adapter.
     */
    private class MessagesItemHandler implements EpisodeMessagesAdapterListener {
        /**
         * Send a request to delete the message.
         *
         * @param message
         */
        @Override
        public void onDeleteClick(EpisodeMessage message) {
            _episodeManager.deleteMessage(message);
        }

        /**
         * Not implemented.
         *
         * @param message
         */
        @Override
        public void onBanClick(EpisodeMessage message) {
            // Nothing to do
        }

        /**
         * Send a request to retry sending the message.
         *
         * @param message
         */
        @Override
        public void onRetryClick(EpisodeMessage message) {
            _episodeManager.sendMessage(message);
        }
    }

    /**
     * Handle interaction with the chat's list view.
     */
    private class MessagesListHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the list closes open message action panels. Returning false lets the
            // list still scroll and handle clicks.
            if(event.getAction() == MotionEvent.ACTION_DOWN && _messagesAdapter != null) {
                _messagesAdapter.closeActions();
            }

            return false;
        }
    }

    /**
     * Handle interaction with input field.
     */
    private class SendChatMessageListener implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
        /**
         * Handle keyboard send action.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard send action is handled. Empty text is not consumed, so the default
            // handling applies. The actual send and the clearing of the field happen in
            // onEnsureLoginResult.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = v.getText().toString();

                if (!StringUtil.isEmpty(text)) {
                    Bundle data = new Bundle();
                    data.putString("message_to_send", text);

                    ensureLogin(_ENSURE_LOGIN_TO_SEND_MESSAGE, data);

                    return true;
                }
            }

            return false;
        }

        /**
         * Focus changes are ignored.
         *
         * @param v
         * @param hasFocus
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Handle realtime events for the episode.
     */
    private final class MessagesRealtimeListener extends EpisodeRealtimeListenerBase {
        /**
         * Ban and unban events arrive for the episode passed to addListener in
         * _startMessagesStream.
         */
        @Override
        public void onUserBanned(User user) {
            _onUserBanned(user.getUserId());
        }

        @Override
        public void onUserUnbanned(User user) {
            _onUserUnbanned(user.getUserId());
        }
    }
}
