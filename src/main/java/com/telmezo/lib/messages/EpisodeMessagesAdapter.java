/*
 * Holds an episode's chat messages for a list. loadFirstPage clears the list and subscribes to the
 * realtime feed, and loadNextPage appends 1-based API pages as PaginatedListView asks. The
 * realtime listener puts other users' new messages on top and drops deleted ones. Subclasses pick
 * layouts and fill rows through the abstract hooks, and the click handlers find a row's message
 * through the position tag that getView sets. Per-message UI state, such as open actions or send
 * status, lives in each message's metadata. Call release when the list goes away.
 */
package com.telmezo.lib.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.lists.PaginatedListView;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.realtime.EpisodeRealtimeListenerBase;
import com.telmezo.lib.realtime.EpisodeRealtimeManager;
import com.telmezo.lib.user.UserManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An episode's chat messages, newest first, read from the API a page at a time and kept up to
 * date by the realtime feed
 */
public abstract class EpisodeMessagesAdapter extends BaseAdapter implements PaginatedListView.PageLoader {
	
	/**
	 * Also the end-of-data test: a page shorter than this is taken as the last one.
	 */
	private static final int _PAGE_SIZE = 20;
	
	private final int _episodeId;
	private final boolean _canDelete;
	private final List<EpisodeMessage> _messages = new ArrayList<EpisodeMessage>();
	private final MessagesRealtimeListener _realtimeListener = new MessagesRealtimeListener();
	private EpisodeMessagesAdapterListener _listener;
	private int _page;
	/**
	 * Set while a page request is pending so that repeated scroll callbacks send no duplicates;
	 * cleared on both success and failure.
	 */
	private boolean _loading;
	private boolean _hasMore;
	private boolean _released;
	
	/**
	 * Click handlers of a row's views; the row's position is under R.id.list_view_position
	 */
	protected final View.OnClickListener DELETE_CLICK_HANDLER = v -> {
		// The view passed in must carry the R.id.list_view_position tag, which getView sets on the
		// row's root view; child views that get these handlers need the tag too.
		if(_listener != null) {
			_listener.onDeleteClick(_getMessage(v));
		}
	};
	
	protected final View.OnClickListener RETRY_CLICK_HANDLER = v -> {
		if(_listener != null) {
			_listener.onRetryClick(_getMessage(v));
		}
	};
	
	protected final View.OnLongClickListener OPEN_ACTIONS_HANDLER = v -> {
		// Closing all first keeps at most one message with its actions flag set.
		closeActions();
		_getMessage(v).setMetadata("actionsVisible", true);
		notifyDataSetChanged();
		return true;
	};
	
	protected final View.OnClickListener CLOSE_ACTIONS_HANDLER = v -> closeActions();
	
	/**
	 * @param	canDelete	if every message may be deleted, not only the user's own
	 */
	public EpisodeMessagesAdapter(int episodeId, boolean canDelete) {
		_episodeId = episodeId;
		_canDelete = canDelete;
	}
	
	public void setEpisodeMessagesListener(EpisodeMessagesAdapterListener listener) {
		_listener = listener;
	}
	
	/**
	 * Read the first page and follow the realtime feed
	 */
	public void loadFirstPage() {
		// With _page at 0 the next request asks for page 1, and _hasMore must be true or
		// loadNextPage would return at once.
		_messages.clear();
		_page = 0;
		_hasMore = true;
		// Subscribing before the first page arrives catches messages written while it loads; any
		// overlap with the page is filtered by message id.
		Managers.getManager(EpisodeRealtimeManager.class).addListener(_episodeId, _realtimeListener);
		loadNextPage();
	}
	
