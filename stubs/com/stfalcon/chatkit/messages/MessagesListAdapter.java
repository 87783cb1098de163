// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the messages newest first (position 0 is the newest) and binds them through
 * MessageHolders.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this(senderId, new MessageHolders(), imageLoader);
    }

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Adds a new message as the newest one, and scrolls to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // Only the message is inserted in this stub, while ChatKit's adapter also inserts a date
        // header above it when it falls on a different day from the current newest message.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages after the ones shown. Given oldest first, they are reversed so that the
     * newest of them comes first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (reverse) Collections.reverse(messages);
        int start = items.size();
        // Unlike ChatKit, which puts date headers between messages of different days as it appends
        // older ones, this stub adds the messages alone.
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    public boolean update(String oldId, MESSAGE newMessage) {
        int position = indexOf(oldId);
        if (position < 0) return false;
        items.set(position, newMessage);
        notifyItemChanged(position);
        return true;
    }

    public void deleteById(String id) {
        int position = indexOf(id);
        if (position < 0) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    void onLoadMore(int page, int totalItemsCount) {
        if (loadMoreListener != null) loadMoreListener.onLoadMore(page, totalItemsCount);
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holders.bind(holder, message, imageLoader);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onMessageLongClickListener == null) return false;
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
