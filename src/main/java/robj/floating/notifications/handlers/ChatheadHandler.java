/*
 * Shows notifications as floating chatheads in two overlay windows: a draggable list of heads, and
 * a text box with up to three action buttons placed beside that list. The post methods start
 * background tasks, and applyNotification adds or refreshes chatheads in the list. List callbacks
 * then show or hide the text box. Dragging moves the list window. When a drag ends, the window is
 * snapped to the nearest screen corner and the text box is placed again relative to the list. Both
 * windows share position state: notificationParams and the width limits are derived from params,
 * so params must be set before either is computed.
 */
package robj.floating.notifications.handlers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.handlers.quick_reply.QuickReplyHandler;
import robj.floating.notifications.models.Action;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.other.Lockscreen;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.utils.DeviceUtils;
import robj.floating.notifications.views.Chathead;
import robj.floating.notifications.views.ChatheadListView;
import robj.floating.notifications.views.MaxHeightScrollView;

/**
 * One handler exists per process; it is created lazily by getInstance and reached statically from
 * the tasks and listeners. It receives the list's drag, expand and collapse callbacks and the raw
 * touches on the list window.
 */
public class ChatheadHandler extends ChatheadAnim implements View.OnTouchListener, ChatheadListView.ListViewListener {

    /**
     * Assigned in the constructor before init runs, so any getInstance call made during init gets
     * this object rather than building a second one.
     */
    private static ChatheadHandler instance;

    private RelativeLayout rootLayout;
    private ImageView actionButton3, actionButton2, actionButton1;

    private TextView textView;
    private MaxHeightScrollView scrollView;
    private View notificationView;

    ChatheadListView listView;

    /**
     * Layout of the list window. After updatePosition, x and y are offsets from the corner named
     * by gravity, not from the top-left.
     */
    private WindowManager.LayoutParams params;
    /**
     * Layout of the text box window; it is always recomputed from params by
     * syncNotificationPosition.
     */
    private WindowManager.LayoutParams notificationParams;

    private WindowManager windowManager;

    /**
     * Records whether both windows were last added or removed, so later rebuilds know whether
     * removeView must run before re-adding.
     */
    private int visibility = View.GONE;

    /**
     * Set while a collapsed list is being dragged and cleared at drag end; it is exposed through
     * isMoved.
     */
    private boolean moved;

    private boolean lockscreen;

    public ChatheadHandler() {
        instance = this;

        init();
    }

    /**
     * Converts a top-left position, as onDrag sets it, into an offset from the nearest corner. For
     * example, on a 1080x1920 screen with y=1500, a list height of 200 and a status bar of 60, y
     * becomes 1920-1500-200-60=160 with BOTTOM gravity. With x=800 and a head size of 150, 800+75
     * is at least 540, so gravity becomes RIGHT and x becomes 1080-800-listWidth.
     */
    private void updatePosition() {
        int screenHeight = DeviceUtils.getScreenHeight();
        int screenWidth = DeviceUtils.getScreenWidth();

        int stackGravity = Gravity.TOP;
        int desiredPosition = Gravity.LEFT;
        boolean invertRotation = false;

        if (params.y >= screenHeight / 2) {
            params.y = screenHeight - params.y - listView.getHeight() - DeviceUtils.getStatusBarHeight();
            stackGravity = Gravity.BOTTOM;
            if (listView.getOrientation() == LinearLayout.VERTICAL) {
                invertRotation = true;
            }
        }

        // A negative offset can arise when the list is taller or wider than the remaining space;
        // it is clamped so the list stays on screen.
        if (params.y < 0) {
            params.y = 0;
        }

        if (params.x + ChatheadListView.getChatheadSize(false) / 2 >= screenWidth / 2) {
            desiredPosition = Gravity.RIGHT;
            params.x = screenWidth - params.x - listView.getWidth();
            if (listView.getOrientation() == LinearLayout.HORIZONTAL) {
                invertRotation = true;
            }
        }

        if (params.x < 0) {
            params.x = 0;
        }

        // When the list grows away from its corner (bottom with a vertical list, right with a
        // horizontal one), the head is drawn at the far end instead.
        listView.setHeadAtEnd(invertRotation);
        rootLayout.setGravity(desiredPosition | stackGravity);
        params.gravity = desiredPosition | stackGravity;
        textView.setMinWidth(computeMinWidth());
        textView.setMaxWidth(computeMaxWidth());

        // The list window may not be attached yet, as when resetViews runs this before
        // setVisibilityState; the exception is swallowed, and the params still apply when the view
        // is added.
        try {
            windowManager.updateViewLayout(rootLayout, params);
        } catch (Exception e) {
        }

        getListView().getAdapter().setGravity(params.gravity);
    }

