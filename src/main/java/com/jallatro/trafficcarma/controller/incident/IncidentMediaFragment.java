/*
 * Lets the user attach a photo, a video and an audio recording to an incident, then hands the
 * chosen file paths out through getImagePath, getVideoPath and getAudioPath. A tap on the photo or
 * video button opens a picker dialog, and its answer starts either a gallery pick or a camera
 * capture. A tap on the audio button opens a recording screen through the permission service.
 * Every result returns through onActivityResult in IncidentMediaFragment_, which passes it to one
 * of the on...Result handlers. Each handler scales the media to a mediaSize square, sets it as the
 * matching MediaButton's background and stores the path in the button, where the getters later
 * read it. For camera capture, imagePath or videoPath is set before the camera starts and read
 * again when its result arrives, so these fields carry state between the two calls.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationFragment;
import com.jallatro.trafficcarma.service.PermissionsService;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.incident.MediaButton;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentMediaFragment extends ApplicationFragment
{
    Logger log = LoggerFactory.getLogger(IncidentMediaFragment.class);

    /////////////////////////////////////////
    // REQUEST Types
    /////////////////////////////////////////

// ActivityForResult codes
    private static final int REQUEST_IMAGE_GALLERY = 1;
    /**
     * These values must match the literal cases in IncidentMediaFragment_.onActivityResult. Codes
     * 6 and 7 are given to the picker dialog as both its target request code and its request type,
     * so its answer comes back under the same code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_VIDEO_GALLERY = 3;
    private static final int REQUEST_VIDEO_CAPTURE = 4;
    private static final int REQUEST_AUDIO_CAPTURE = 5;
    private static final int REQUEST_IMAGE_PICKER = 6;
    private static final int REQUEST_VIDEO_PICKER = 7;

    /**
     * Passed to getOutputMediaFile, where they choose the directory, the file prefix and the file
     * suffix.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /////////////////////////////////////////
    // BUTTONS
    /////////////////////////////////////////

    protected MediaButton addPhotoButton;
    /**
     * Each button holds both the thumbnail shown to the user and the chosen path, through setData,
     * so the button is the only record of what was attached.
     */
    protected MediaButton addVideoButton;
    protected MediaButton addAudioButton;

    /////////////////////////////////////////
    // PROPERTIES
    /////////////////////////////////////////

    protected int mediaSize;

    /**
     * Written by startImageCapture and startVideoCapture before the camera launches, and read by
     * OnCameraImageResult and OnCameraVideoResult when it returns; onVideoResult declares its own
     * local videoPath, so a gallery pick leaves this field unchanged.
     */
    protected String imagePath;
    protected String videoPath;
    /**
     * A file name loaded from a string resource in init_; getAudioPath joins it to the app's files
     * directory.
     */
    protected String tempAudioFile;
    protected String appName;
    /**
     * Shown by getOutputMediaFile when a returned file is not on disk.
     */
    protected String storageError;

    /////////////////////////////////////////
    // SERVICES
    /////////////////////////////////////////

    protected ApplicationToast toast;
    protected ApplicationProperties properties;
    protected PermissionsService permissionsService;

    protected void onImageResult(int resultCode, Intent data)
    {
        // A cancelled or failed pick leaves the button as it was. On success the content URI is
        // turned into a file path, the file is decoded at full size and then shrunk to a
        // thumbnail.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri selectedImage = data.getData();
            String picturePath = getRealPathFromURI(getActivity(), selectedImage);

            Bitmap mediaBitmap = BitmapFactory.decodeFile(picturePath);

            if (mediaBitmap != null)
            {
                // Both sides are set to mediaSize, so the aspect ratio is not kept: with mediaSize
                // 120, a 4000x3000 photo becomes a 120x120 thumbnail.
                Bitmap ThumbImage = Bitmap.createScaledBitmap(mediaBitmap, mediaSize,
                        mediaSize, true);
                BitmapDrawable background = new BitmapDrawable(getResources(), ThumbImage);
                addPhotoButton.setBackground(background);
                // getImagePath returns this path later, when the incident is reported.
                addPhotoButton.setData(picturePath);
            }
            else
            {
                toast.error(getString(R.string.toast_error_photo));
                log.error("imageBitmap is null");
            }

        }
    }

    ///////////////////////////////////////////
    // Responses
    ///////////////////////////////////////////

    protected void onVideoResult(int resultCode, Intent data)
    {
        // Same flow as onImageResult, but the thumbnail comes from a frame of the video, not from
        // decoding the file.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri selectedVideo = data.getData();
            String videoPath = getRealPathFromURI(getActivity(), selectedVideo);

            // MICRO_KIND asks for the smallest thumbnail. When the path is null or no frame can be
            // read, the method returns after only logging, with no toast to the user, and the
            // button keeps its previous state.
            Bitmap mediaBitmap = (videoPath != null) ? ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND) : null;
            if (mediaBitmap == null)
            {
                log.error("videoBitmap is null");
                return;
            }
            Bitmap ThumbImage = Bitmap.createScaledBitmap(mediaBitmap, mediaSize,
                    mediaSize, true);
            BitmapDrawable background = new BitmapDrawable(getResources(), ThumbImage);
            addVideoButton.setBackground(background);
            addVideoButton.setData(videoPath);

        }

    }

    protected void OnCameraImageResult(int resultCode)
    {
        // The camera wrote straight to the file at imagePath, passed as EXTRA_OUTPUT, so only the
        // result code is needed and the file is decoded from that saved path.
        if (resultCode == Activity.RESULT_OK)
        {
            Bitmap mediaBitmap = BitmapFactory.decodeFile(imagePath);
            if (mediaBitmap == null)
            {
                toast.error(getString(R.string.toast_error_photo));
                log.error("imageBitmap is null");
                return;
            }
            Bitmap ThumbImage = Bitmap.createScaledBitmap(mediaBitmap, mediaSize,
                    mediaSize, true);
            BitmapDrawable background = new BitmapDrawable(getResources(), ThumbImage);
            addPhotoButton.setBackground(background);
            addPhotoButton.setData(imagePath);

        }
    }

    protected void OnCameraVideoResult(int resultCode)
    {
        // Reads the videoPath field recorded by startVideoCapture, since the camera wrote the
        // recording to that file.
        if (resultCode == Activity.RESULT_OK)
        {
            Bitmap mediaBitmap = (videoPath != null) ? ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND) : null;
            if (mediaBitmap == null)
            {
                log.error("videoBitmap is null");
                return;
            }
            Bitmap ThumbImage = Bitmap.createScaledBitmap(mediaBitmap, mediaSize,
                    mediaSize, true);
            BitmapDrawable background = new BitmapDrawable(getResources(), ThumbImage);
            addVideoButton.setBackground(background);
            addVideoButton.setData(videoPath);
        }
    }

    protected void onAudioResult(int resultCode,
                                Intent data)
    {
        // Reads two extras from the recording screen: the playback time shown as the button text,
        // and a compressed waveform image decoded here into the thumbnail.
        if (resultCode == Activity.RESULT_OK)
        {
            String playbackTime = data.getStringExtra("time");
            byte[] toEcodedByte = data.getByteArrayExtra("waveformCompressedBitmap");
            Bitmap waveformBitmap = BitmapFactory.decodeByteArray(toEcodedByte, 0, toEcodedByte.length);
            Bitmap ThumbImage = Bitmap.createScaledBitmap(waveformBitmap, mediaSize,
                    mediaSize, true);
            BitmapDrawable background = new BitmapDrawable(getResources(), ThumbImage);
            addAudioButton.setBackground(background);
            addAudioButton.setText(playbackTime);
            // An empty string is non-null, so after this getAudioPath returns a path, while before
            // any recording it returns null.
            addAudioButton.setData("");
        }
    }

    protected void onImagePickerResult(int resultCode,
                                Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // The picker dialog reports its choice in the "gallery" extra: true opens the gallery,
            // and false or a missing extra opens the camera.
            if (data.getBooleanExtra("gallery", false))
            {
                startImageGallery();
            }
            else
            {
                startImageCapture();
            }
        }
    }

    protected void onVideoPickerResult(int resultCode,
                                      Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Same choice as onImagePickerResult, but for video.
            if (data.getBooleanExtra("gallery", false))
            {
                startVideoGallery();
            }
            else
            {
                startVideoCapture();
            }
        }
    }

    ////////////////////////////////////////
    // Button handlers
    ////////////////////////////////////////
    protected void addPhotoButton()
    {
        cameraPickerFragment_ cameraFragment = new cameraPickerFragment_();
        // Setting this fragment as the target sends the dialog's result to onActivityResult with
        // REQUEST_IMAGE_PICKER, which leads to onImagePickerResult.
        cameraFragment.setTargetFragment(this, REQUEST_IMAGE_PICKER);
        cameraFragment.setRequestType(REQUEST_IMAGE_PICKER);
        cameraFragment.show(getFragmentManager().beginTransaction(), "Camera Picker");
    }

    protected void addVideoButton()
    {
        cameraPickerFragment_ cameraFragment = new cameraPickerFragment_();
        cameraFragment.setTargetFragment(this, REQUEST_VIDEO_PICKER);
        cameraFragment.setRequestType(REQUEST_VIDEO_PICKER);
        cameraFragment.show(getFragmentManager().beginTransaction(), "Camera Picker");
    }

    protected void addAudioButton()
    {
        // The recording screen is started only from the callback given to the permission service.
        // The lambda returns Unit.INSTANCE because the callback is a Kotlin function type that
        // returns Unit.
        permissionsService.handleAudioPermission(getActivity(), () -> {
            startActivityForResult(RecordAudioActivity_.intent(getActivity().getBaseContext()).get(), REQUEST_AUDIO_CAPTURE);
            return Unit.INSTANCE;
        });
    }

    private void startImageGallery()
    {
        // ACTION_PICK with no data URI and only a MIME type lets any app that can pick images
        // answer; the result comes back as a content URI.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");

        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    private void startVideoGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO_GALLERY);
    }

    private void startImageCapture()
    {
        // Creates an empty target file first and records its path, then hands the camera a
        // FileProvider content URI for that file so another app can write to it. If no file can be
        // made, nothing is launched and the user sees no change.
        try
        {
            File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            imagePath = (imageFile != null) ? imageFile.getAbsolutePath() : null;

            if (imagePath != null)
            {
                // getUriForFile throws IllegalArgumentException if this authority or the file's
                // location does not match the app's declared provider.
                final Uri fileUri = FileProvider.getUriForFile(getActivity(),
                        "com.jallatro.trafficcarma.kdfw_prod.provider", imageFile);

                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        catch (IOException e)
        {
            // A failure to create the file is only logged at debug level, so the tap appears to do
            // nothing.
            log.debug(e.getMessage(), e);
        }
    }

    private void startVideoCapture()
    {
        try
        {
            // Mirrors startImageCapture, with an .mp4 file in the movies directory.
            File videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            videoPath = (videoFile != null) ? videoFile.getAbsolutePath() : null;

            if (videoPath != null)
            {

                final Uri fileUri = FileProvider.getUriForFile(getActivity(),
                        "com.jallatro.trafficcarma.kdfw_prod.provider", videoFile);
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(videoCaptureIntent, REQUEST_VIDEO_CAPTURE);
            }
        }
        catch (IOException e)
        {
            log.debug(e.getMessage(), e);
        }
    }

    ////////////////////////////////////////////
    // Media paths
    ////////////////////////////////////////////

    public String getImagePath()
    {
        // Returns the path stored by a result handler, or null while nothing has been attached.
        String imagePath = addPhotoButton.getData();
        if (imagePath == null)
            return null;
        return imagePath;
    }

    public String getVideoPath()
    {
        String videoPath = addVideoButton.getData();
        if (videoPath == null)
            return null;
        return videoPath;
    }

    public String getAudioPath()
    {
        // Only whether the button holds data matters here. The path returned is always built from
        // the files directory and tempAudioFile, not from the button's data.
        if (addAudioButton.getData() == null)
            return null;
        return getActivity().getFilesDir().getPath() + File.pathSeparator + tempAudioFile;
    }


    ////////////////////////////////////////////
    // Helper Methods
    ////////////////////////////////////////////

    private String getRealPathFromURI(Context context, Uri contentUri)
    {
        // Reads the DATA column from the first row of a MediaStore query on the URI.
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such
        // column. The finally block closes the cursor whether the read succeeds or throws.
        Cursor cursor = null;
        try
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();

            }
        }
    }

    private File getOutputMediaFile(int type) throws IOException
    {
        File mediaFile = null;
        // The timestamp has one-second resolution in yyyyMMdd_HHmmss form, and the US locale keeps
        // its digits ASCII. createTempFile adds its own unique digits, so two files made in the
        // same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        // create a temp file in the app's external media directory
        switch (type)
        {
            case MEDIA_TYPE_IMAGE:

                // getExternalFilesDir returns a directory private to this app under external
                // storage. The file is created only when that directory exists and can be written
                // to; otherwise mediaFile stays null.
                File imageDirectory = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (imageDirectory.exists() && imageDirectory.canWrite())
                {
                    mediaFile = File.createTempFile(
                            "IMG_" + timeStamp,
                            ".jpg",
                            imageDirectory
                    );
                }
                break;

            case MEDIA_TYPE_VIDEO:

                File videoDirectory = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                if (videoDirectory.exists() && videoDirectory.canWrite())
                {
                    mediaFile = File.createTempFile(
                            "VID_" + timeStamp,
                            ".mp4",
                            videoDirectory
                    );
                }
                break;
        }

        // A null result, from an unusable directory or an unknown type, returns without a toast.
        // The toast is shown only when a file object exists but is not on disk.
        if (mediaFile != null && !mediaFile.exists())
        {
            toast.error(storageError);
        }

        return mediaFile;
    }
}
