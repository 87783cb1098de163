// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * The chat list. It lays the adapter's messages out newest at the bottom and asks for more when
 * the oldest one comes into view.
 */
public class MessagesList extends RecyclerView {

    private MessagesListAdapter<?> messagesAdapter;
    private int page;
    private int requestedAt;

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (messagesAdapter == null || layoutManager == null) return;
                int total = messagesAdapter.getItemCount();
                // Once per count: asking again waits until the last request has brought messages.
                if (total > requestedAt && layoutManager.findLastVisibleItemPosition() == total - 1) {
                    requestedAt = total;
                    messagesAdapter.onLoadMore(++page, total);
                }
            }
        });
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter, boolean reverseLayout) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), VERTICAL, reverseLayout);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        messagesAdapter = adapter;
        page = 0;
        requestedAt = 0;
        super.setAdapter(adapter);
    }
}
