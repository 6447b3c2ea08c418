/*
 * Download dialog for app updates that switches between an info panel and a progress panel inside
 * one layout. It is built through create and configured with chained setters, then driven by the
 * caller. startDownload swaps to the progress panel, setDownloadProgress moves the bar and the
 * percent text, downloadFailed swaps back with retry texts, and downloadComplete changes only the
 * title. Button taps go to the listeners, and the left listener also gets the stored state, so it
 * can tell a forced update from a normal one. The dialog never dismisses itself.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

public class LMAppUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Window attributes are kept so setGravity can change them and write them back.
     */
    private WindowManager.LayoutParams layoutParams;
    private Window window;
    private ProgressBar progressBar;
    private TextView progressText;

    private TextView titleText;
    private TextView messageText;

    private TextView leftButton;
    private TextView rightButton;

    private LinearLayout infoLayout;
    private LinearLayout progressLayout;

    public OnLeftClickListener mLeftClickListener;
    public onRightClickListener mRightClickListener;

    /**
     * Values for state that are passed to the left listener. The dialog itself only stores and
     * forwards them.
     */
    public static final int STATE_APP_UPDATE_NORMAL = 0;
    public static final int STATE_APP_UPDATE_FORCE = 1;

    private int state = STATE_APP_UPDATE_NORMAL;

    /**
     * A themeId of 0 selects the DownloadDialog style. The content view must be set before the
     * findViewById lookups, otherwise they find nothing. The window background is made transparent
     * so only the layout's drawn content is visible.
     */
    private LMAppUpdateDialog(Context context, int themeId, int layoutId) {
        super(context, themeId == 0 ? R.style.DownloadDialog : themeId);
        setContentView(layoutId);

        window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        layoutParams = window.getAttributes();

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressText = (TextView) findViewById(R.id.tv_progress);

        titleText = (TextView) findViewById(R.id.tv_title);
        messageText = (TextView) findViewById(R.id.tv_update_message);

        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);


        infoLayout = (LinearLayout) findViewById(R.id.layout_app_update_info);
        progressLayout = (LinearLayout) findViewById(R.id.layout_app_update_progress);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    /**
     * The only way to build the dialog, using the default style and the download progress layout.
     */
    public static LMAppUpdateDialog create(Context context) {
        return new LMAppUpdateDialog(context, 0, R.layout.dialog_download_progress);
    }

    /**
     * cancelable controls cancelling with the back key and out controls cancelling on an outside
     * touch. Returns this for chaining.
     */
    public LMAppUpdateDialog setCancled(boolean cancelable, boolean out) {
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(out);
        return this;
    }

    public LMAppUpdateDialog setOnLeftClickListener(OnLeftClickListener listener) {
        this.mLeftClickListener = listener;
        return this;
    }

    public LMAppUpdateDialog setOnRightClickListener(onRightClickListener listener) {
        this.mRightClickListener = listener;
        return this;
    }

    /**
     * The attributes must be written back through setAttributes for the new gravity to take
     * effect.
     */
    public LMAppUpdateDialog setGravity(int gravity) {
        layoutParams.gravity = gravity;
        window.setAttributes(layoutParams);
        return this;
    }

    /**
     * Expected to be STATE_APP_UPDATE_NORMAL or STATE_APP_UPDATE_FORCE. Any other value is stored
     * and forwarded as given.
     */
    public void setStateAppUpdate(int state) {
        this.state = state;
    }

    public void startDownload() {
        titleText.setText(getContext().getString(R.string.str_downloading));
        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The value is used as given: 42 puts the bar at 42 and the text at "42%". The bar's range is
     * whatever max the layout's ProgressBar has.
     */
    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Resets the bar and text to zero so a retry starts from an empty bar, and relabels the right
     * button for trying again.
     */
    public void downloadFailed() {
        infoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        progressBar.setProgress(0);
        progressText.setText("0%");

        titleText.setText(getContext().getString(R.string.str_tips));
        messageText.setText(getContext().getString(R.string.str_please_check_network_state_and_try_again));
        rightButton.setText(getContext().getString(R.string.str_try_again));
    }

    /**
     * Leaves the progress panel visible. Closing the dialog or installing is up to the caller.
     */
    public void downloadComplete() {
        titleText.setText(getContext().getString(R.string.str_download_complete));
    }

    public interface OnLeftClickListener {
        void onLeftClick(int state);
    }

    public interface onRightClickListener {
        void onRightClick();
    }

    /**
     * Dispatches by view id. A tap whose listener is null does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                if (null != mLeftClickListener) {
                    mLeftClickListener.onLeftClick(state);
                }
                break;

            case R.id.tv_right:
                if (null != mRightClickListener) {
                    mRightClickListener.onRightClick();
                }
                break;

            default:
                break;
        }
    }


}