	@Override
	public void loadNextPage() {
		if(_loading || !_hasMore || _released) {
			return;
		}
		
		_loading = true;
		ApiManager api = Managers.getManager(ApiManager.class);
		api.request("GET", api.getRouteBuilder().buildEpisodeMessagesPageRoute(_episodeId, _page + 1, _PAGE_SIZE), new AsyncCallbackBase<JSONArray, ApiError>() {
			@Override
			public void onSuccess(JSONArray json) {
				_loading = false;
				_page++;
				// A full page means more may follow: 45 messages arrive as 20, 20 and 5, and the
				// short third page ends paging; with exactly 40, a third, empty page ends it.
				_hasMore = json.length() == _PAGE_SIZE;
				
				for(int i = 0; i < json.length() && !_released; i++) {
					EpisodeMessage message = new EpisodeMessage(json.optJSONObject(i));
					
					// Skips messages already listed, for example ones the realtime feed inserted
					// before their page arrived.
					if(_indexOf(message.getMessageId()) < 0) {
						_messages.add(message);
					}
				}
				
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(ApiError error) {
				// _page stays unchanged, so the next scroll to the end retries the same page.
				_loading = false;
			}
		});
	}
	
	/**
	 * Stop following the feed; the adapter is not used again
	 */
	public void release() {
		// Set before the listener is removed, so a page response still in flight adds no more
		// rows.
		_released = true;
		Managers.getManager(EpisodeRealtimeManager.class).removeListener(_episodeId, _realtimeListener);
	}
	
	/**
	 * Insert the message, or move it when listed
	 */
	public void add(int index, EpisodeMessage message) {
		// Removal goes by equals, so re-adding a listed message moves it, and the index applies to
		// the list after removal: [a, b, c] with add(0, c) becomes [c, a, b].
		_messages.remove(message);
		_messages.add(index, message);
		notifyDataSetChanged();
	}
	
	public int getPosition(EpisodeMessage message) {
		return _messages.indexOf(message);
	}
	
	/**
	 * Redraw the message after a change of its state
	 */
	public void update(EpisodeMessage message) {
		// The changed state lives in the message object the list already holds, so a redraw is
		// enough.
		notifyDataSetChanged();
	}
	
	public void remove(EpisodeMessage message) {
		_messages.remove(message);
		notifyDataSetChanged();
	}
	
	public void removeByAuthorId(int authorId) {
		for(Iterator<EpisodeMessage> it = _messages.iterator(); it.hasNext(); ) {
			if(it.next().getAuthorId() == authorId) {
				it.remove();
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Close the actions of every message
	 */
	public void closeActions() {
		for(EpisodeMessage message : _messages) {
			message.setMetadata("actionsVisible", false);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _messages.size();
	}
	
	@Override
	public EpisodeMessage getItem(int position) {
		return _messages.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return _getItemId(getItem(position));
	}
	
	@Override
	public int getViewTypeCount() {
		// Every value from _getItemType must lie between 0 and this count minus one, as
		// BaseAdapter's view recycling requires.
		return _getItemTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		return _getItemType(getItem(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpisodeMessage message = getItem(position);
		// Only a row of the same view type is offered for reuse, so _getItemType and _getResource
		// must agree or a row may be reused with the wrong layout.
		View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(_getResource(message), parent, false);
		view.setTag(R.id.list_view_position, position);
		_hydrateView(message, view);
		return view;
	}
	
	protected abstract int _getItemTypeCount();
	
	protected abstract int _getItemType(EpisodeMessage message);
	
	protected abstract int _getResource(EpisodeMessage message);
	
	protected abstract long _getItemId(EpisodeMessage message);
	
	protected abstract void _hydrateView(EpisodeMessage message, View view);
	
	/**
	 * If the signed-in user wrote the message
	 */
	protected boolean _isMine(EpisodeMessage message) {
		User user = Managers.getManager(UserManager.class).getUser();
		return user != null && user.getUserId() == message.getAuthorId();
	}
	
	/**
	 * Sent messages of the user's own, or every sent one when the adapter may delete
	 */
	protected boolean _canDelete(EpisodeMessage message) {
		// A message with id 0 never qualifies; otherwise the adapter-wide permission or authorship
		// decides.
		return message.getMessageId() != 0 && (_canDelete || _isMine(message));
	}
	
	/**
	 * The user's own messages that failed to send
	 */
	protected boolean _canRetry(EpisodeMessage message) {
		return _isMine(message) && message.getMetadata("status", EpisodeMessage.Status.class) == EpisodeMessage.Status.SEND_FAILURE;
	}
	
	protected <T extends View> T _getViewElementById(View view, int id, Class<T> type) {
		return type.cast(view.findViewById(id));
	}
	
	private EpisodeMessage _getMessage(View view) {
		return getItem((Integer) view.getTag(R.id.list_view_position));
	}
	
	private int _indexOf(long messageId) {
		for(int i = 0; i < _messages.size(); i++) {
			if(_messages.get(i).getMessageId() == messageId) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Messages of others as they are written, and deletions
	 */
	private class MessagesRealtimeListener extends EpisodeRealtimeListenerBase {
		@Override
		public void onMessageCreated(EpisodeMessage message) {
			// Skips the signed-in user's own messages and ones already listed; the others go to
			// index 0 because the list is newest first.
			if(!_isMine(message) && _indexOf(message.getMessageId()) < 0) {
				add(0, message);
			}
		}
		
		@Override
		public void onMessageDeleted(long messageId) {
			int index = _indexOf(messageId);
			
			if(index >= 0) {
				_messages.remove(index);
				notifyDataSetChanged();
			}
		}
	}
}
