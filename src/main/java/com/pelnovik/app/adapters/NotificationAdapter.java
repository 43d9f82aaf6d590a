/*
 * Shows notifications in a RecyclerView, each with a bell icon that is active only while the
 * notification is unseen. A tap marks the item seen in the list and passes it to the Listener. The
 * list is kept by reference, not copied.
 */
package com.pelnovik.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.dtos.Notif;

import java.util.List;

@SuppressLint("RecyclerView")
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The caller's list itself. Marking an item seen on a tap changes the caller's object.
     */
    private List<com.pelnovik.app.dtos.Notif> notifList;
    private Listener listener;

    public NotificationAdapter(Activity activity, List<com.pelnovik.app.dtos.Notif> notifList, Listener listener) {
        this.activity = activity;
        this.notifList = notifList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (notifList != null) {
            count = notifList.size();
        }
        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.position = position;
        Notif notif = notifList.get(position);
        viewHolder.tvTitle.setText(notif.getTitle());
        viewHolder.tvDescription.setText(notif.getMessage());
        // The seen value is a string. Only "false", ignoring surrounding whitespace and
        // case-sensitive, shows the active bell; any other value shows the inactive one.
        if ("false".equals(notif.getSeen().trim())) {
            viewHolder.bellIcon.setImageResource(R.mipmap.ic_bell_active);
        } else {
            viewHolder.bellIcon.setImageResource(R.mipmap.ic_bell_inactive);
        }
    }

    /**
     * Callbacks for the NotificationAdapter.Listener.
     */
    public interface Listener {

        void onNotificationClick(Notif notif);
    }

    /**
     * Handles taps on the whole row container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final RelativeLayout container;
        final ImageView bellIcon;
        final TextView tvTitle, tvDescription;

        /**
         * Set on bind but unused by onClick, which asks for the current adapter position instead.
         */
        int position;

        public ViewHolder(View view) {
            super(view);
            container = ButterKnife.findById(view, R.id.container);
            bellIcon = ButterKnife.findById(view, R.id.bell_icon);
            tvTitle = ButterKnife.findById(view, R.id.title_text_view);
            tvDescription = ButterKnife.findById(view, R.id.desc_text_view);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.container:
                        // The holder's current place in the list, not the one of its last bind.
                        int position = getAdapterPosition();
                        // NO_POSITION means the holder has no current place in the list, for
                        // example after its item was removed, so the tap is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            break;
                        }
                        Notif notif = notifList.get(position);
                        // Only the data changes here; the adapter isn't notified, so the bell icon
                        // updates when the row is next bound.
                        notif.setSeen("true");
                        listener.onNotificationClick(notifList.get(position));
                        break;
                }
            }
        }
    }
}
