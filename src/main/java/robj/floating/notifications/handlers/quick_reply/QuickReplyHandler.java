/*
 * Keeps at most one reply window, tracked by replyView, with that reply's action and listener held
 * until it closes. show inflates a fresh view, applies prefs and theme, wires the send button,
 * back key and outside touch back to this object, and adds the window; sendReply and those touch
 * and key callbacks all end in dismiss, which removes the window and clears the held state.
 * getInstance creates the singleton lazily against the application context.
 */
package robj.floating.notifications.handlers.quick_reply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.models.Action;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.views.Chathead;

/**
 * Owns the single floating quick reply window: the chathead's message, a text field and a send
 * button. Unlike the other windows it is focusable, so the field can take keyboard input. A touch
 * outside or the back key cancels it.
 */
public class QuickReplyHandler implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener {

    public interface OnReplyListener {
        void onReplySent();

        void onReplyFailed();
    }

    /**
     * Assigned by the constructor, so each new QuickReplyHandler replaces the one getInstance
     * returns.
     */
    private static QuickReplyHandler instance;

    private WindowManager windowManager;

    /**
     * Null whenever the window is not showing. A fresh view is inflated for each reply, so no
     * text or theme is left over from the last one.
     */
    private View replyView;
    private EditText editText;

    private Action action;
    private OnReplyListener listener;

    public QuickReplyHandler() {
        instance = this;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static QuickReplyHandler getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance, so the result needs no assignment here.
            new QuickReplyHandler();
        }
        return instance;
    }

    final Context getContext() {
        return App.getInstance();
    }

    public boolean isShowing() {
        return replyView != null;
    }

    /**
     * Opens the window at position's gravity, x and y, with the message and field kept between
     * minWidth and maxWidth. The listener hears once whether the reply was sent; cancelling tells
     * it nothing. Does nothing while a reply is already showing.
     */
    public void show(int maxWidth, int minWidth, WindowManager.LayoutParams position, Chathead chathead, Action action, OnReplyListener listener) {
        // A second call while open keeps the first reply's action and listener; the new listener
        // never hears anything.
        if (isShowing())
            return;
        this.action = action;
        this.listener = listener;

        // Inflated with no parent; the window's layout params come from createLayoutParams when it
        // is added.
        replyView = LayoutInflater.from(getContext()).inflate(R.layout.quick_reply, null, false);
        TextView messageView = (TextView) replyView.findViewById(R.id.quick_reply_message);
        TextView sendButton = (TextView) replyView.findViewById(R.id.quick_reply_send);
        editText = (EditText) replyView.findViewById(R.id.quick_reply_text);

        messageView.setMaxWidth(maxWidth);
        editText.setMinWidth(minWidth);
        editText.setMaxWidth(maxWidth);

        // The detail view repeats the chathead text above the field. Otherwise the title, if
        // any, is the field's hint so it is clear who gets the reply.
        if (Prefs.getInstance().getQuickReplyDetailView() && !TextUtils.isEmpty(chathead.getText())) {
            messageView.setText(chathead.getTitledText());
            messageView.setVisibility(View.VISIBLE);
        } else {
            editText.setHint(chathead.getTitle());
        }

        if (Prefs.getInstance().getQuickReplyTheme()) {
            // A copy, as the text box window already uses the theme's drawable.
            replyView.setBackgroundDrawable(Theme.getInstance().getRoundedRectDrawable().getConstantState().newDrawable());
            messageView.setTextColor(Theme.getInstance().getFontColor());
            editText.setTextColor(Theme.getInstance().getFontColor());
            sendButton.setTextColor(Theme.getInstance().getActionColor());
        }

        // The field gets the key listener because it holds focus; the root gets the touch listener
        // because outside touches are delivered to the window's root view.
        sendButton.setOnClickListener(this);
        editText.setOnKeyListener(this);
        replyView.setOnTouchListener(this);

        try {
            // If the window is refused, replyView goes back to null so isShowing is false and a
            // later show can try again, and the listener hears a failure.
            windowManager.addView(replyView, createLayoutParams(position));
            // Focusing the field, together with SOFT_INPUT_STATE_VISIBLE, brings up the keyboard
            // as the window opens.
            editText.requestFocus();
        } catch (Exception e) {
            Log.e("QuickReplyHandler", "Could not add reply window: " + e);
            replyView = null;
            listener.onReplyFailed();
        }
    }

    /**
     * Focusable, unlike the chathead windows, so the keyboard can type into the field. Not touch
     * modal, so touches outside reach the windows below and arrive here as ACTION_OUTSIDE.
     */
    private WindowManager.LayoutParams createLayoutParams(WindowManager.LayoutParams position) {
        // Both window types need the permission to draw over other apps.
        int type = Prefs.getInstance().getLockscreen() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Only gravity, x and y are copied, so the caller's params are left unchanged and none of
        // their flags carry over.
        params.gravity = position.gravity;
        params.x = position.x;
        params.y = position.y;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        return params;
    }

    /**
     * An empty field sends nothing and leaves the window open. Otherwise the text is put under
     * every free-form remote input's key and the reply intent is sent with it. The window closes
     * either way and the listener hears the outcome.
     */
    private void sendReply() {
        // Trimmed first, so a reply of only spaces also counts as empty.
        String reply = editText.getText().toString().trim();
        if (TextUtils.isEmpty(reply))
            return;

        boolean sent = false;
        PendingIntent replyIntent = action.getReplyIntent();
        RemoteInput[] remoteInputs = action.getRemoteInputs();
        // Without a reply intent or remote inputs sent stays false, so the window still closes and
        // a failure is reported.
        if (replyIntent != null && remoteInputs != null) {
            Bundle results = new Bundle();
            for (RemoteInput remoteInput : remoteInputs) {
                // Choice-only inputs get no entry; if none accepts free text, results stays empty
                // and nothing is sent.
                if (remoteInput.getAllowFreeFormInput())
                    results.putCharSequence(remoteInput.getResultKey(), reply);
            }

            if (!results.isEmpty()) {
                try {
                    Intent fillIntent = new Intent();
                    // The results go into the fill intent in the form the receiving app reads back
                    // with RemoteInput.getResultsFromIntent.
                    RemoteInput.addResultsToIntent(remoteInputs, fillIntent, results);
                    replyIntent.send(getContext(), 0, fillIntent);
                    sent = true;
                } catch (Exception e) {
                    // CanceledException when the sending app dropped the intent.
                    e.printStackTrace();
                }
            }
        }

        // dismiss clears listener, so it is saved first; it is told the outcome only after the
        // window is gone, so it may open a new reply.
        OnReplyListener replyListener = listener;
        dismiss();
        if (sent) {
            replyListener.onReplySent();
        } else {
            replyListener.onReplyFailed();
        }
    }

    /**
     * Removes the window without sending. Safe to call when nothing is showing.
     */
    private void dismiss() {
        if (replyView != null) {
            try {
                // removeView throws if the view is no longer attached; the state below is reset
                // either way.
                windowManager.removeView(replyView);
            } catch (Exception e) {
            }
        }
        replyView = null;
        editText = null;
        action = null;
        listener = null;
    }

    @Override
    public void onClick(View view) {
        sendReply();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_OUTSIDE only arrives because createLayoutParams sets FLAG_WATCH_OUTSIDE_TOUCH.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        // Other touches return false so the field and button inside still get them.
        return false;
    }

    /**
     * The keyboard takes the first back press to hide itself, so this sees the one after it.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP closes once per press, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return false;
    }
}
