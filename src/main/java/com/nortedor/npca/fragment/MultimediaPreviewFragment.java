/*
 * Previews one media file: an image loaded with Glide, or a video played from local storage,
 * downloaded first if it is missing. onCreate reads fileType and filePath from the arguments.
 * onCreateView takes the image path when fileType is "image" or empty, and the video path
 * otherwise. Both paths show a non-cancelable loader, which the Glide listener or onFileDownloaded
 * and onDownloadError dismiss. The video is found by the file name of filePath inside the
 * StorageHelper video directory, and the download callback plays it from that same place.
 */
package com.nortedor.npca.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nortedor.npca.R;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.FileDownloadListener;
import com.nortedor.npca.utilities.FileDownloader;
import com.nortedor.npca.utilities.StorageHelper;

import java.io.File;

public class MultimediaPreviewFragment extends Fragment implements FileDownloadListener {
    /**
     * Both are read in onCreate, and a missing key becomes an empty string.
     */
    String fileType, filePath;
    protected ImageView imageView;
    protected VideoView videoView;
    /**
     * Progress dialog
     */
    LoadingDialog progressDialog;
    /**
     * Both helpers are created lazily on the video path; storageHelper is always set before a
     * download starts, which onFileDownloaded relies on.
     */
    FileDownloader fileDownloader;
    StorageHelper storageHelper;

    /**
     * Start progressDialog
     */
    private void showProgress() {
        // One dialog is kept and reused across shows.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hide progressDialog
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismissLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_multimedia_message_preview_layout, container, false);
        imageView = (ImageView) root.findViewById(R.id.ivPreviewImage);
        videoView = root.findViewById(R.id.videoView);
        // An empty type counts as an image, so arguments without "fileType" take this branch.
        if (fileType != null && (fileType.equals("image") || fileType.equals(""))) {
            // With an empty path nothing is loaded, no loader is shown and the image view stays
            // blank.
            if (filePath != null && filePath.length() > 0) {
                showProgress();
                Glide.with(this).load(filePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(getActivity(), "No Resource found", Toast.LENGTH_LONG).show();
                        hideProgress();
                        // Returning false lets Glide carry on with its normal handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideProgress();
                        return false;
                    }
                }).thumbnail(0.5f).into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // Only the name is kept: a filePath of "a/b/clip.mp4" becomes the video directory plus
            // "clip.mp4".
            File videoFile = new File(filePath);
            String videoName = videoFile.getName();
            if (storageHelper == null)
                storageHelper = new StorageHelper();

            // The name is appended to the directory string with no separator added.
            String outputFilePath = storageHelper.getVideoDirectory() + videoName;
            File outputFile = new File(outputFilePath);
            if (outputFile.exists()) {
                Uri uri = Uri.parse(outputFilePath);

                videoView.setVideoURI(uri);
                videoView.start();
            } else {
                showProgress();
                if (fileDownloader == null)
                    fileDownloader = new FileDownloader(getActivity());
                // Only the file name is passed; the result comes back to this fragment through
                // onFileDownloaded or onDownloadError.
                fileDownloader.download(videoName, this);
            }
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileType = getArguments().getString("fileType", "");
            filePath = getArguments().getString("filePath", "");
        }
    }

    @Override
    public void onFileDownloaded(String fileName) {
        hideProgress();
        // Rebuilds the same local path used in onCreateView, then focuses the view before playing.
        String filePath = storageHelper.getVideoDirectory() + fileName;
        videoView.setVideoURI(Uri.parse(filePath));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onDownloadError(String message, String errorType) {
        // The message is ignored; only the loader is hidden, and the video view stays empty.
        hideProgress();
    }
}
