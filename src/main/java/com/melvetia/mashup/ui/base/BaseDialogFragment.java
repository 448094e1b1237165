/*
 * Base for full-screen popups hosted by a BaseActivity. onCreateDialog builds a borderless,
 * transparent, full-screen dialog. onViewCreated makes it immersive and then calls the subclass's
 * initViews followed by initData, and onDestroy releases any Butter Knife binding given through
 * setUnbinder. Analytics logs the popup by screenName on resume and the tag's screen on detach,
 * and show replaces any fragment already shown under the same tag.
 */
package com.melvetia.mashup.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.melvetia.mashup.helpers.AnalyticsHelper;
import com.melvetia.mashup.helpers.InstabugHelper;
import com.melvetia.mashup.helpers.ViewUtils;
import com.melvetia.mashup.injection.component.UiMembersInjector;

import timber.log.Timber;

/**
 * T is the subclass's own type, so withTag can return it for chaining.
 */
public abstract class BaseDialogFragment<T extends BaseDialogFragment> extends DialogFragment {

    public String tag;
    public String screenName = getClass().getSimpleName();
    private Unbinder unbinder;
    private BaseActivity activity;

    protected abstract void initViews(View view);

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach");
        super.onAttach(context);
        // Only a BaseActivity host is kept; otherwise getBaseActivity and getActivityComponent
        // return null.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
        // Unless withTag set it before attach, the tag defaults to the host activity's class name.
        if (tag == null) {
            tag = activity.getClass().getSimpleName();
        }
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Timber.d("onCreateDialog");
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Uses the activity stored in onAttach, which the fragment lifecycle calls before this;
        // the empty RelativeLayout only serves as a root.
        Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        applyWindowStyle(dialog.getWindow());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Timber.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.immersiveDialog(getDialog(), getBaseActivity());
        initViews(view);
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Timber.d("onResume");
        super.onResume();
        AnalyticsHelper.trackPopup(screenName);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        activity = null;
        super.onDetach();
        // Logs the tag's screen once the popup is gone, which by default is the host activity's
        // name.
        AnalyticsHelper.trackScreen(tag);
    }

    public void dismissDialog(String tag) {
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        // Removing an earlier fragment with the same tag keeps two copies from showing; the
        // transaction goes on the back stack, so popping it removes the dialog.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        show(ft, tag);
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public UiMembersInjector getActivityComponent() {
        // Null while detached, since onDetach clears the activity.
        if (activity != null) {
            return activity.getActivityComponent();
        }
        return null;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public T withTag(String tag) {
        this.tag = tag;
        return (T) this;
    }

    public void applyWindowStyle(Window window) {
        InstabugHelper.attachFeedbackButton(getBaseActivity(), window);
    }
}
