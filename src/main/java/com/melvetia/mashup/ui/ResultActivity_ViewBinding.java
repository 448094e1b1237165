/*
 * Connects ResultActivity's star, rating and score views and its three buttons to a source view,
 * and reverses this in unbind. Each field is looked up with a type check, and each button gets a
 * debouncing listener that calls its handler. unbind clears the eight target fields and the three
 * listeners, and a second call throws IllegalStateException.
 */
package com.melvetia.mashup.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class ResultActivity_ViewBinding implements Unbinder {
    private ResultActivity target;

    /**
     * Kept so unbind can detach the click listeners from these three views.
     */
    private View inviteFriendsView;
    private View nextMixView;
    private View shareMixView;

    @UiThread
    public ResultActivity_ViewBinding(final ResultActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is not
        // in the layout or the view has another type.
        target.ivRating = Utils.findRequiredViewAsType(source, R.id.img_result_rating, "field 'ivRating'", ImageView.class);
        target.ivStar1 = Utils.findRequiredViewAsType(source, R.id.img_star_1, "field 'ivStar1'", ImageView.class);
        target.ivStar2 = Utils.findRequiredViewAsType(source, R.id.img_star_2, "field 'ivStar2'", ImageView.class);
        target.ivStar3 = Utils.findRequiredViewAsType(source, R.id.img_star_3, "field 'ivStar3'", ImageView.class);
        target.ivStar4 = Utils.findRequiredViewAsType(source, R.id.img_star_4, "field 'ivStar4'", ImageView.class);
        target.ivStar5 = Utils.findRequiredViewAsType(source, R.id.img_star_5, "field 'ivStar5'", ImageView.class);
        target.tvScore = Utils.findRequiredViewAsType(source, R.id.text_result_score, "field 'tvScore'", TextView.class);
        // The invite button is both a field and a click target, so one lookup serves both:
        // castView checks that it is a LinearLayout, and the same view gets the listener.
        view = Utils.findRequiredView(source, R.id.button_result_invitefriends, "field 'btnInviteFriends' and method 'onInviteFriendsClicked'");
        target.btnInviteFriends = Utils.castView(view, R.id.button_result_invitefriends, "field 'btnInviteFriends'", LinearLayout.class);
        inviteFriendsView = view;
        // Debounced so a quick double tap runs onInviteFriendsClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onInviteFriendsClicked();
            }
        });
        // Next mix and share mix are click targets only, with no field on the activity.
        view = Utils.findRequiredView(source, R.id.button_result_nextmix, "method 'onStartNextMixClicked'");
        nextMixView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onStartNextMixClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_result_sharemix, "method 'onShareMixClicked'");
        shareMixView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShareMixClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultActivity target = this.target;
        // On a second call target is already null, so this throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivRating = null;
        target.ivStar1 = null;
        target.ivStar2 = null;
        target.ivStar3 = null;
        target.ivStar4 = null;
        target.ivStar5 = null;
        target.tvScore = null;
        target.btnInviteFriends = null;

        // Listeners are removed so these views no longer call into the activity after unbinding.
        inviteFriendsView.setOnClickListener(null);
        inviteFriendsView = null;
        nextMixView.setOnClickListener(null);
        nextMixView = null;
        shareMixView.setOnClickListener(null);
        shareMixView = null;
    }
}
