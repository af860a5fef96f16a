package host;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import com.journeyapps.barcodescanner.CameraPreview;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Stand-in for the phone's camera (a device), on Robolectric's camera shadow: one back camera whose preview frames
 * show the picture named by -Dcamera.picture=FILE (PNG/JPEG, fitted into the preview size on white, read again when
 * the property changes; plain grey without it), one frame 200 ms after each preview request, as a camera delivers
 * them. The barcode scanner's preview (a TextureView in a CameraPreview) gets its surface once it is laid out, as
 * on a device with hardware drawing (Robolectric draws in software, where a TextureView never gets one).
 * Registered with @Config(shadows = {CameraStandIn.class, CameraStandIn.Texture.class}).
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject private Camera camera;
    private Handler frames;
    private byte[] frame;
    private String framePath;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
    }

    @Override
    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        if (callback == null) return;
        if (frames == null) frames = new Handler(Looper.myLooper());
        frames.postDelayed(() -> {
            if (isPreviewing() && !isReleased()) callback.onPreviewFrame(frame(), camera);
        }, 200);
    }

    /** The picture as an NV21 frame of the preview size: luminance of each pixel, no colour. */
    private byte[] frame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        String path = System.getProperty("camera.picture");
        if (frame != null && frame.length == w * h * 3 / 2 && java.util.Objects.equals(path, framePath)) return frame;
        frame = new byte[w * h * 3 / 2];
        framePath = path;
        java.util.Arrays.fill(frame, (byte) 128);
        if (path == null) return frame;
        try {
            BufferedImage picture = ImageIO.read(new File(path));
            double scale = Math.min((double) w / picture.getWidth(), (double) h / picture.getHeight());
            int left = (int) (w - picture.getWidth() * scale) / 2, top = (int) (h - picture.getHeight() * scale) / 2;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int px = (int) ((x - left) / scale), py = (int) ((y - top) / scale);
                    int rgb = px < 0 || py < 0 || px >= picture.getWidth() || py >= picture.getHeight()
                            ? 0xffffff : picture.getRGB(px, py);
                    frame[y * w + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("camera.picture " + path, e);
        }
        return frame;
    }

    /** A camera preview's TextureView: its surface is there (and its listener told) once it is laid out. */
    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        private TextureView.SurfaceTextureListener listener;
        private SurfaceTexture surface;

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener l) {
            if (listener == null) {
                realView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (!(v.getParent() instanceof CameraPreview) || right <= left || bottom <= top) return;
                    new Handler(Looper.getMainLooper()).post(() -> show(right - left, bottom - top));
                });
            }
            listener = l;
        }

        @Implementation
        protected TextureView.SurfaceTextureListener getSurfaceTextureListener() {
            return listener;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            return surface;
        }

        @Implementation
        protected boolean isAvailable() {
            return surface != null;
        }

        private void show(int w, int h) {
            if (listener == null) return;
            if (surface == null) {
                surface = new SurfaceTexture(0);
                listener.onSurfaceTextureAvailable(surface, w, h);
            } else {
                listener.onSurfaceTextureSizeChanged(surface, w, h);
            }
        }
    }
}
