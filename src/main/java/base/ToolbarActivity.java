/*
 * Hosts each subclass's screen inside a shared toolbar layout. onCreate requests content
 * transitions before super.onCreate, sets the window content to getLayoutResId, finds the content
 * container and the toolbar, installs the toolbar as the support action bar with an up button, and
 * applies getToolbarAlpha to its background. After that, a subclass's own setContentView calls go
 * through the override below, which inflates into the container instead of replacing the window
 * content. The up button finishes through onBackPressed.
 */
package base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.josephr.baseutils.R$id;
import com.example.josephr.baseutils.R$layout;

public class ToolbarActivity extends ActionBarActivity {

	private Toolbar toolbar;
	private ViewGroup contentContainer;

	protected ViewGroup getContentContainer() {
		return contentContainer;
	}

	/**
	 * Drawable alpha runs from 0 to 255, so this default keeps the toolbar fully opaque.
	 */
	protected int getToolbarAlpha(){
		return 255;
	}

	/**
	 * An overriding layout must still hold a ViewGroup with id toolbar_activity and a Toolbar with
	 * id toolbar, because onCreate looks both up and casts them.
	 */
	protected int getLayoutResId() {
		return R$layout.toolbar_activity;
	}

	/**
	 * requestFeature only works before content is set, which is why onCreate calls this first.
	 */
	protected void setupTransitions() {
		// Setup Content Transitions
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Transition t = new AutoTransition();
			t.excludeTarget(android.R.id.statusBarBackground, true);
			t.excludeTarget(android.R.id.navigationBarBackground, true);
			t.excludeTarget(R$id.toolbar_root, true);

			// The window's transition setters only exist from Lollipop (API 21) on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setExitTransition(t);
				getWindow().setEnterTransition(t);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup Transitions
		setupTransitions();

		// Build our Activity UI
		super.onCreate(savedInstanceState);
		// Calls super because this class's override adds to contentContainer, which is still null
		// at this point.
		super.setContentView(getLayoutResId());
		contentContainer = (ViewGroup) findViewById(R$id.toolbar_activity);
		toolbar = (Toolbar) findViewById(R$id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar.getBackground().setAlpha(getToolbarAlpha());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// With a null parent, the root's XML layout params are dropped; index 0 puts it beneath
		// later children.
		View toolbarContent = getLayoutInflater().inflate(layoutResID, null);
		contentContainer.addView(toolbarContent, 0);
	}
}
