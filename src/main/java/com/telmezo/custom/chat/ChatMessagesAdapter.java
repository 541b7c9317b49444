/*
 * Renders each chat message as a row for the episode messages base adapter, which calls the
 * protected hooks here for view types, layouts, ids and row filling. The current user's messages
 * and everyone else's use separate layouts and tints. Per-row state comes from message metadata:
 * "actionsVisible" decides whether the delete/retry panel is open, and "status" picks the spinner,
 * error icon and faded balloon. setSelectedColor swaps the own-message tint and redraws every row.
 */
package com.telmezo.custom.chat;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.emojione.Emojione;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.formatters.DateTimeFormatter;
import com.telmezo.lib.messages.EpisodeMessagesAdapter;
import com.telmezo.lib.util.ViewUtil;

/**
 * Chat messages adapter.
 */
public class ChatMessagesAdapter extends EpisodeMessagesAdapter {
    /**
     * The ordinals serve as view type ids, and _getItemTypeCount reports the number of constants,
     * so _getItemType always returns a value below the count.
     */
    private enum MessageType {
        MINE,
        OTHERS
    }

    /**
     * Internal state.
     */
    private int _selectionColor;
    /**
     * Tint applied to balloons of messages that are not the current user's.
     */
    private int _normalColor = 0xffebebeb;

    /**
     * Initialize the adapter.
     *
     * @param	int episodeId
     * @param	boolean canDelete
     */
    public ChatMessagesAdapter(int episodeId, boolean canDelete, int selectionColor) {
        super(episodeId, canDelete);

        _selectionColor = selectionColor;
    }

    /**
     * notifyDataSetChanged makes visible rows rehydrate, so already drawn own-message balloons
     * pick up the new tint.
     */
    public void setSelectedColor(int color) {
        _selectionColor = color;

        notifyDataSetChanged();
    }

    @Override
    protected int _getItemTypeCount() {
        return MessageType.values().length;
    }

    @Override
    protected int _getItemType(EpisodeMessage message) {
        // MINE maps to 0 and OTHERS to 1. This must pair with the layout choice in _getResource,
        // so a recycled view of one type always has the matching layout.
        return _isMine(message) ? MessageType.MINE.ordinal() : MessageType.OTHERS.ordinal();
    }

    @Override
    protected int _getResource(EpisodeMessage message) {
        return _isMine(message) ? R.layout.chat_item_mine : R.layout.chat_item_others;
    }

