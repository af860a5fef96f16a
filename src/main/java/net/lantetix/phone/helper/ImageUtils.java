/*
 * Launches the system image picker and the UCrop crop screen, writes resized JPEG copies into a
 * cache subfolder, and offers bitmap scaling, cropping and decoding helpers. Picking and cropping
 * only start another activity; the chosen or cropped image reaches the caller through its own
 * result callback, with request code 4099 for the picker. cropImage, createCacheUri and
 * getResizedImageFile all write into the same subfolder that clearCacheImages empties, so paths
 * returned earlier stop existing once it runs. centerCrop relies on scaleBitmap, and
 * drawableToBitmap and createColorDrawable get their pixel format from getBitmapConfig.
 */
package net.lantetix.phone.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.util.Logger;

/**
 * Bitmap helpers for picking, cropping, resizing and decoding images. Temporary files go under
 * cacheDir/LanteTix/image.
 */
public class ImageUtils {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = ImageUtils.class.getSimpleName();

    /**
     * Returns true once the chooser has been started and false only when starting it throws
     * ActivityNotFoundException; the picked image is not returned here but delivered to the
     * activity's onActivityResult under request code 4099, which the caller must match.
     */
    public static boolean pickImage(Activity activity) {
        boolean success = false;
        Intent intent = new Intent();
        // Any image MIME type is accepted, and GET_CONTENT lets the user pick from any content
        // provider.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getString(R.string.file_chooser_image_title)),
                    4099);
            success = true;
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Checks that the source resolves to an existing local file, creates an empty JPEG target in
     * the cache folder and opens UCrop on it. True means only that the crop screen was started;
     * the cropped image is written to that target and reported through the activity's result
     * callback. aspectX and aspectY also serve as the maximum output size in pixels.
     */
    public static boolean cropImage(Activity activity, Uri sourceUri, int aspectX, int aspectY) {
        // Zero in either dimension is rejected before the float division below, which would
        // otherwise give an infinite or zero ratio.
        if(aspectX == 0 || aspectY == 0) {
            Logger.logWarn(LOG_TAG, "cropImage, invalid size!");
            return false;
        }

        // Only sources that resolve to a real file path are cropped; a Uri that cannot be resolved
        // yields null and the call fails.
        String filePath = FileHelper.getRealPathFromUri(activity, sourceUri);
        if(filePath == null) {
            Logger.logWarn(LOG_TAG, "cropImage, filePath is null!");
            return false;
        }

        File file = new File(filePath);
        if(!file.exists()) {
            Logger.logWarn(LOG_TAG, "cropImage, no such file!");
            return false;
        }

        // The name joins the source file's hash and the current time in milliseconds, so crops of
        // different files or taken at different moments get distinct targets.
        Uri destinationUri = createCacheUri(activity, String.format("cropped_%s_%s.%s", file.hashCode(), DateTimeHelper.nowMillis(), "jpg"));
        if(destinationUri == null) {
            Logger.logWarn(LOG_TAG, "cropImage, create file fail!");
            return false;
        }

        // Ratio is height over width with the width fixed at 1; for example aspectX 400 and
        // aspectY 300 give 0.75, a 1:0.75 frame capped at 400x300 pixels.
        float aspectRatio = (float)aspectY / (float)aspectX;
        UCrop uCrop = UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, aspectRatio)
                .withMaxResultSize(aspectX, aspectY);

