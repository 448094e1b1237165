/*
 * Fills UI screens with the data source obtained from an AppComponent. Every activity method
 * follows the same path: the public inject method delegates to a private helper, which calls
 * appComponent.getController(), rejects a null result, and passes the value to
 * BaseActivity_MembersInjector.injectMembers. The dialog methods do nothing. The builder must
 * receive an AppComponent before build(); with AppComponentImpl behind it, every activity receives
 * the same memoized data source instance.
 */
package com.melvetia.mashup.injection.component;

import com.melvetia.mashup.injection.module.ActivityModule;
import com.melvetia.mashup.ui.ChooseMusicActivity;
import com.melvetia.mashup.ui.ConfirmSongActivity;
import com.melvetia.mashup.ui.ResultActivity;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.mashups.MashupsActivity;
import com.melvetia.mashup.ui.share.ShareDialog;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;
import com.melvetia.mashup.ui.update.ConfirmUpdateActivity;
import com.melvetia.mashup.ui.update.PermissionRequestDialog;
import com.melvetia.mashup.ui.update.UpdateActivity;
import com.melvetia.mashup.ui.update.UpdateDialog;
import com.melvetia.mashup.ui.update.UpdateErrorDialog;

import com.melvetia.mashup.ui.base.BaseActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class UiMembersInjectorImpl implements UiMembersInjector {
    /**
     * Sole dependency, set once from the builder; it is asked for the data source on every
     * activity injection, and the result is not stored here.
     */
    private AppComponent appComponent;

    private UiMembersInjectorImpl(UiMembersInjectorBuilder builder) {
        initialize(builder);
    }

    public static UiMembersInjectorBuilder builder() {
        return new UiMembersInjectorBuilder();
    }

    private void initialize(final UiMembersInjectorBuilder builder) {
        this.appComponent = builder.appComponent;
    }

    @Override
    public void injectChooseMusicActivity(ChooseMusicActivity activity) {
        injectChooseMusicActivityMembers(activity);
    }

    @Override
    public void injectMashupsActivity(MashupsActivity activity) {
        injectMashupsActivityMembers(activity);
    }

    @Override
    public void injectResultActivity(ResultActivity activity) {
        injectResultActivityMembers(activity);
    }

    @Override
    public void injectSelectSongActivity(SelectSongActivity activity) {
        injectSelectSongActivityMembers(activity);
    }

    @Override
    public void injectConfirmSongActivity(ConfirmSongActivity activity) {
        injectConfirmSongActivityMembers(activity);
    }

    @Override
    public void injectDownloadActivity(DownloadActivity activity) {
        injectDownloadActivityMembers(activity);
    }

    @Override
    public void injectConfirmUpdateActivity(ConfirmUpdateActivity activity) {
        injectConfirmUpdateActivityMembers(activity);
    }

    @Override
    public void injectUpdateActivity(UpdateActivity activity) {
        injectUpdateActivityMembers(activity);
    }

    // Dialogs have no members to inject.
    @Override
    public void injectShareDialog(ShareDialog dialog) {
    }

    @Override
    public void injectPermissionRequestDialog(PermissionRequestDialog dialog) {
    }

    @Override
    public void injectUpdateDialog(UpdateDialog dialog) {
    }

    @Override
    public void injectUpdateErrorDialog(UpdateErrorDialog dialog) {
    }

    /**
     * The data source is fetched on each call rather than kept; a null from getController throws
     * NullPointerException with the message below before injectMembers touches the activity.
     */
    private ChooseMusicActivity injectChooseMusicActivityMembers(ChooseMusicActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Same steps as the ChooseMusicActivity helper; all eight helpers differ only in their
     * parameter type.
     */
    private MashupsActivity injectMashupsActivityMembers(MashupsActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private ResultActivity injectResultActivityMembers(ResultActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private SelectSongActivity injectSelectSongActivityMembers(SelectSongActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private ConfirmSongActivity injectConfirmSongActivityMembers(ConfirmSongActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private DownloadActivity injectDownloadActivityMembers(DownloadActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private ConfirmUpdateActivity injectConfirmUpdateActivityMembers(ConfirmUpdateActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private UpdateActivity injectUpdateActivityMembers(UpdateActivity instance) {
        BaseActivity_MembersInjector.injectMembers(instance, Preconditions.checkNotNull(appComponent.getController(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class UiMembersInjectorBuilder {
        private AppComponent appComponent;

        private UiMembersInjectorBuilder() {
        }

        /**
         * Throws IllegalStateException naming AppComponent when setAppComponent was not called
         * first.
         */
        public UiMembersInjector build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new UiMembersInjectorImpl(this);
        }

        public UiMembersInjectorBuilder setAppComponent(AppComponent appComponent) {
            // Null is rejected at once, so build() fails only when this setter was skipped.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        @Deprecated
        public UiMembersInjectorBuilder setActivityModule(ActivityModule activityModule) {
            Preconditions.checkNotNull(activityModule);
            return this;
        }
    }
}
