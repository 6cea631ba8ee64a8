/*
 * Backs a RecyclerView with Chathead items whose display order can be reversed: getChathead,
 * indexOf and removeItem all map a display position p to list index size-1-p while reversed.
 * Binding sizes each row for the orientation and picks a bounce, wiggle or slide animation from
 * the head's fresh and repositioned flags. The slide choice compares a timestamp stored in the
 * view's tag against lastDragTime. Dismissal cancels the status-bar notification through
 * NotificationListener, then resets pinned heads or removes the others.
 */
package robj.floating.notifications.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.josephr.baseutils.RecyclerView.BaseRecyclerAdapter;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.utils.AppUtils;

public class ChatheadAdapter extends BaseRecyclerAdapter {

	/**
	 * Changes both the row size from getChatheadSize and which animation a fresh head plays.
	 */
	private boolean dragging;
	/**
	 * This is a display position, compared with the bound position.
	 */
	private int selectedPosition;
	private int gravity;
	private boolean reversed;
	/**
	 * This is set whenever dragging is turned off; views tagged with an earlier time slide on
	 * their next bind.
	 */
	private long lastDragTime;

	public ChatheadAdapter(Context context) {
		super(context);
	}

	private void applyIconSize(View child){
		// HORIZONTAL sets the width to the icon size; VERTICAL sets the height. Layout
		// params are left alone when the size already matches.
		if (Prefs.getInstance().getOrientation() == LinearLayout.HORIZONTAL && child.getWidth() != Prefs.getInstance().getIconSize()) {
			child.getLayoutParams().width = Prefs.getInstance().getIconSize();
			// The other axis takes its size from ChatheadListView.getChatheadSize(dragging).
			child.getLayoutParams().height = ChatheadListView.getChatheadSize(dragging);
		} else if (Prefs.getInstance().getOrientation() == LinearLayout.VERTICAL && child.getHeight() != Prefs.getInstance().getIconSize()) {
			child.getLayoutParams().width = ChatheadListView.getChatheadSize(dragging);
			child.getLayoutParams().height = Prefs.getInstance().getIconSize();
		}
	}

	private void clearFromStatusBar(Chathead chathead) {
		// Nothing is cancelled below JB MR2, when the setting is off, or without a listener
		// instance.
		if (AppUtils.isJellyBeanMr2OrLater() && Prefs.getInstance().getClearFromStatusbar() && NotificationListener.getInstance() != null) {
			if (!AppUtils.isLollipopOrLater()) {
				// The long id is cast to int, keeping its low 32 bits.
				NotificationListener.getInstance().cancelNotificationByTag(chathead.getPackageName(), chathead.getTag(), (int) chathead.getNotificationId());
			} else if (!TextUtils.isEmpty(chathead.getKey())) {
				// getGroupKey falls back to the key, so a head without a group key cancels by its
				// own key.
				NotificationListener.getInstance().cancelNotificationKey(chathead.getGroupKey());
			}
		}
	}

	private int countItems() {
		// This count is passed to the holder only while dragging; otherwise 0 is passed.
		return getItemCount();
	}

	public int indexOf(Chathead chathead) {
		// The position getChathead reads it at: reversed, counted from the end.
		int index = getItems().indexOf(chathead);
		// With 5 items reversed, list index 0 is position 4; a missing head stays -1.
		return reversed && index >= 0 ? getItemCount() - index - 1 : index;
	}

	@Override
	public Chathead getItem(int position) {
		return getChathead(position);
	}

	@SuppressLint("NewApi")
	public Chathead findByNotification(StatusBarNotification sbn, String bundledKey){
		// Matching uses Chathead.equals, so its version-dependent rules apply. The first match
		// wins; without one, an empty head of the package (a pinned one waiting) takes it.
		Chathead potentialChathead = new Chathead(sbn, bundledKey);
		Chathead emptyChathead = null;
		for (int i = 0, l = getItemCount(); i < l; i++){
			if (getChathead(i).equals(potentialChathead)){
				return getChathead(i);
			}
			// Only the first empty head of the same package is kept as the fallback.
			if (emptyChathead == null && getChathead(i).isEmpty() && getChathead(i).getPackageName().equals(sbn.getPackageName()))
				emptyChathead = getChathead(i);
		}

		return emptyChathead;
	}

	public Chathead findByPackage(String packageName) {
		// The first head in display order with that package wins.
		for (int i = 0, l = getItemCount(); i < l; i++) {
			if (getChathead(i).getPackageName().equals(packageName)) {
				return getChathead(i);
			}
		}

		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return inflateViewHolder(parent, viewType);
	}

