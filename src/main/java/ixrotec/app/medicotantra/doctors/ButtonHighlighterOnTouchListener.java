/*
 * Makes a button blink while it is pressed. On touch down it starts an alpha animation that fades
 * from fully visible to invisible in 250 ms and reverses forever, so one full blink takes 500 ms.
 * On release or cancel it clears the animation. It returns false so the touch is not consumed and
 * the button's own click handling still runs.
 */
package ixrotec.app.medicotantra.doctors;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

public class ButtonHighlighterOnTouchListener implements View.OnTouchListener{

    final Button button;

    public ButtonHighlighterOnTouchListener(Button button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
            {
            	Animation pulse = new AlphaAnimation(1, 0);
                pulse.setDuration(250);
                pulse.setInterpolator(new LinearInterpolator());
                pulse.setRepeatCount(Animation.INFINITE); 
                pulse.setRepeatMode(Animation.REVERSE);

                button.startAnimation(pulse);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                button.clearAnimation();
                break;
            }
        }
        return false;
    }

}