    /**
     * params must be rebuilt and positioned before notificationParams, because
     * syncNotificationPosition copies gravity and offsets from params. Attached windows are
     * removed first so that setVisibilityState can add them again with the new layouts.
     */
    private void resetViews() {
        listView.setOrientation(Prefs.getInstance().getOrientation());

        params = createLayoutParams();
        updatePosition();

        notificationParams = createLayoutParams();
        syncNotificationPosition();

        if (visibility == View.VISIBLE) {
            windowManager.removeView(rootLayout);
            windowManager.removeView(notificationView);
        }

        setVisibilityState(View.VISIBLE);
        startIdleTimer(false);
    }

    /**
     * The listener keeps the action index, so a click is reported for that exact action of this
     * chathead. The tint is applied to the drawable just set on the button.
     */
    private void bindActionButton(ImageView button, final int action, final Chathead chathead) {
        button.setImageDrawable(((Action) chathead.getActions().get(action)).getIcon());
        DrawableCompat.setTint(button.getDrawable(), Theme.getInstance().getActionColor());
        button.setOnClickListener(new ActionButtonClickListener(this, action, chathead));
    }

    /**
     * Runs on the UI thread from the tasks' onPostExecute. Exactly one of newChathead or
     * existingChathead is set for an update; both can be null. When chathead is off, a
     * new chathead is dropped, but an existing one keeps the changes already made to it.
     */
    static void applyNotification(ChatheadHandler handler, Chathead newChathead, Chathead existingChathead, AppObject customAppObject, String packageName) {
        // A null customAppObject counts as chathead enabled; the headsUp branch below then never
        // runs.
        if (customAppObject == null || customAppObject.chathead) {
            if (newChathead != null) {
                handler.listView.addChathead(newChathead);
            } else {
                // When expanded, the text box is redrawn only if the current chathead belongs to
                // the package that posted.
                if (!handler.listView.isCollapsed()) {
                    Chathead currentChathead = handler.listView.getCurrentChathead();
                    if (currentChathead.getPackageName().equals(packageName))
                        handler.showChathead(currentChathead);
                }
                if (existingChathead != null) {
                    int position = handler.listView.getAdapter().indexOf(existingChathead);
                    // A refresh is requested only when the chathead is still in the adapter and on
                    // screen, meaning any item when expanded but only the head when collapsed.
                    if (position > -1 && (!handler.listView.isCollapsed() || position == handler.listView.getHead())) {
                        existingChathead.repositioned = true;
                        handler.listView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            if (handler.getListView().isCollapsed()) {
                handler.animateHead(true);
            }
        }

        // With headsUp, the content goes to the ticker instead, and only when the chathead has
        // something to show.
        if (customAppObject != null && customAppObject.headsUp) {
            if ((newChathead != null && !newChathead.isEmpty()) || (existingChathead != null && !existingChathead.isEmpty())) {
                if (newChathead != null) {
                    TickerHandler.getInstance().showChathead(newChathead);
                } else if (existingChathead != null) {
                    TickerHandler.getInstance().showChathead(existingChathead);
                }
            }
        }
    }

    /**
     * A null chathead hides all buttons and shows the launch prompt instead of notification text.
     * The scroll is reset so that new text starts at its top.
     */
    private void showChathead(Chathead chathead) {
        if (chathead != null) {
            showActions(chathead);
        } else {
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
        }

        textView.setScrollY(0);

        CharSequence text;
        if (chathead == null) {
            text = getContext().getString(R.string.launch_app_str);
        } else {
            text = chathead.getTitledText();
        }

        textView.setText(text);
    }

    /**
     * At most three buttons exist, so actions past the third get none. Each shown button is bound
     * to its own action index.
     */
    private void showActions(Chathead chathead) {
        // For example, with two actions the first two buttons are visible and the third is gone,
        // and the loop binds indices 0 and 1.
        int size = chathead.getActions().size();

        actionButton1.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        actionButton2.setVisibility(size <= 1 ? View.GONE : View.VISIBLE);
        actionButton3.setVisibility(size <= 2 ? View.GONE : View.VISIBLE);

        ImageView current = null;
        for (int i = 0; i < size && i < 3; i++) {
            if (i == 0) {
                current = actionButton1;
            } else if (i == 1) {
                current = actionButton2;
            } else if (i == 2) {
                current = actionButton3;
            }

            bindActionButton(current, i, chathead);
        }
    }

    public void setNotificationVisible(boolean isVisible) {
        // The box is visible only if asked for and not blocked by lockscreen privacy. While locked
        // with privacy on, it stays GONE even when isVisible is true.
        notificationView.setVisibility((isVisible && (!lockscreen || !Prefs.getInstance().getLockscreenPrivacy())) ? View.VISIBLE : View.GONE);
    }

    public static ChatheadHandler getInstance() {
        if (instance == null) {
            new ChatheadHandler();
        }

        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * The window manager must be fetched before resetViews, which adds both windows. The list
     * starts collapsed after it is attached.
     */
    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        createViews();
        resetViews();

        listView.setCollapsed(true);
    }

    /**
     * The text box is inflated first; its applyTheme call runs while params is still null.
     */
    private void createViews() {
        inflateNotificationView();
        inflateListLayout();
    }

    private void inflateNotificationView() {
        //Inflate top text box
        notificationView = LayoutInflater.from(getContext()).inflate(R.layout.notification_text, null, false);
        actionButton1 = (ImageView) notificationView.findViewById(R.id.action_button_1);
        actionButton2 = (ImageView) notificationView.findViewById(R.id.action_button_2);
        actionButton3 = (ImageView) notificationView.findViewById(R.id.action_button_3);
        textView = (TextView) notificationView.findViewById(R.id.notification_text);
        scrollView = (MaxHeightScrollView) notificationView.findViewById(R.id.notification_scroll);

        // At this point params is null, so applyTheme takes the minimum width straight from prefs
        // and skips the maximum width, which needs params.x.
        applyTheme();

        textView.setOnClickListener(new TextClickListener(this));
    }

    /**
     * The box shares the list's gravity, so its offsets count from the same corner. For a vertical
     * list at x=0, y=160, with a head size of 150 and an icon size of 120, the box goes to x=150,
     * y=190, beside the column. For a horizontal list it sits directly below the row.
     */
    private void syncNotificationPosition() {
        notificationParams.gravity = params.gravity;

        if (Prefs.getInstance().getOrientation() == LinearLayout.VERTICAL) {
            notificationParams.x = params.x + ChatheadListView.getChatheadSize(false);
            notificationParams.y = params.y + Prefs.getInstance().getIconSize() / 4;
        } else {
            notificationParams.y = params.y + ChatheadListView.getChatheadSize(false);
            notificationParams.x = params.x;
        }
    }

    private void applyTheme() {
        textView.setTextColor(Theme.getInstance().getFontColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Prefs.getInstance().getTextSize());
        // Once params exists, both width limits follow the list's position, as they do in
        // updatePosition.
        textView.setMinWidth(params == null ? Prefs.getInstance().getMinWidth() : computeMinWidth());
        if (params != null) textView.setMaxWidth(computeMaxWidth());
        notificationView.setBackgroundDrawable(Theme.getInstance().getRoundedRectDrawable());
        scrollView.setScrollBarTheme(Theme.getInstance().getFontColor());
        scrollView.measureLinesHeight(textView, Prefs.getInstance().getMaxLines());
    }

    /**
     * Keeps the minimum width from exceeding the maximum. A preferred 600 with a maximum of 500
     * gives 500.
     */
    private int computeMinWidth() {
        int maxWidth = computeMaxWidth();
        return Prefs.getInstance().getMinWidth() <= maxWidth ? Prefs.getInstance().getMinWidth() : maxWidth;
    }

    /**
     * For a vertical list the box sits beside the heads, so the space they take is subtracted. On
     * a 1080-wide screen with x=130 and an icon size of 120, this gives 1080-(130+180)=770. A
     * horizontal list allows the full screen width.
     */
    private int computeMaxWidth() {
        int maxWidth = DeviceUtils.getScreenWidth();

        if (Prefs.getInstance().getOrientation() != LinearLayout.HORIZONTAL) {
            maxWidth = maxWidth - (int) (params.x + Prefs.getInstance().getIconSize() * 1.5f);
        }

        return maxWidth;
    }

    private void inflateListLayout() {
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.floating, null, false);
        listView = (ChatheadListView) rootLayout.findViewById(android.R.id.list);
        rootLayout.setOnTouchListener(this);
        listView.setOrientation(Prefs.getInstance().getOrientation());
        listView.setListViewListener(this);
    }

    /**
     * Used for both windows; notificationParams is later overwritten by syncNotificationPosition.
     * The window type is chosen from the lockscreen preference. FLAG_NOT_FOCUSABLE keeps key input
     * with the app underneath, and FLAG_WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events
     * handled in onTouch.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = null;
        int type;

        if (Prefs.getInstance().getLockscreen()) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // When a layout already exists, its position and gravity are copied, so a rebuild only
        // refreshes the window type.
        if (this.params != null) {
            params.y = this.params.y;
            params.x = this.params.x;
            params.gravity = this.params.gravity;
        } else {
            // Stored values are the top-left values written by savePosition; updatePosition
            // converts them to corner offsets.
            params.y = Prefs.getInstance().getRememberPosition() ? Prefs.getInstance().getStartingY() : 0;
            params.x = Prefs.getInstance().getRememberPosition() ? Prefs.getInstance().getStartingX() : 0;
            params.gravity = Prefs.getInstance().getRememberPosition() ? Prefs.getInstance().getStartingGravity() : Gravity.TOP | Gravity.LEFT;
        }

        return params;
    }

    /**
     * Views are inflated and activities started with the application context, hence the NEW_TASK
     * flag on the started activity.
     */
    final Context getContext() {
        return App.getInstance();
    }

    /**
     * onDragEnd calls this before updatePosition, so the saved x, y and gravity are the raw
     * top-left values from onDrag.
     */
    private void savePosition() {
        if (Prefs.getInstance().getRememberPosition()) {
            Prefs.getInstance().setStartingX(params.x);
            Prefs.getInstance().setStartingY(params.y);
            Prefs.getInstance().setStartingGravity(params.gravity);
        }
    }

    /**
     * The state is stored first, so callers such as resetViews see it on their next rebuild.
     * Removing a view that is not attached, or adding one twice, throws; both cases are caught so
     * either call can be repeated.
     */
    public void setVisibilityState(int newState) {
        visibility = newState;

        if (newState == View.GONE) {
            listView.setCollapsed(true);
            try {
                windowManager.removeView(rootLayout);
            } catch (Exception e) {
            }
            try {
                windowManager.removeView(notificationView);
            } catch (Exception e) {
            }
        } else {
            try {
                windowManager.addView(rootLayout, params);
            } catch (Exception e) {
                Log.e("ChatheadHandler", "View already added");
            }
            try {
                windowManager.addView(notificationView, notificationParams);
            } catch (Exception e) {
                Log.e("ChatheadHandler", "View already added");
            }
        }
    }

    @Override
    public void onChatheadAction(int action, int index, Chathead chathead) {
        // Launch and dismiss act, pin and cancel only log, and 120938 is the code the action
        // buttons send with the message index as index.
        switch (action) {
            case Prefs.ACTION_LAUNCH:
                Log.i("", "Launch");
                // Locked, the keyguard is dismissed first so the opened app shows above it.
                if (lockscreen)
                    getContext().startActivity(new Intent(getContext(), Lockscreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                chathead.sendIntent();

                listView.selectChathead(chathead);
                listView.setCollapsed(true);
                break;
            case Prefs.ACTION_DISMISS:
                Log.i("", "Dismiss");
                // The text box is hidden only when selectChathead returns true and the item count
                // is unchanged after selection. A collapsed list is reset instead of selected.
                boolean isSilent = false;
                int countBeforeSelection = listView.getAdapter().getItemCount();
                if (listView.isCollapsed()) {
                    listView.reset();
                } else {
                    isSilent = listView.selectChathead(chathead);
                }
                if (isSilent && countBeforeSelection == listView.getAdapter().getItemCount()) {
                    setNotificationVisible(false);
                }
                break;
            case Prefs.ACTION_PIN:
                Log.i("", "Pin");
                break;
            case Prefs.ACTION_CANCEL:
                Log.i("", "Cancel");
                break;
            case 120938:
                Action act = (Action) chathead.getActions().get(index);
                if (act.isReply()) {
                    // The quick reply box takes the text box's current width limits and window
                    // layout, so it can match it; it is not opened a second time while one is
                    // showing.
                    if (!QuickReplyHandler.getInstance().isShowing()) {
                        QuickReplyHandler.getInstance().show(textView.getMaxWidth(), textView.getMinWidth(), notificationParams, chathead, act, new ReplyResultListener(this));
                    }
                } else act.send();

                listView.selectChathead(chathead);
                listView.setCollapsed(true);
                break;
        }
    }

    /**
     * Each post method passes this handler to a background task and returns without waiting for
     * the result.
     */
    public void postNotificationList(final Notification notification, final long initialId, final AppObject customAppObject, final ArrayList actions) {
        new PostNotificationListTask(this, notification, customAppObject, actions, initialId).execute();
    }

    @SuppressLint("NewApi")
    public void postNotification(final Notification notification, final AppObject customAppObject) {
        new PostNotificationTask(this, notification, customAppObject).execute();
    }

    @SuppressLint("NewApi")
    public void postStatusBarNotification(final StatusBarNotification notification, final String tag, final Bundle extras, final AppObject customAppObject) {
        new PostStatusBarNotificationTask(this, notification, tag, extras, customAppObject).execute();
    }

    @Override
    public void onDrag(MotionEvent event) {
        // Only a collapsed list moves. The icon is centred under the finger, so a raw x of 500
        // with an icon size of 120 gives x=440. Gravity is reset to TOP|LEFT because raw
        // coordinates count from the top-left.
        if (listView.isCollapsed()) {
            params.x = (int) event.getRawX() - Prefs.getInstance().getIconSize() / 2;
            params.y = (int) event.getRawY() - Prefs.getInstance().getIconSize() / 2;
            Log.v("", "param X: " + params.x);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.updateViewLayout(rootLayout, params);

            moved = true;

            ChatheadHandler.getInstance().animateHead(false);
        }
    }

    /**
     * The loop stops at the first chathead that belongs to the package directly or through a
     * grouped match, by setting i to count. clearChatheads then receives the package name, unless
     * the package is pinned.
     */
    public void removePackage(String packageName) {
        int count = listView.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            Chathead chathead = listView.getAdapter().getItem(i);
            if (chathead.getPackageName().equals(packageName) || (chathead.isGrouped() && chathead.matches(packageName))) {
                if (!Prefs.getInstance().isPinned(packageName, -1)) {
                    listView.clearChatheads(packageName);
                }
                i = count;
            }
        }
    }

    public void postActionNotification(final String packageName, final String text, final long id, final PendingIntent pendingIntent) {
        new PostActionNotificationTask(this, packageName, id, text, pendingIntent).execute();
    }

    public void postAppNotification(final AppObject customAppObject) {
        new PostAppNotificationTask(this, customAppObject).execute();
    }

    /**
     * Posting to the list view runs the selection after work already queued on that view, rather
     * than right away.
     */
    public void showChatheadLater(final Chathead chathead) {
        listView.post(new SelectChatheadRunnable(this, chathead));
    }

    @Override
    public View getAnimatedView() {
        return listView;
    }

    @Override
    public boolean onHeadChanged(int head) {
        // A head other than the current one that has no text hides the box. Otherwise the box is
        // shown, and an empty text falls back to the launch prompt through the null path in
        // showChathead.
        if (getListView().getHead() != head && TextUtils.isEmpty(listView.getChathead(head).getText())) {
            setNotificationVisible(false);
        } else {
            setNotificationVisible(true);
            showChathead(TextUtils.isEmpty(listView.getChathead(head).getText()) ? null : listView.getChathead(head));
        }

        // The tag is what TextClickListener opens when the text is clicked.
        textView.setTag(listView.getChathead(head));

        return false;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }

    /**
     * Only an expanded list changes the box's visibility here. setNotificationVisible applies the
     * privacy check again using the new lockscreen value.
     */
    public void setLockscreen(boolean lockscreen) {
        this.lockscreen = lockscreen;
        if (!lockscreen) {
            if (!getListView().isCollapsed()) {
                setNotificationVisible(true);
            }
        } else {
            if (!getListView().isCollapsed()) {
                setNotificationVisible(Prefs.getInstance().getLockscreenPrivacy() ? false : true);
            }
        }
    }

    @Override
    public boolean isMoved() {
        return moved;
    }

    @Override
    public void onCollapse() {
        setNotificationVisible(false);
        startIdleTimer(false);
    }

    @Override
    public void onExpand() {
        animateHead(false);
        setNotificationVisible(true);
    }

    /**
     * The order matters: snap the list to a corner, then place the box from the new params, then
     * push the box layout. The box may not be attached, so that update can throw and is ignored.
     */
    @Override
    public void onDragEnd() {
        moved = false;
        savePosition();
        updatePosition();
        syncNotificationPosition();
        try {
            windowManager.updateViewLayout(notificationView, notificationParams);
        } catch (Exception e) {
        }
        startIdleTimer(false);
    }

    public ChatheadListView getListView() {
        return listView;
    }

    public void refreshChatheads() {
        if (getListView().getAdapter().getItemCount() > 0) {
            // 120938 is also the id given to postActionNotification below, so this finds the theme
            // message chathead created by an earlier call.
            Chathead chathead = listView.findChathead(App.class.getPackage().getName(), 120938);
            if (chathead != null) {
                chathead.setText(getContext().getString(R.string.new_theme_msg, Prefs.getInstance().getThemeLabel()));
                // Until a touch selects one, the current position is -1 and no head is current.
                if (getListView().getCurrentPosition() > -1 && getListView().getCurrentChathead().equals(chathead)) showChathead(chathead);
            }
            animateHead(true);
            // The list's child views are cleared before the size refresh below, so they are laid
            // out again under the new theme.
            getListView().getLayoutManager().removeAllViews();
        } else {
            postActionNotification(App.class.getPackage().getName(), getContext().getString(R.string.new_theme_msg, Prefs.getInstance().getThemeLabel()), 120938, null);
        }

        syncNotificationPosition();
        applyTheme();
        refreshAnimation();
        getListView().refreshSize();

        // Hidden, the text box is not attached and this throws; the next show adds it with these params.
        try {
            windowManager.updateViewLayout(notificationView, notificationParams);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds both layouts from the current ones, keeping position and gravity but taking a new
     * window type from the lockscreen preference. The windows are then re-added.
     */
    public void resetParams() {
        params = createLayoutParams();

        notificationParams = createLayoutParams();
        syncNotificationPosition();

        if (visibility == View.VISIBLE) {
            windowManager.removeView(rootLayout);
            windowManager.removeView(notificationView);
        }

        setVisibilityState(View.VISIBLE);
    }

    /**
     * Only the text box is removed. The list window stays attached, so its addView in
     * setVisibilityState falls into the logged catch, while the box is re-added at the new
     * position.
     */
    public void updateOrientation() {
        listView.setOrientation(Prefs.getInstance().getOrientation());
        syncNotificationPosition();

        if (visibility == View.VISIBLE) {
            windowManager.removeView(notificationView);
        }

        setVisibilityState(View.VISIBLE);
    }

    public void hideChatheads() {
        setVisibilityState(View.GONE);
    }

    /**
     * Scales the position to the rotated screen, treating the current height as the width before
     * rotation. Going from 1080x1920 to 1920x1080, x=130 becomes 130/1080*1920=231 and y=160
     * becomes 160/1920*1080=90.
     */
    public void rotateLayout() {
        animateHead(false);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        params.x = (int) ((float) params.x / metrics.heightPixels * metrics.widthPixels);
        params.y = (int) ((float) params.y / metrics.widthPixels * metrics.heightPixels);

        textView.setMinWidth(computeMinWidth());
        textView.setMaxWidth(computeMaxWidth());

        syncNotificationPosition();

        if (visibility == View.VISIBLE) {
            windowManager.removeView(rootLayout);
            windowManager.removeView(notificationView);
        }

        setVisibilityState(View.VISIBLE);
        startIdleTimer(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. Returning false leaves the
        // event unconsumed in every case.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (Prefs.getInstance().getCloseOnOutsideTouch() && !listView.isCollapsed())
                listView.setCollapsed(true);
        }
        return false;
    }
}
