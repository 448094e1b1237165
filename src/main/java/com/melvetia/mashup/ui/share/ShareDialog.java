/*
 * Shows a share sheet whose options either send the splash page through WeChatShare or share plain
 * text, and whose close button dismisses it. ButterKnife attaches the click handlers in
 * onCreateView. showDialog and dismissDialog use the same fragment tag, so the dismissal finds the
 * shown instance.
 */
package com.melvetia.mashup.ui.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.WeChatShare;
import com.melvetia.mashup.injection.component.UiMembersInjector;
import com.melvetia.mashup.ui.base.BaseDialogFragment;

public class ShareDialog extends BaseDialogFragment<ShareDialog> {

    public static ShareDialog newInstance() {
        ShareDialog shareDialog = new ShareDialog();
        Bundle args = new Bundle();
        shareDialog.setArguments(args);
        return shareDialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);

        UiMembersInjector uiComponent = getActivityComponent();
        // Injection and ButterKnife binding happen only when an activity component is available;
        // without one the layout still appears, but none of the click handlers below are attached.
        if (uiComponent != null) {
            uiComponent.injectShareDialog(this);
            setUnbinder(ButterKnife.bind(this, view));
        }

        return view;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {
        screenName = "Share";
    }


    @OnClick(R.id.layout_share_wechat)
    void onWechatClicked() {
        // The three splash-page handlers differ only in the final int they pass to
        // shareSplashPage.
        WeChatShare.shareSplashPage(getBaseActivity(), null, 0);
    }

    @OnClick(R.id.layout_share_moments)
    void onMomentsClicked() {
        WeChatShare.shareSplashPage(getBaseActivity(), null, 1);
    }


    @OnClick(R.id.layout_share_favorites)
    void onFavoritesClicked() {
        WeChatShare.shareSplashPage(getBaseActivity(), null, 2);
    }


    @OnClick(R.id.layout_share_other_apps)
    void onOtherAppsClicked() {
        WeChatShare.shareText(getBaseActivity());
    }

    @OnClick(R.id.image_share_close)
    void onCloseClicked() {
        dismissDialog();
    }

    /**
     * This tag must match the one that dismissDialog passes.
     */
    public void showDialog(FragmentManager fragmentManager) {
        super.show(fragmentManager, "ShareDialog");
    }

    public void dismissDialog() {
        super.dismissDialog("ShareDialog");
    }

}
