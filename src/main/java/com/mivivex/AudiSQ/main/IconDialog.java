/*
 * A full-screen popup that asks the user to confirm and reports the choice to an
 * IconDialogListener. The constructor inflates a layout chosen from ConfigBean.type and sizes the
 * window to the display width and to the display height plus the status and navigation bar
 * heights. It turns clipping off and wires the OK and cancel views to the listener, each followed
 * by dismiss. showAtLocation places the window and then sets the content's horizontal translation
 * from its width back to 0.
 */
package com.mivivex.AudiSQ.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivivex.AudiSQ.R;

public class IconDialog extends PopupWindow {

    private static final String TAG = "PopupWindowRight";

    private IconDialogListener mListener;

    private TextView mTitleTextView;
    private TextView mMessageTextView;

    private TextView mOKButton;
    private TextView mCancelButton;

    public IconDialog(Context context, Activity activity, IconDialogListener listener) {


        int statusBarSize  = ScreenUtils.getStatusBarSize(activity);
        int navigationSize  = ScreenUtils.getNavigationBarHeightIfRoom(context);



        // This offset lets the window also span the bars. For example, a 2200 px display height
        // with an 80 px status bar and a 130 px navigation bar gives a 2410 px window.
        int offset = statusBarSize+navigationSize ;

        //点击监听回调,
        mListener = listener;

        View contentView = setViewLayout(context,ConfigBean.type);
        //设置内容
        setContentView(contentView);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置弹出窗口的宽度
        this.setWidth(dm.widthPixels);
        // 设置弹出窗口的高度
        this.setHeight(dm.heightPixels+offset);
        // 点击外部消失
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        // With clipping off, the window may extend past the screen bounds, which the enlarged
        // height relies on.
        this.setClippingEnabled(false);


        mTitleTextView = contentView.findViewById(R.id.dialog_title);
        mMessageTextView = contentView.findViewById(R.id.dialog_message);
        mOKButton = contentView.findViewById(R.id.dialog_ok);
        mCancelButton = contentView.findViewById(R.id.dialog_cancel);


        // Each button calls the listener first and then dismisses. With a null listener, the
        // button only dismisses.
        mOKButton.setOnClickListener((v)->{
            if(mListener != null){
                mListener.onOK();
            }
            dismiss();
        });

        mCancelButton.setOnClickListener((v)->{
            if(mListener != null){
                mListener.onCancel();
            }
            dismiss();
        });
    }

    private View setViewLayout(Context context,String type) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView ;

        // volkswagenAlone and jettaAlone share one layout, and any type not listed here gets the
        // saudiAlone layout.
        switch (type){
            case "saudiAlone":
                contentView = inflater.inflate(R.layout.icon_dialog_sqai, null);
                break;
            case "volkswagenAlone":
            case "jettaAlone":
                contentView = inflater.inflate(R.layout.icon_dialog_dz, null);
                break;
            case "changanAlone":
                contentView = inflater.inflate(R.layout.icon_dialog_ca, null);
                break;
            case "ukey":
                contentView = inflater.inflate(R.layout.icon_dialog_cyw, null);
                break;
            case "toyotaAlone":
                contentView = inflater.inflate(R.layout.icon_dialog_toyota, null);
                break;
            case "mazdaAlone":
                contentView = inflater.inflate(R.layout.icon_dialog_mzd, null);
                break;
            default:
                contentView = inflater.inflate(R.layout.icon_dialog_sqai, null);

        }

        return contentView;

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //侧滑弹出效果
        ObjectAnimator oa = ObjectAnimator.ofFloat(getContentView(), "translationX", getWidth(), 0f);
        // Because the duration is 0, the animator jumps straight to translationX 0, so the content
        // appears in place without a visible slide.
        oa.setDuration(0);
        oa.start();
    }
}