    @Override
    protected long _getItemId(EpisodeMessage message) {
        // Row ids are the server message ids.
        return message.getMessageId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Assign values to item view.
     *
     * @param	EpisodeMessage message
     * @param	View view
     */
    @Override
    protected void _hydrateView(EpisodeMessage message, View view) {
        // Find elements
        View baloonView = _getViewElementById(view, R.id.chat_item_baloon, View.class);
        View arrowView = _getViewElementById(view, R.id.chat_item_baloon_arrow, View.class);
        View actionsView = _getViewElementById(view, R.id.chat_item_actions, View.class);

        ImageView authorImageView = _getViewElementById(view, R.id.chat_item_author_image, ImageView.class);
        TextView authorNameView = _getViewElementById(view, R.id.chat_item_author_name, TextView.class);
        TextView messageText = _getViewElementById(view, R.id.chat_item_message_text, TextView.class);
        TextView messageTimeView = _getViewElementById(view, R.id.chat_item_message_time, TextView.class);
        ImageView messageStatus = _getViewElementById(view, R.id.chat_item_status, ImageView.class);

        Button deleteButtonView = _getViewElementById(view, R.id.chat_item_delete_button, Button.class);
        Button retryButtonView = _getViewElementById(view, R.id.chat_item_retry_button, Button.class);

        // Build the base data to fill the extra views
        deleteButtonView.setTag(R.id.list_view_position, view.getTag(R.id.list_view_position));
        retryButtonView.setTag(R.id.list_view_position, view.getTag(R.id.list_view_position));

        // Fill view with data
        authorNameView.setText(message.getAuthorFullname());
        // Emoji shortnames in the text are converted to Unicode characters before display.
        messageText.setText(Emojione.shortnameToUnicode(message.getText(), true));
        messageTimeView.setText(DateTimeFormatter.formatTimeAgo(view.getContext(), message.getCreatedAt().getTime()));

        // Load image
        authorImageView.setImageResource(R.drawable.common_user_placeholder);

        // The placeholder was set just above, so a recycled row never keeps the previous author's
        // picture. When the URL is null, the placeholder stays.
        if(message.getAuthorImageUrl() != null) {
            ImageLoader.getInstance().displayImage(message.getAuthorImageUrl(), authorImageView);
        }

        // Apply colors
        int color = _isMine(message) ? _selectionColor : _normalColor;

        // MULTIPLY tints the balloon drawable by the chosen color. The arrow gets the same filter
        // so both pieces match.
        baloonView.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        arrowView.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Figure out what action can be done on this message
        boolean canDelete = _canDelete(message);
        boolean canRetry = _canRetry(message);
        boolean hasActions = canDelete || canRetry;
        // The panel counts as open only if the message has at least one action and its
        // "actionsVisible" flag is true. A missing flag defaults to false.
        boolean isActionsOpen = hasActions && message.getMetadata("actionsVisible", Boolean.class, false);

        // Bind / unbind click handlers
        deleteButtonView.setOnClickListener(canDelete ? DELETE_CLICK_HANDLER : null);
        deleteButtonView.setVisibility(canDelete ? View.VISIBLE : View.GONE);

        retryButtonView.setOnClickListener(canRetry ? RETRY_CLICK_HANDLER : null);
        retryButtonView.setVisibility(canRetry ? View.VISIBLE : View.GONE);

        // Bind / unbind events
        actionsView.setVisibility(isActionsOpen ? View.VISIBLE : View.GONE);
        // Long press opens the panel only for messages with an action. A plain click on the row or
        // on the panel itself closes it.
        view.setOnLongClickListener(hasActions ? OPEN_ACTIONS_HANDLER : null);

        view.setOnClickListener(CLOSE_ACTIONS_HANDLER);
        actionsView.setOnClickListener(CLOSE_ACTIONS_HANDLER);

        // Calculate alpha for views
        float baloonAlpha = isActionsOpen ? 0.25f : 1;

        // Apply status
        switch(message.getMetadata("status", EpisodeMessage.Status.class)) {
            // The alpha starts at 0.25 when the panel is open, otherwise 1. SENDING, DELETING and
            // SEND_FAILURE force 0.25. The success states and DELETE_FAILURE leave it as computed.
            // For example, a sent message with its panel closed stays at 1, while a failed send
            // shows at 0.25 with the error icon.
            case SENDING:
            case DELETING:
                baloonAlpha = 0.25f;
                messageStatus.setImageResource(R.drawable.spinner_white);
                messageStatus.setVisibility(View.VISIBLE);
                break;
            case SEND_SUCCESS:
            case DELETE_SUCCESS:
                // Passing 0 clears any spinner or error icon left from the recycled row.
                messageStatus.setImageResource(0);
                messageStatus.setVisibility(View.GONE);
                break;
            case SEND_FAILURE:
                baloonAlpha = 0.25f;
                messageStatus.setImageResource(R.drawable.chat_icon_error);
                messageStatus.setVisibility(View.VISIBLE);
                break;
            case DELETE_FAILURE:
                messageStatus.setImageResource(R.drawable.chat_icon_error);
                messageStatus.setVisibility(View.VISIBLE);
                break;
        }

        // Apply alpha
        ViewUtil.applyAlphaToView(baloonView, baloonAlpha);
        // The arrow receives the same alpha as the balloon so the two fade together.
        ViewUtil.applyAlphaToView(arrowView, baloonAlpha);
    }
}
