/*
 * A CheckBox that also keeps its own three-step state, 0 to 2, shown through both its background
 * drawable and custom drawable states. Each click moves the state on while the box's own enabled
 * flag is set, then runs the normal CheckBox click. setState sets the state directly. A change of
 * enabled resets the background to the chathead drawable without touching the state.
 */
package ui.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import robj.floating.notifications.R;

public class TriStateCheckBox extends CheckBox {
    /**
     * cycleState keeps this at 0, 1 or 2, but setState accepts any int.
     */
    private int state = 0;
    /**
     * The class's own copy of the enabled flag; it starts false, so clicks do not cycle until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;
    private final static int[] stateOneAttrs = { R.attr.state_one };
    private final static int[] stateTwoAttrs = { R.attr.state_two };
    private final static int[] stateThreeAttrs = { R.attr.state_three };

    public TriStateCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.chathead);
    }

    public TriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.chathead);
    }

    public TriStateCheckBox(Context context) {
        super(context);
        setBackgroundResource(R.drawable.chathead);
    }

    /**
     * The default branch is reached only through setState with a value outside 0 to 2; for
     * example, setState(5) shows the icon drawable.
     */
    private void updateBackground(){
        switch (state) {
            case 0:
                setBackgroundResource(R.drawable.chathead_on);
                break;
            case 1:
                setBackgroundResource(R.drawable.ticker_on);
                break;
            case 2:
                setBackgroundResource(R.drawable.chathead_ticker);
                break;
            default:
                setBackgroundResource(R.drawable.icon);
        }
    }

    public void cycleState(){
        state++;
        // Wraps around: from 2 the state becomes 3 and is reset to 0, so it runs 0, 1, 2, 0.
        if (state > 2) state = 0;
        updateBackground();
    }

    public int getState(){
        return state;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Three extra slots are reserved although at most one custom state is merged; a state
        // outside 0 to 2 merges none.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if(state == 0)
            mergeDrawableStates(drawableState, stateOneAttrs);
        else if(state == 1)
            mergeDrawableStates(drawableState, stateTwoAttrs);
        else if(state == 2)
            mergeDrawableStates(drawableState, stateThreeAttrs);
        return drawableState;
    }

    @Override
    public boolean performClick() {
        if(enabled)
            cycleState();
        // super toggles the checked state and calls the click listener after the cycle.
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only a real change resets the background, so the state stays as it was while the
        // chathead drawable shows until the next cycle or setState.
        if(this.enabled != enabled){
            this.enabled = enabled;
            setBackgroundResource(R.drawable.chathead);
        }
    }

    public void setState(int state) {
        this.state = state;
        updateBackground();
    }
}