	public ChatheadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chathead_row, parent, false);

		applyIconSize(view);

		final ChatheadViewHolder viewHolder = new ChatheadViewHolder(view);

		// Starting at 0 keeps the long cast in bindChathead from failing and makes the tag older
		// than any lastDragTime.
		viewHolder.itemView.setTag((long) 0);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindChathead((ChatheadViewHolder) holder, position);
	}

	public void bindChathead(ChatheadViewHolder holder, int position){
		applyIconSize(holder.itemView);

		Chathead chathead = getChathead(position);

		holder.bind(chathead, position, dragging ? countItems() : 0, dragging, selectedPosition == position, gravity);

		if (chathead.fresh) {
			// The flag is cleared so that a later rebind does not replay the entry animation.
			chathead.fresh = false;
			if (!dragging)
				setDragging(false);

			if (!dragging || getItemCount() == 1) {
				holder.playBounce();
			} else {
				holder.playWiggle();
			}

			// The stamp is later than lastDragTime, so this view does not slide on the next bind.
			holder.itemView.setTag(System.currentTimeMillis());
		} else if (chathead.repositioned) {
			chathead.repositioned = false;
			holder.playWiggle();
		} else {
			long tag = (long) holder.itemView.getTag();

			// Slide views that were bound before the last drag ended
			if (((reversed && position < (getItemCount() - 1)) || (!reversed && position > 0)) && tag < lastDragTime) {
				int offset = Prefs.getInstance().getIconSize() * position;

				if (Prefs.getInstance().getOrientation() == LinearLayout.HORIZONTAL)
					holder.animateSlide(reversed ? offset : -offset, 0);
				else
					holder.animateSlide(0, reversed ? offset : -offset);

				holder.itemView.setTag(System.currentTimeMillis());
			}
		}
	}

	public void setDragging(boolean dragging){
		this.dragging = dragging;

		if (!dragging){
			lastDragTime = System.currentTimeMillis();
		}
	}

	public int dismissChathead(Chathead chathead) {
		int position = indexOf(chathead);
		if (position >= 0) {
			clearFromStatusBar(chathead);
			Chathead chatheadAtPosition = getChathead(position);
			// A pinned head is reset only if it holds messages; an empty pinned head is left as it
			// is, and the returned position can be -1.
			if (Prefs.getInstance().isPinned(chatheadAtPosition.getPackageName(), chatheadAtPosition.getExtensionId())) {
				if (!chatheadAtPosition.isEmpty()) {
					chatheadAtPosition.reset();
					notifyItemChanged(position);
				}
			} else {
				removeItem(position);
			}
		}

		return position;
	}

	@Override
	public void removeItem(int index) {
		// The icon file is deleted before the item leaves the list.
		getChathead(index).recycleIcon();

		// index is a position as getChathead reads it; reversed, the list holds it from the end.
		getItems().remove(reversed ? getItemCount() - index - 1 : index);
		// The notification uses the display position, matching what the view shows.
		notifyItemRemoved(index);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// A full refresh rebinds both the old and the new selected rows.
		notifyDataSetChanged();
	}

	public Chathead getChathead(int index) {
		return (Chathead) (reversed ? super.getItem(getItemCount() - index - 1) : super.getItem(index));
	}

	public void removeUnpinned() {
		for (int i = 0, l = getItemCount(); i < l; i++) {
			Chathead chathead = getChathead(i);
			clearFromStatusBar(chathead);
			if (Prefs.getInstance().isPinned(chathead.getPackageName(), chathead.getExtensionId())) {
				chathead.reset();
			} else {
				removeItem(i);

				// Removal shifts later items down, so i and l step back to reread the same
				// position: with items A and B and A unpinned, i=0 removes A and the next pass
				// reads B at 0.
				l--;
				i--;
			}
		}
		notifyDataSetChanged();
	}

	public void toggleReversed(){
		// Every position maps to a different item after the flip, so the whole list rebinds.
		reversed = !reversed;
		notifyDataSetChanged();
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void resetEmpty() {
		int l = getItemCount();
		for (int i = 0; i < l; i++){
			// Heads with no messages are reset, which for a non-grouped head restores the launch
			// intent and app icon.
			if (getChathead(i).messageCount == 0)
				getChathead(i).reset();
		}
		// The notification is skipped when the list is empty.
		if (l > 0){
			notifyDataSetChanged();
		}
	}
}
