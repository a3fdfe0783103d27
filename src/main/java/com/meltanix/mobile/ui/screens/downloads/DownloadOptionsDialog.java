package com.meltanix.mobile.ui.screens.downloads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.R;

/**
 * Offered for a video the download engine already holds (queued, downloading or done): remove
 * the download, or keep it.
 */
public class DownloadOptionsDialog extends DialogFragment {

    private static final String KEY_POST = "post";

    public static DownloadOptionsDialog newInstance(Post post) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_POST, post);
        DownloadOptionsDialog dialog = new DownloadOptionsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without arguments, so it must be built
        // with newInstance.
        Post post = (Post) requireArguments().getSerializable(KEY_POST);
        // Deletion is by the post's pid. Cancel has no listener and only closes the dialog.
        return new AlertDialog.Builder(requireContext(), R.style.DownloadInfoDialog)
                .setTitle(post.getTitle())
                .setPositiveButton(R.string.download_options_delete, (dialog, which) ->
                        DownloadEngine.getInstance(requireContext()).deleteAsset(Util.getPostPid(post)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
