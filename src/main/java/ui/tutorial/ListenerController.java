/*
 * Controls the first tutorial page, which reflects the service-enabled preference and offers a
 * button that opens the system settings. It has no show or hide behaviour. Its state is read on
 * construction and again whenever the adapter's refreshListener runs, which the activity calls on
 * resume.
 */
package ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import robj.floating.notifications.Global;
import robj.floating.notifications.R;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.utils.PrefUtils;

public class ListenerController extends BaseTutorialController {

    TextView message;

    ImageView icon;

    Button button;

    public ListenerController(Context context, View view, ChatheadOverlayAdapter.OnAnimationFinishedListener listener) {
        super(context, view, listener);

        // updateState dereferences message, icon and button, so they must already be bound when
        // super returns.
        updateState();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    public void updateState() {

        if (PrefUtils.getBooleanPref(Global.PREF_SERVICE_ENABLED)) {

            message.setText(R.string.tutorial_service_enabled);

            // mutate gives this drawable its own state, so the tint does not change other users of
            // the same resource.
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_home_more).mutate();
            DrawableCompat.setTint(d, Color.GREEN);
            icon.setImageDrawable(d);

            button.setVisibility(View.GONE);

        } else {

            message.setText(R.string.tutorial_service_not_enabled);

            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_action_alert).mutate();
            DrawableCompat.setTint(d, Color.YELLOW);
            icon.setImageDrawable(d);

            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new OpenServiceSettingsListener(this));
        }
    }

    static class OpenServiceSettingsListener implements android.view.View.OnClickListener
    {
        final ListenerController controller;

        OpenServiceSettingsListener(ListenerController controller)
        {
            this.controller = controller;
        }

        public void onClick(View view)
        {
            // Opens notification listener settings on Jelly Bean MR2 and later, and accessibility
            // settings on earlier versions.
            String action = AppUtils.isJellyBeanMr2OrLater() ? "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
                    : "android.settings.ACCESSIBILITY_SETTINGS";
            controller.getContext().startActivity(new Intent(action));
        }
    }
}
