/*
 * Declares one injection entry point per screen, eight for activities and four for dialogs, each
 * taking the instance to fill in place.
 */
package com.melvetia.mashup.injection.component;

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

public interface UiMembersInjector {
    void injectChooseMusicActivity(ChooseMusicActivity activity);
    void injectMashupsActivity(MashupsActivity activity);
    void injectResultActivity(ResultActivity activity);
    void injectSelectSongActivity(SelectSongActivity activity);
    void injectConfirmSongActivity(ConfirmSongActivity activity);
    void injectDownloadActivity(DownloadActivity activity);
    void injectConfirmUpdateActivity(ConfirmUpdateActivity activity);
    void injectUpdateActivity(UpdateActivity activity);

    /**
     * Dialogs go through the same call pattern as activities, even when an implementation has
     * nothing to set on them.
     */
    void injectShareDialog(ShareDialog dialog);
    void injectPermissionRequestDialog(PermissionRequestDialog dialog);
    void injectUpdateDialog(UpdateDialog dialog);
    void injectUpdateErrorDialog(UpdateErrorDialog dialog);
}
