/*
 * Makes an ImageButton auto-repeat. Once a long press is recognised, it calls performClick at once
 * and then every delay milliseconds, showing pressedDrawable, until the finger lifts or the
 * gesture is cancelled. The one-argument overload fixes the interval at 100 ms. Each bless call
 * makes its own Handler, flag and Runnable: the long-click listener sets the flag and starts the
 * chain, and the touch listener clears it and restores the drawable captured at bless time.
 */
package jp.co.dalvozo.common.extend;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * ロングクリックを繰り返すViewに変換してくれるクラス
 *
 */
public class MrswLongClickRepeatAdapter {

    /**
     * InnerClassのTouchListenerから値を変更するための内部クラス
     *
     */
    private static class BooleanWrapper {
        public boolean value;

        public BooleanWrapper(boolean value) {
            this.value = value;
        }
    }

    /**
     * ロングクリック可能にする
     *
     * @param view              ロングクリックを繰り返したいView
     * @param pressedDrawable   ロングプレス時に表示したいDrawable
     */
    public static void bless(View view, Drawable pressedDrawable) {
        bless(100, view, pressedDrawable);
    }

    /**
     * ロングクリック可能にする
     *
     * @param delay             ボタン連打間隔
     * @param view              ロングクリックを繰り返したいView
     * @param pressedDrawable   ロングプレス時に表示したいDrawable
     */
    public static void bless(final int delay, final View view, final Drawable pressedDrawable){
        // Binds to the calling thread's Looper, so bless must run on a Looper thread, normally the
        // UI thread, where the repeated clicks then run too.
        final Handler handler = new Handler();
        final BooleanWrapper pressed = new BooleanWrapper(false);
        // The view must be an ImageButton; any other View fails here with ClassCastException.
        final Drawable defaultDrawable = ((ImageButton)view).getDrawable();

        // handlerに渡すrunnable
        final Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // The runnable reposts itself only while the flag is set. Clearing it on ACTION_UP or
                // ACTION_CANCEL ends the chain at its next run.
                if(pressed.value){
                    view.performClick();
                    handler.postDelayed(this, delay);
                }
            }
        };

        // ロングタップ時
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View _v) {
                pressed.value = true;
                handler.post(runnable);
                ((ImageButton)view).setImageDrawable(pressedDrawable);
                // Consuming the long press keeps the framework from adding a plain click when the
                // finger lifts.
                return true;
            }
        });
        // タップ終了処理
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View _v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    pressed.value = false;
                    ((ImageButton)view).setImageDrawable(defaultDrawable);
                }
                // Returning false leaves the event to the view's own touch handling, which is what
                // detects the long press in the first place.
                return false;
            }
        });
    }
}
