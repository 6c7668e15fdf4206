/*
 * Draws a floating ball as a view layer added to the current activity's content view, optionally
 * with a titled bubble beside it, and reports taps to one FloatingLayerListener. State lives in
 * one shared instance: the activity, whether the ball should show, and the bubble title. Every
 * change rebuilds the layer through attach(), which first removes the old one. The ball appears
 * only after show() and while an activity is known, and it moves between activities through
 * ActivityOnCreate and ActivityOnDestroy.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotro.sdk.android.R;

/**
 * 悬浮球：放在当前 Activity 的内容之上（不需要悬浮窗权限），旁边可显示气泡。
 * 点击球 onClick；点击气泡 onBubbleClick；气泡的关闭按钮 onBubbleClose；close() 移除两者。
 */
public class MirotroUserFloatBall {

    public interface FloatingLayerListener {
        void onClick();

        void onClose();

        void onBubbleClick();

        void onBubbleClose();
    }

    /**
     * Created eagerly; all the state below is shared through this one instance.
     */
    private static final MirotroUserFloatBall Instance = new MirotroUserFloatBall();

    /**
     * Set only from an Activity; cleared when that activity is destroyed.
     */
    private Activity mActivity;
    private FloatingLayerListener mListener;
    /**
     * The view layer currently attached, or null.
     */
    private LinearLayout mLayer;
    /**
     * Set by show() and cleared by close(); attach() draws nothing while it is false.
     */
    private boolean isShow = false;
    // 正在显示的气泡标题，null 为不显示
    private String mBubbleTitle;

    private MirotroUserFloatBall() {
    }

    public static MirotroUserFloatBall getInstance() {
        return Instance;
    }

    /**
     * A non-Activity context leaves the current activity unchanged.
     */
    public void Init(Context context) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public void setListener(FloatingLayerListener listener) {
        mListener = listener;
    }

    public void show() {
        isShow = true;
        attach();
    }

    /**
     * Stores the title even while the ball is hidden, so the bubble appears with the next show();
     * BubbleShow alone never shows the ball.
     */
    public void BubbleShow(String title) {
        mBubbleTitle = title;
        attach();
    }

    /**
     * onClose fires only when the ball had been shown, so a second close in a row does not notify
     * again.
     */
    public void close() {
        boolean wasShown = isShow;
        isShow = false;
        mBubbleTitle = null;
        detach();
        if (wasShown && mListener != null) {
            mListener.onClose();
        }
    }

    /**
     * 悬浮球跟随新的 Activity
     */
    public void ActivityOnCreate(Activity activity) {
        // A null or unchanged activity is ignored, which avoids a needless rebuild.
        if (activity == null || activity == mActivity) {
            return;
        }
        mActivity = activity;
        attach();
    }

    public void ActivityOnDestroy(Activity activity) {
        // Only the tracked activity clears the state, so destroying another activity keeps the
        // ball.
        if (activity != null && activity == mActivity) {
            detach();
            mActivity = null;
        }
    }

    private void detach() {
        // Removes the layer from whatever parent holds it, then forgets the layer even if it was
        // never attached.
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
    }

    private void attach() {
        // Always removes the old layer first, so at most one layer is attached at a time.
        detach();
        if (!isShow || mActivity == null) {
            return;
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // 48 dp in pixels, truncated: at density 2.75 this is 132, and the close icon below gets
        // half that, 66.
        int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);

        mLayer = new LinearLayout(mActivity);
        mLayer.setOrientation(LinearLayout.HORIZONTAL);
        mLayer.setGravity(Gravity.CENTER_VERTICAL);

        ImageView ball = new ImageView(mActivity);
        ball.setImageResource(R.drawable.logo);
        // ExampleGame finds the ball by this description.
        ball.setContentDescription("float ball");
        ball.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick();
            }
        });
        mLayer.addView(ball, new LinearLayout.LayoutParams(size, size));

        if (mBubbleTitle != null) {
            LinearLayout bubble = new LinearLayout(mActivity);
            bubble.setGravity(Gravity.CENTER_VERTICAL);
            bubble.setBackgroundColor(Color.WHITE);

            TextView title = new TextView(mActivity);
            title.setText(mBubbleTitle);
            title.setTextColor(Color.BLACK);
            title.setOnClickListener(v -> {
                // Hides the bubble before notifying, so the layer already shows only the ball when
                // the listener runs.
                hideBubble();
                if (mListener != null) {
                    mListener.onBubbleClick();
                }
            });
            bubble.addView(title);

            ImageView close = new ImageView(mActivity);
            close.setImageResource(R.drawable.closed);
            close.setContentDescription("close");
            close.setOnClickListener(v -> {
                hideBubble();
                if (mListener != null) {
                    mListener.onBubbleClose();
                }
            });
            bubble.addView(close, new LinearLayout.LayoutParams(size / 2, size / 2));
            mLayer.addView(bubble);
        }

        // A wrap-content layer pinned to the start edge and vertically centred, drawn over the
        // activity's existing content.
        content.addView(mLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Clears the title and rebuilds, leaving only the ball.
     */
    private void hideBubble() {
        mBubbleTitle = null;
        attach();
    }
}
