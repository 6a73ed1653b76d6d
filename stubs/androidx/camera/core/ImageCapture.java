/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** The still-capture use case, as configured; this app binds it and takes no picture with it. */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    public final int targetAspectRatio;
    public final int captureMode;
    public final int targetRotation;

    /**
     * The settings are only stored and nothing applies them to the camera, unlike CameraX, which
     * picks capture size and rotation from them.
     */
    ImageCapture(Builder builder) {
        this.targetAspectRatio = builder.targetAspectRatio;
        this.captureMode = builder.captureMode;
        this.targetRotation = builder.targetRotation;
    }

    public static final class Builder {
        private int targetAspectRatio;
        private int captureMode;
        private int targetRotation;

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
