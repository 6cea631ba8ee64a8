package ui.tutorial;

import android.content.Intent;
import android.view.View;

import robj.floating.notifications.utils.AppUtils;

class ListenerController$1 implements android.view.View.OnClickListener
{
    final ListenerController controller;

    ListenerController$1(ListenerController controller)
    {
        this.controller = controller;
    }

    public void onClick(View view)
    {
        // Opens notification listener settings where supported and accessibility settings
        // otherwise, so the service can be enabled either way.
        String action = AppUtils.isJellyBeanMr2OrLater() ? "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
                : "android.settings.ACCESSIBILITY_SETTINGS";
        controller.getContext().startActivity(new Intent(action));
    }
}
