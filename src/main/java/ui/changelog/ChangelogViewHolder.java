/*
 * Holds one changelog row's bullet and text views, bound when the holder is constructed, and fills
 * them from one line of text.
 */
package ui.changelog;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ChangelogViewHolder extends RecyclerView.ViewHolder
{
    View bullet;
    TextView text;

    public ChangelogViewHolder(View v) {
        super(v);
        ButterKnife.inject(this, v);
    }

    public void bind(String change) {
        // A leading bullet character is shown as the bullet view instead
        boolean hasBullet = false;
        if (change.trim().startsWith("\u2022")) {
            change = change.replaceFirst("\u2022", "");
            hasBullet = true;
        }

        // Set on every bind because a reused row may still carry the previous line's bullet state.
        bullet.setVisibility(hasBullet ? View.VISIBLE : View.GONE);
        // The rest is trimmed and parsed as HTML, so "• Fixed <b>x</b>" shows the bullet and
        // "Fixed x" with a bold x.
        text.setText(Html.fromHtml(change.trim()));
    }
}
