/*
 * Feeds a RecyclerView with chat messages and picks one of two row layouts for each message.
 * getItemViewType compares each message's user id with the user stored by SharedPrefManager, and
 * onCreateViewHolder inflates the matching layout into one of two holder classes. onBindViewHolder
 * casts the holder back by its view type and calls its bind. Both holders show the message text
 * and a clock time parsed from the message's creation stamp, and only the sent holder also loads a
 * profile picture.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Model.MessageModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show after a notify
     * call on this adapter.
     */
    private ArrayList<MessageModel.DataBean> mMessageList;

    /**
     * The two view-type codes returned by getItemViewType and switched on in onCreateViewHolder
     * and onBindViewHolder; they must stay distinct.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;


    public MessageAdapter(Context context, ArrayList<MessageModel.DataBean> messageList) {
        mContext = context;
        mMessageList = messageList;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        MessageModel.DataBean message = mMessageList.get(position);

        // The stored user is read on every call, once per row. A message whose user id equals it
        // gets VIEW_TYPE_MESSAGE_RECEIVED and the receiver layout, and any other message gets the
        // sender layout.
        if (message.getUser().getId() == SharedPrefManager.getInstance(mContext).getUser().getId()){
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_RECEIVED;

        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_SENT;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_chat_text_sender, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_chat_text_receiver, parent, false);
            return new ReceivedMessageHolder(view);
        }

        // getItemViewType returns only the two codes above, so this line is not reached through
        // it.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @TargetApi(26)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageModel.DataBean message = mMessageList.get(position);

        // Switches on the holder's own type, which is the type onCreateViewHolder was given, so
        // each cast below matches the holder class built for it.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        MyTextView messageText, timeText;
        ImageView profileImage;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (MyTextView) itemView.findViewById(R.id.text);
            timeText = (MyTextView) itemView.findViewById(R.id.time);
            profileImage = (ImageView) itemView.findViewById(R.id.image);

        }

        /**
         * Fills a sender-layout row with the message text, its time and the picture of the
         * message's user.
         */
        void bind(MessageModel.DataBean message) {
            messageText.setText(message.getMessage());
            Date date = null;
            try {
                // A new formatter is made on each call. SimpleDateFormat.parse throws
                // NullPointerException on a null stamp, and that is caught here along with text
                // that does not fit this pattern. For example, a stamp ending in 13:05:09 becomes
                // a Date shown below as 1:05 PM, with the AM/PM marker following the default
                // locale.
                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(message.getCreated_at());
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }

            // A time the server sent in another form, or none, leaves the time empty.
            String formattedDate = date == null ? "" : (new SimpleDateFormat("h:mm a")).format(date);
            timeText.setText(formattedDate);


            // Insert the profile image from the URL into the ImageView.
            Picasso.get().load(message.getUser().getImage()).into(profileImage);
        }
    }

    /**
     * Fills a receiver-layout row with text and time only, and loads no picture for these rows.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        MyTextView messageText, timeText, nameText;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            // Only the text and time views are looked up here.
            messageText = (MyTextView) itemView.findViewById(R.id.text);
            timeText = (MyTextView) itemView.findViewById(R.id.time);
        }

        void bind(MessageModel.DataBean message) {
            messageText.setText(message.getMessage());

            Date date = null;
            try {
                // Same parsing and failure handling as SentMessageHolder.bind.
                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(message.getCreated_at());
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }

            // A time the server sent in another form, or none, leaves the time empty.
            String formattedDate = date == null ? "" : (new SimpleDateFormat("h:mm a")).format(date);
            timeText.setText(formattedDate);

        }
    }

}