        UCrop.Options options = new UCrop.Options();
        // Output is JPEG at quality 100 with the bottom control bar hidden; toolbar and status bar
        // colours come from the app's colour resources.
        options.setCompressionQuality(100);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.toolbar_background));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar_background));

        uCrop = uCrop.withOptions(options);
        uCrop.start(activity);

        return true;
    }

    /**
     * Returns a file Uri for fileName inside the image cache folder, creating the folder and an
     * empty file as needed; null only when the cache dir is missing or the folder cannot be made.
     * An IOException from createNewFile is printed and the Uri is still returned.
     */
    private static Uri createCacheUri(Activity activity, String fileName) {
        File cacheDir = activity.getCacheDir();
        if(cacheDir == null) {
            return null;
        }

        String path = cacheDir.getAbsolutePath() + "/LanteTix/image";
        File dir = new File(path);
        if(!dir.exists()) {
            if(!dir.mkdirs()) {
                return null;
            }
        }

        File file = new File(path, fileName);
        try {
            // An existing file with the same name is reused rather than replaced.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(file);
    }

    /**
     * Decodes the source with a subsample chosen from the requested size, then either square-crops
     * it to min(width, height) or scales it to exactly width x height, writes a quality-100 JPEG
     * into the cache folder and returns that file's absolute path. Without crop the aspect ratio
     * is not kept. Null comes back when the path cannot be resolved, the source or cache dir is
     * missing, the folder cannot be made, decoding fails or an IOException occurs.
     */
    public static String getResizedImageFile(Context context, Uri sourceUri, int width, int height, boolean crop) {
        String filePath = FileHelper.getRealPathFromUri(context, sourceUri);
        if(filePath == null) {
            Logger.logWarn(LOG_TAG, "getResizedImageFile, filePath is null!");
            return null;
        }

        File file = new File(filePath);
        if(!file.exists()) {
            Logger.logWarn(LOG_TAG, "getResizedImageFile, no such file!");
            return null;
        }

        File cacheDir = context.getCacheDir();
        if(cacheDir == null) {
            Logger.logError(LOG_TAG, "Get cache dir fail!");
            return null;
        }

        FileOutputStream fos = null;
        Bitmap decodedBitmap = null;
        Bitmap resizedBitmap = null;
        try {
            // Same naming scheme as cropImage with a resized_ prefix; file is reassigned to this
            // output below, which is why filePath is used for both decodes.
            String resizedName = String.format("resized_%s_%s.%s", file.hashCode(), DateTimeHelper.nowMillis(), "jpg");
            String resizedPath = cacheDir.getAbsolutePath() + "/LanteTix/image";
            File dir = new File(resizedPath);
            if(!dir.exists()) {
                if(!dir.mkdirs()) {
                    Logger.logWarn(LOG_TAG, "getResizedImageFile, make cache dir fail!");
                    return null;
                }
            }

            file = new File(resizedPath, resizedName);
            if(!file.exists()) {
                file.createNewFile();
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the full decode.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            // The shorter side is compared with its matching target: a landscape 4000x3000 image
            // with height 300 halves 3000 to 1500, 750 and 375, all above 300, then 187, giving
            // inSampleSize 4. Square and portrait images use the width.
            int inSampleSize = (bounds.outWidth > bounds.outHeight) ?
                    calcSampleSize(bounds.outHeight, height) : calcSampleSize(bounds.outWidth, width);

            BitmapFactory.Options sample = new BitmapFactory.Options();
            sample.inSampleSize = inSampleSize;
            // RGB_565 stores two bytes per pixel instead of four and has no alpha, which the JPEG
            // output does not keep anyway.
            sample.inPreferredConfig = Bitmap.Config.RGB_565;

            decodedBitmap = BitmapFactory.decodeFile(filePath, sample);
            if(decodedBitmap == null) {
                Logger.logWarn(LOG_TAG, "getResizedImageFile, decode file fail!");
                return null;
            }
            // When crop is off and the decoded size already matches, the decoded bitmap is written
            // as is, so resizedBitmap and decodedBitmap can be the same object.
            resizedBitmap = crop ? cropToSquare(decodedBitmap, Math.min(width, height)) :
                    (decodedBitmap.getWidth() != width || decodedBitmap.getHeight() != height) ?
                            Bitmap.createScaledBitmap(decodedBitmap, width, height, false) : decodedBitmap;

            fos = new FileOutputStream(file);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
        finally {
            // Both bitmaps are recycled after writing; the isRecycled checks cover the case where
            // they are one object, including when cropToSquare returned its input.
            if(decodedBitmap != null && !decodedBitmap.isRecycled()) {
                decodedBitmap.recycle();
            }

            if(resizedBitmap != null && !resizedBitmap.isRecycled()) {
                resizedBitmap.recycle();
            }

            if(fos != null) {
                try { fos.close(); }
                catch (IOException ie) { ie.printStackTrace(); }
            }
        }

        return null;
    }

    /**
     * Adds one for each halving of size that stays above targetSize: size 2000 with target 300
     * passes through 1000 and 500, returning 3. A size whose half is not above the target, such as
     * 600 for 300, returns 1.
     */
    private static int calcSampleSize(int size, int targetSize) {
        int inSampleSize = 1;
        while((size /= 2) > targetSize) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Scales the shorter side to squareSize keeping the aspect ratio, then cuts the centred
     * square; the intermediate scaled bitmap is recycled in finally after the crop has been taken
     * from it. A square input already at squareSize is returned unchanged, and other square inputs
     * are simply scaled. Example: 800x600 with squareSize 300 scales to 400x300 and crops 300x300
     * from x 50.
     */
    private static Bitmap cropToSquare(Bitmap bitmap, int squareSize) {
        Bitmap scaledBitmap = null;
        Bitmap croppedBitmap = null;
        try {
            if(bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(width > height) {
                // Multiplying before dividing keeps integer precision until the single truncation.
                width = width * squareSize / height;
                height = squareSize;
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                int x = (width - height) / 2;
                croppedBitmap = Bitmap.createBitmap(scaledBitmap, x, 0, height, height);
            }
            else if(width < height) {
                height = height * squareSize / width;
                width = squareSize;
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                int y = (height - width) / 2;
                croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, y, width, width);
            }
            else if(width != squareSize) {
                croppedBitmap = Bitmap.createScaledBitmap(bitmap, squareSize, squareSize, false);
            }
            else {
                croppedBitmap = bitmap;
            }
            return croppedBitmap;
        }
        finally {
            if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * Deletes each entry listed in the image cache folder, including earlier crop targets and
     * resized files, while the folder itself stays; returns quietly when the cache dir or folder
     * does not exist.
     */
    public static void clearCacheImages(Context context) {
        File cacheDir = context.getCacheDir();
        if(cacheDir == null) {
            return;
        }

        String path = cacheDir.getAbsolutePath() + "/LanteTix/image";
        File cacheFile = new File(path);
        if(!cacheFile.exists()) {
            return;
        }

        String[] files = cacheFile.list();
        Logger.logDebug(LOG_TAG, "Delete temp files start.....");
        for(int i = 0; i < files.length; i++) {
            cacheFile = new File(path, files[i]);
            if(cacheFile.exists()) {
                cacheFile.delete();
            }
        }
        Logger.logDebug(LOG_TAG, "Delete temp files finish.....");
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; drawables without a
     * positive intrinsic width and height, such as ones reporting -1, give null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), getBitmapConfig(null));
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap so it covers thumbWidth x thumbHeight, then cuts the centred window of
     * exactly that size. Example: 400x200 into 100x100 scales to 200x100 and crops from x 50, y 0.
     * Only one axis gets an offset, since the covering scale brings the other side to its target.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int thumbWidth, int thumbHeight) {
        if (thumbWidth == 0 || thumbHeight == 0) {
            return null;
        }

        bitmap = scaleBitmap(bitmap, thumbWidth, thumbHeight);
        if (bitmap == null) {
            return null;
        }

        // original width & height
        float oWidth = (float) bitmap.getWidth();
        float oHeight = (float) bitmap.getHeight();

        int x = 0;
        int y = 0;
        if (oWidth > thumbWidth) {
            x = (int) ((oWidth - thumbWidth) / 2);
        }
        else if (oHeight > thumbHeight ) {
            y = (int) ((oHeight - thumbHeight) / 2);
        }

        return Bitmap.createBitmap(bitmap, x, y, thumbWidth, thumbHeight);
    }

    /**
     * Uses the larger of the two ratios so both sides reach at least the target while keeping the
     * aspect ratio; an input already at the exact size is returned as the same object. Sizes are
     * truncated to int and filtering is on.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        if (bitmap == null || scaleWidth == 0.0f || scaleHeight == 0.0f) {
            Logger.logWarn(LOG_TAG, "[scaleBitmap] invalid parameters...");
            return null;
        }

        float oWidth = (float)bitmap.getWidth();
        float oHeight = (float)bitmap.getHeight();
        if (oWidth == 0.0f || oHeight == 0.0f) {
            Logger.logWarn(LOG_TAG, "[scaleBitmap] bitmap width or height is zero...");
            return null;
        }

        if (oWidth == scaleWidth && oHeight == scaleHeight) {
            return bitmap;
        }

        float widthRatio = scaleWidth / oWidth;
        float heightRatio = scaleHeight / oHeight;
        int newWidth, newHeight;
        if (widthRatio > heightRatio) {
            newWidth = (int)scaleWidth;
            newHeight = (int)(oHeight * widthRatio);
        }
        else if (widthRatio < heightRatio) {
            newWidth = (int)(oWidth * heightRatio);
            newHeight = (int)scaleHeight;
        }
        else {
            newWidth = (int)scaleWidth;
            newHeight = (int)scaleHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Falls back to ARGB_8888 for a null bitmap or one whose config is null; callers pass null to
     * get the default.
     */
    public static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        Bitmap.Config config = (bitmap != null) ? bitmap.getConfig() : null;
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        return config;
    }

    /**
     * Setting inDensity and inTargetDensity to the same value makes the scale 1, so the resource
     * decodes at its stored pixel size on any screen.
     */
    public static Bitmap decodeArgbResource(Context context, int resId) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;

        return BitmapFactory.decodeResource(context.getResources(), resId, bitmapOptions);
    }

    /**
     * Only MIME types containing jpeg or png count, so other image types such as gif give false; a
     * Uri whose type the resolver cannot report also gives false.
     */
    public static boolean isImageUri(Context context, Uri uri) {
        boolean bool = false;
        String type = context.getContentResolver().getType(uri);

        if(type != null) {
            if (type.contains("jpeg") || type.contains("png")) {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * color is a colour resource id resolved through ContextCompat; it fills a new width x height
     * ARGB_8888 bitmap wrapped with the context's resources.
     */
    public static Drawable createColorDrawable(Context context, int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, getBitmapConfig(null));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(context, color));

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 根據 ViewBounds 計算 inTargetDensity
     */
    public static int calcTargetDensity(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // check params
        if (opts == null) {
            // A null opts gives 0; a zero required dimension below leaves the target density
            // unchanged.
            return 0;
        }

        if (reqWidth == 0 || reqHeight == 0) {
            return opts.inTargetDensity;
        }

        // default target density
        int targetDensity = opts.inTargetDensity;
        // calculate scale between target density & raw density
        float densityScale = (float)opts.inTargetDensity / (float)opts.inDensity;
        // calculate the image dimension which be shown after inflated
        float inflatingWidth = opts.outWidth * densityScale;
        float inflatingHeight = opts.outHeight * densityScale;

        // The density is lowered only when both inflated sides exceed the request, dividing by the
        // smaller shrink ratio so the image still covers the bounds. Example: inDensity 160,
        // inTargetDensity 320 and a 100x200 image inflate to 200x400; for 100x100 the ratios are 2
        // and 4, so the target becomes 160 and the image decodes at 100x200.
        if (inflatingWidth > reqWidth && inflatingHeight > reqHeight) {
            // calculate the ratio which image must shrunk
            float shrinkRatioX = inflatingWidth / (float)reqWidth;
            float shrinkRatioY = inflatingHeight / (float)reqHeight;

            // get the smaller one
            float ratio = (shrinkRatioX < shrinkRatioY) ? shrinkRatioX : shrinkRatioY;
            // change the target density
            targetDensity = (int)((float)targetDensity / ratio);
        }

        return targetDensity;
    }

    /**
     * Reads the two dimension resources as required bounds, decodes once for bounds, lets
     * calcTargetDensity lower the target density so the image still covers them, then decodes
     * pixels; a null Resources returns null.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int minWidthId, int maxHeightId) {
        BitmapFactory.Options bitmapOps = new BitmapFactory.Options();
        if (res == null) {
            return null;
        }

        int minimumWidth = res.getDimensionPixelSize(minWidthId);
        int maximumHeight = res.getDimensionPixelSize(maxHeightId);

        // First decode with inJustDecodeBounds=true to check bounds
        bitmapOps.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, bitmapOps);

        // Density is adjusted only when scaling is on and both densities are known, since a zero
        // inDensity would make the scale in calcTargetDensity undefined; inSampleSize stays 1 so
        // all shrinking comes from the density ratio.
        if (bitmapOps.inScaled && bitmapOps.inTargetDensity != 0 && bitmapOps.inDensity != 0) {
            bitmapOps.inSampleSize = 1;
            bitmapOps.inTargetDensity = ImageUtils.calcTargetDensity(bitmapOps, minimumWidth, maximumHeight);
        }

        // Clearing the bounds-only flag makes the second decode return pixels at the adjusted
        // density.
        bitmapOps.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, bitmapOps);
    }
}
