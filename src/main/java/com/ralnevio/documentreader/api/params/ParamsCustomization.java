package com.ralnevio.documentreader.api.params;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Holds camera-screen appearance settings. Setters are package-private, so outside the package
 * values change only through edit() and CustomizationEditor.apply(). Boxed Integer and Float
 * fields start as null unless they have an initializer, and getters return that null unchanged, so
 * readers must handle null as "not set".
 */
public class ParamsCustomization {
    private String mStatus;
    private String mResultStatus;

    private Typeface mStatusTextFont;
    private String mStatusTextColor;
    private String mStatusBackgroundColor;
    private Integer mStatusTextSize;
    private Typeface mResultStatusTextFont;
    private String mResultStatusTextColor;
    private String mResultStatusBackgroundColor;
    private Integer mResultStatusTextSize;
    private Integer mCameraFrameBorderWidth;
    private String mCameraFrameDefaultColor;
    private String mCameraFrameActiveColor;
    /**
     * Shape type 0 is the starting value; its meaning is not defined in this class.
     */
    private Integer mCameraFrameShapeType = 0;
    private Integer mCameraFrameLineLength = 25; //max allowed is 100

    private String mMultipageButtonBackgroundColor;
    private String mTintColor;
    private String mActivityIndicatorColor;

    /**
     * Status and result status messages, next-page animation and background mask are on by
     * default. mShowHelpAnimation has no initializer, so help animation starts off.
     */
    private boolean mShowStatusMessages = true;
    private boolean mShowResultStatusMessages = true;
    private boolean mShowHelpAnimation;
    private boolean mShowNextPageAnimation = true;
    private boolean mShowBackgroundMask = true;

    private Drawable mMultipageAnimationFrontImage;
    private ImageView.ScaleType mMultipageAnimationFrontImageScaleType;
    private Matrix mMultipageAnimationFrontImageMatrix;
    private Drawable mMultipageAnimationBackImage;
    private ImageView.ScaleType mMultipageAnimationBackImageScaleType;
    private Matrix mMultipageAnimationBackImageMatrix;
    private Drawable mHelpAnimationImage;
    private ImageView.ScaleType mHelpAnimationImageScaleType;
    private Matrix mHelpAnimationImageMatrix;
    
    private Float mStatusPositionMultiplier;
    private Float mResultStatusPositionMultiplier;

    private Drawable mBorderBackgroundImage;
    /**
     * The default 0.3 lies inside the 0 to 1 range declared on setBackgroundMaskAlpha.
     */
    private Float mBackgroundMaskAlpha = 0.3f;
    private Integer mCameraFrameWidthOffset;
    private Float mCameraFramePositionMultiplier;

    private SpannableString mCustomLabelValue;
    /**
     * The default 1.0 satisfies the "float >= 0" rule on setCustomStatusPositionMultiplier.
     */
    private Float mCustomStatusPositionMultiplier = 1.f;

    private Float mCameraFrameLandscapeAspectRatio;
    private Float mCameraFramePortraitAspectRatio;
    /**
     * The default 10.0 satisfies the from = 0 bound on setCameraFrameCornerRadius.
     */
    private Float mCameraFrameCornerRadius = 10.f;
    /**
     * ROUND is the default cap. copy() carries whatever the source holds, including null if an
     * editor set null.
     */
    private Paint.Cap cameraFrameLineCap = Paint.Cap.ROUND;
    
    private Drawable torchButtonOnImageDrawable;
    private Drawable torchButtonOffImageDrawable;
    private Drawable closeButtonDrawable;
    private Drawable captureButtonImageDrawable;

    private Drawable changeFrameButtonCollapseImageDrawable;
    private Drawable changeFrameButtonExpandImageDrawable;
    private Drawable cameraSwitchButtonImage;

    private Float toolbarSize;

    public String getStatus() {
        return mStatus;
    }

    void setStatus(String status) {
        mStatus = status;
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    void setResultStatus(String resultStatus) {
        this.mResultStatus = resultStatus;
    }

    public boolean isShowStatusMessages() {
        return mShowStatusMessages;
    }

    void setShowStatusMessages(boolean showStatusMessages) {
        mShowStatusMessages = showStatusMessages;
    }

    public boolean isShowResultStatusMessages() {
        return mShowResultStatusMessages;
    }

    void setShowResultStatusMessages(boolean showResultStatusMessages) {
        mShowResultStatusMessages = showResultStatusMessages;
    }

    public boolean isShowHelpAnimation() {
        return mShowHelpAnimation;
    }

    void setShowHelpAnimation(boolean showHelpAnimation) {
        this.mShowHelpAnimation = showHelpAnimation;
    }

    public Integer getCameraFrameBorderWidth() {
        return mCameraFrameBorderWidth;
    }

    /**
     * Sets the border width of camera preview frame.
     * @param cameraFrameBorderWidth border width of camera preview frame
     */
    void setCameraFrameBorderWidth(@IntRange(from = 0, to = 25) Integer cameraFrameBorderWidth) {
        this.mCameraFrameBorderWidth = cameraFrameBorderWidth;
    }

    public String getCameraFrameDefaultColor() {
        return mCameraFrameDefaultColor;
    }

    void setCameraFrameDefaultColor(String cameraFrameDefaultColor) {
        this.mCameraFrameDefaultColor = cameraFrameDefaultColor;
    }

    public String getCameraFrameActiveColor() {
        return mCameraFrameActiveColor;
    }

    void setCameraFrameActiveColor(String cameraFrameActiveColor) {
        this.mCameraFrameActiveColor = cameraFrameActiveColor;
    }

    public Typeface getStatusTextFont() {
        return mStatusTextFont;
    }

    void setStatusTextFont(Typeface statusTextFont) {
        this.mStatusTextFont = statusTextFont;
    }

    public Integer getStatusTextSize() {
        return mStatusTextSize;
    }

    /**
     * Sets the size of camera preview text.
     * @param statusTextSize the size of camera preview text(with min value 8, max value 24)
     */
    void setStatusTextSize(@IntRange(from = 8, to = 24) Integer statusTextSize) {
        this.mStatusTextSize = statusTextSize;
    }

    public String getStatusTextColor() {
        return mStatusTextColor;
    }

    void setStatusTextColor(String statusTextColor) {
        this.mStatusTextColor = statusTextColor;
    }

    public String getStatusBackgroundColor() {
        return mStatusBackgroundColor;
    }

    void setStatusBackgroundColor(String statusBackgroundColor) {
        this.mStatusBackgroundColor = statusBackgroundColor;
    }

    public Integer getCameraFrameShapeType() {
        return mCameraFrameShapeType;
    }

    void setCameraFrameShapeType(Integer cameraFrameShapeType) {
        this.mCameraFrameShapeType = cameraFrameShapeType;
    }

    public Integer getCameraFrameLineLength() {
        return mCameraFrameLineLength;
    }

    /**
     * Sets camera preview frame line length.
     *
     * @param cameraFrameLineLength length of camera preview frame line(with min value 5, max value 100)
     */
    void setCameraFrameLineLength(@IntRange(from = 5, to = 100) Integer cameraFrameLineLength) {
        this.mCameraFrameLineLength = cameraFrameLineLength;
    }

    public Typeface getResultStatusTextFont() {
        return mResultStatusTextFont;
    }

    void setResultStatusTextFont(Typeface resultStatusTextFont) {
        this.mResultStatusTextFont = resultStatusTextFont;
    }

    public Integer getResultStatusTextSize() {
        return mResultStatusTextSize;
    }

    /**
     * Sets the size of result camera preview text.
     * @param resultStatusTextSize the size of result camera preview text(with min value 8, max value 24)
     */
    void setResultStatusTextSize(@IntRange(from = 8, to = 24) Integer resultStatusTextSize) {
        this.mResultStatusTextSize = resultStatusTextSize;
    }

    public String getResultStatusTextColor() {
        return mResultStatusTextColor;
    }

    void setResultStatusTextColor(String resultStatusTextColor) {
        this.mResultStatusTextColor = resultStatusTextColor;
    }

    public String getResultStatusBackgroundColor() {
        return mResultStatusBackgroundColor;
    }

    void setResultStatusBackgroundColor(String resultStatusBackgroundColor) {
        this.mResultStatusBackgroundColor = resultStatusBackgroundColor;
    }

    public String getMultipageButtonBackgroundColor() {
        return mMultipageButtonBackgroundColor;
    }

    void setMultipageButtonBackgroundColor(String multipageButtonBackgroundColor) {
        this.mMultipageButtonBackgroundColor = multipageButtonBackgroundColor;
    }

    public String getTintColor() {
        return mTintColor;
    }

    void setTintColor(String tintColor) {
        this.mTintColor = tintColor;
    }

    public String getActivityIndicatorColor() {
        return mActivityIndicatorColor;
    }

    void setActivityIndicatorColor(String activityIndicatorColor) {
        this.mActivityIndicatorColor = activityIndicatorColor;
    }

    public boolean isShowNextPageAnimation() {
        return mShowNextPageAnimation;
    }

    void setShowNextPageAnimation(boolean showNextPageAnimation) {
        this.mShowNextPageAnimation = showNextPageAnimation;
    }

    public boolean isShowBackgroundMask() {
        return mShowBackgroundMask;
    }

    void setShowBackgroundMask(boolean showBackgroundMask) {
        this.mShowBackgroundMask = showBackgroundMask;
    }

    /**
     * Resource of the camera preview screen help animation.
     */
    public Drawable getHelpAnimationImageDrawable() {
        return mHelpAnimationImage;
    }

    void setHelpAnimationImageDrawable(Drawable helpAnimationImage) {
        this.mHelpAnimationImage = helpAnimationImage;
    }

    public ImageView.ScaleType getHelpAnimationImageScaleType() {
        return mHelpAnimationImageScaleType;
    }

    void setHelpAnimationImageScaleType(ImageView.ScaleType helpAnimationImageScaleType) {
        mHelpAnimationImageScaleType = helpAnimationImageScaleType;
    }

    public Matrix getHelpAnimationImageMatrix() {
        return mHelpAnimationImageMatrix;
    }

    void setHelpAnimationImageMatrix(Matrix helpAnimationImageMatrix) {
        mHelpAnimationImageMatrix = helpAnimationImageMatrix;
    }

    /**
     * Resource of front image of multi-page document animation
     */
    public Drawable getMultipageAnimationFrontImage() {
        return mMultipageAnimationFrontImage;
    }

    void setMultipageAnimationFrontImage(Drawable multipageAnimationFrontImage) {
        this.mMultipageAnimationFrontImage = multipageAnimationFrontImage;
    }

    public ImageView.ScaleType getMultipageAnimationFrontImageScaleType() {
        return mMultipageAnimationFrontImageScaleType;
    }

    void setMultipageAnimationFrontImageScaleType(ImageView.ScaleType multipageAnimationFrontImageScaleType) {
        mMultipageAnimationFrontImageScaleType = multipageAnimationFrontImageScaleType;
    }

    public Matrix getMultipageAnimationFrontImageMatrix() {
        return mMultipageAnimationFrontImageMatrix;
    }

    void setMultipageAnimationFrontImageMatrix(Matrix multipageAnimationFrontImageMatrix) {
        mMultipageAnimationFrontImageMatrix = multipageAnimationFrontImageMatrix;
    }

    /**
     * Resource of background image of multi-page document animation
     */
    public Drawable getMultipageAnimationBackImage() {
        return mMultipageAnimationBackImage;
    }

    void setMultipageAnimationBackImage(Drawable multipageAnimationBackImage) {
        this.mMultipageAnimationBackImage = multipageAnimationBackImage;
    }

    public ImageView.ScaleType getMultipageAnimationBackImageScaleType() {
        return mMultipageAnimationBackImageScaleType;
    }

    void setMultipageAnimationBackImageScaleType(ImageView.ScaleType multipageAnimationBackImageScaleType) {
        mMultipageAnimationBackImageScaleType = multipageAnimationBackImageScaleType;
    }

    public Matrix getMultipageAnimationBackImageMatrix() {
        return mMultipageAnimationBackImageMatrix;
    }

    void setMultipageAnimationBackImageMatrix(Matrix multipageAnimationBackImageMatrix) {
        mMultipageAnimationBackImageMatrix = multipageAnimationBackImageMatrix;
    }

    public Float getStatusPositionMultiplier() {
        return mStatusPositionMultiplier;
    }

    /**
     * Sets how many screen heights the camera preview text position should be offset from the top.
     * @param statusPositionMultiplier position multiplier
     */
    void setStatusPositionMultiplier(Float statusPositionMultiplier) {
        this.mStatusPositionMultiplier = statusPositionMultiplier;
    }

    public Float getResultStatusPositionMultiplier() {
        return mResultStatusPositionMultiplier;
    }

    /**
     * Sets how many screen heights the 'result' camera preview text position should be offset from the top.
     * @param resultStatusPositionMultiplier position multiplier
     */
    void setResultStatusPositionMultiplier(Float resultStatusPositionMultiplier) {
        this.mResultStatusPositionMultiplier = resultStatusPositionMultiplier;
    }

    /**
     * Sets the background {@link Drawable} for camera frame border
     * @param BorderBackgroundImage {@link Drawable}
     */
    void setBorderBackgroundImage(Drawable BorderBackgroundImage) {
        this.mBorderBackgroundImage = BorderBackgroundImage;
    }

    /**
     * Returns the background {@link Drawable} for camera frame border
     * @return background {@link Drawable} of camera frame border
     */
    public Drawable getBorderBackgroundImage() {
        return mBorderBackgroundImage;
    }

    /**
     * Sets the value of the background mask alpha
     * @param backgroundMaskAlpha Valid value is a Float in range 0 to 1
     */
    void setBackgroundMaskAlpha(@FloatRange(from = 0, to = 1) Float backgroundMaskAlpha) {
        this.mBackgroundMaskAlpha = backgroundMaskAlpha;
    }

    /**
     * Returns the value of background mask alpha
     * @return value of background mask alpha
     */
    public Float getBackgroundMaskAlpha() {
        return mBackgroundMaskAlpha;
    }

    /**
     * Sets the width offset of the camera preview frame
     * @param cameraFrameWidthOffset offset to the camera frame width
     */
    void setCameraFrameOffsetWidth(@IntRange(from = 0) Integer cameraFrameWidthOffset) {
        this.mCameraFrameWidthOffset = cameraFrameWidthOffset;
    }

    public Integer getCameraFrameOffsetWidth() {
        return mCameraFrameWidthOffset;
    }

    /**
     * Sets custom status label text
     * @param customValue custom status label text
     */
    void setCustomLabelStatus(SpannableString customValue) {
        this.mCustomLabelValue = customValue;
    }

    /**
     * Returns custom status label text
     * @return custom status label text
     */
    public SpannableString getCustomLabelStatus() {
        return mCustomLabelValue;
    }

    public Float getCustomStatusPositionMultiplier() {
        return mCustomStatusPositionMultiplier;
    }

    /**
     * Sets how many screen heights the custom status message position should be offset vertically.
     * Valid value is a float >= 0.0
     * @param customStatusPositionMultiplier position multiplier
     */
    void setCustomStatusPositionMultiplier(@FloatRange(from = 0) Float customStatusPositionMultiplier) {
        this.mCustomStatusPositionMultiplier = customStatusPositionMultiplier;
    }

    public Float getCameraFrameVerticalPositionMultiplier() {
        return mCameraFramePositionMultiplier;
    }

    /**
     * Sets how many screen heights the camera frame position should be offset vertically.
     * Valid value is a float >= 0.0
     * @param cameraFramePositionMultiplier position multiplier
     */
    void setCameraFrameVerticalPositionMultiplier(@FloatRange(from = 0) Float cameraFramePositionMultiplier) {
        this.mCameraFramePositionMultiplier = cameraFramePositionMultiplier;
    }

    public Float getCameraFrameLandscapeAspectRatio() {
        return mCameraFrameLandscapeAspectRatio;
    }

    /**
     * Sets custom landscape camera frame aspect ratio
     * @param cameraFrameLandscapeAspectRatio landscape camera frame aspect ratio
     */
    void setCameraFrameLandscapeAspectRatio(@FloatRange(from = 0) Float cameraFrameLandscapeAspectRatio) {
        this.mCameraFrameLandscapeAspectRatio = cameraFrameLandscapeAspectRatio;
    }

    public Float getCameraFramePortraitAspectRatio() {
        return mCameraFramePortraitAspectRatio;
    }

    /**
     * Sets custom portrait camera frame aspect ratio
     * @param cameraFramePortraitAspectRatio portrait camera frame aspect ratio
     */
    void setCameraFramePortraitAspectRatio(@FloatRange(from = 0) Float cameraFramePortraitAspectRatio) {
        this.mCameraFramePortraitAspectRatio = cameraFramePortraitAspectRatio;
    }

    public Float getCameraFrameCornerRadius() {
        return mCameraFrameCornerRadius;
    }

    /**
     * Sets custom camera frame's corner radius
     * @param cameraFrameCornerRadius camera frame's corner radius
     */
    void setCameraFrameCornerRadius(@FloatRange(from = 0) Float cameraFrameCornerRadius) {
        this.mCameraFrameCornerRadius = cameraFrameCornerRadius;
    }

    public Paint.Cap getCameraFrameLineCap() {
        return cameraFrameLineCap;
    }

    /**
     * Sets camera frame's line cap style
     * @param cameraFrameLineCap camera frame's line cap style
     */
    void setCameraFrameLineCap(Paint.Cap cameraFrameLineCap) {
        this.cameraFrameLineCap = cameraFrameLineCap;
    }

    public Drawable getTorchImageOnDrawable() {
        return torchButtonOnImageDrawable;
    }

    void setTorchImageOnDrawable(Drawable torchButtonOnImage) {
        this.torchButtonOnImageDrawable = torchButtonOnImage;
    }

    public Drawable getTorchImageOffDrawable() {
        return torchButtonOffImageDrawable;
    }

    void setTorchImageOffDrawable(Drawable torchButtonOffImage) {
        this.torchButtonOffImageDrawable = torchButtonOffImage;
    }

    public Drawable getCloseButtonDrawable() {
        return closeButtonDrawable;
    }

    void setCloseButtonDrawable(Drawable closeButtonDrawable) {
        this.closeButtonDrawable = closeButtonDrawable;
    }

    public Drawable getCaptureButtonDrawable() {
        return captureButtonImageDrawable;
    }

    void setCaptureButtonDrawable(Drawable captureButtonImageDrawable) {
        this.captureButtonImageDrawable = captureButtonImageDrawable;
    }

    public Drawable getChangeFrameCollapseButtonDrawable() {
        return changeFrameButtonCollapseImageDrawable;
    }

    void setChangeFrameCollapseButtonDrawable(Drawable changeFrameButtonCollapseImageDrawable) {
        this.changeFrameButtonCollapseImageDrawable = changeFrameButtonCollapseImageDrawable;
    }

    public Drawable getChangeFrameExpandButtonDrawable() {
        return changeFrameButtonExpandImageDrawable;
    }

    void setChangeFrameExpandButtonDrawable(Drawable changeFrameButtonExpandImageDrawable) {
        this.changeFrameButtonExpandImageDrawable = changeFrameButtonExpandImageDrawable;
    }

    public Drawable getCameraSwitchButtonDrawable() {
        return cameraSwitchButtonImage;
    }

    void setCameraSwitchButtonDrawable(Drawable cameraSwitchButtonImage) {
        this.cameraSwitchButtonImage = cameraSwitchButtonImage;
    }

    public Float getToolbarSize() {
        return toolbarSize;
    }

    void setToolbarSize(Float toolbarSize) {
        this.toolbarSize = toolbarSize;
    }

    /**
     * Each call returns a new editor holding its own snapshot of the current values. Changes stay
     * in that snapshot until apply() or applyImmediately() is called.
     */
    public CustomizationEditor edit() {
        return new CustomizationEditor(this);
    }

    /**
     * Staged editor. Setters write to a private copy (tempCustomization), and apply() copies every
     * field back to the owning instance at once. Readers of the instance therefore never see a
     * half-edited set made through one editor. If two editors from the same instance both apply,
     * the later apply overwrites every field, including ones it never changed, with its own
     * snapshot.
     */
    public static class CustomizationEditor {
        private ParamsCustomization customizationInstance;

        /**
         * The snapshot is taken here, at construction. Changes made to the instance after edit()
         * returns are not seen by this editor, and apply() will overwrite them.
         */
        CustomizationEditor(ParamsCustomization customizationInstance) {
            this.customizationInstance = customizationInstance;
            // Start from a fresh instance whose defaults are then fully replaced by copy(). Nulls
            // in the source also replace the defaults, so the snapshot matches the source exactly.
            tempCustomization = new ParamsCustomization();
            copy(tempCustomization, this.customizationInstance);
        }

        /**
         * Declared after the constructor but assigned in it. Field order does not matter because
         * this field has no initializer.
         */
        private ParamsCustomization tempCustomization;

        /**
         * Sets the Paint.Cap style for camera frame line.
         * @param cameraFrameLineCap Paint.Cap style of camera frame's line
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameLineCap(Paint.Cap cameraFrameLineCap) {
            tempCustomization.setCameraFrameLineCap(cameraFrameLineCap);
            return this;
        }
        /**
         * Sets the corner radius for camera frame.
         * @param cameraFrameCornerRadius angles radius of camera preview frame
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameCornerRadius(Float cameraFrameCornerRadius) {
            tempCustomization.setCameraFrameCornerRadius(cameraFrameCornerRadius);
            return this;
        }

        public CustomizationEditor setCameraFramePortraitAspectRatio(Float cameraFramePortraitAspectRatio) {
            tempCustomization.setCameraFramePortraitAspectRatio(cameraFramePortraitAspectRatio);
            return this;
        }

        public CustomizationEditor setCameraFrameLandscapeAspectRatio(Float cameraFrameLandscapeAspectRatio) {
            tempCustomization.setCameraFrameLandscapeAspectRatio(cameraFrameLandscapeAspectRatio);
            return this;
        }

        /**
         * Sets how many screen heights the camera frame position should be offset vertically.
         * Valid value is a float >= 0.0
         * @param cameraFramePositionMultiplier position multiplier
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameVerticalPositionMultiplier(@FloatRange(from = 0) Float cameraFramePositionMultiplier) {
            tempCustomization.setCameraFrameVerticalPositionMultiplier(cameraFramePositionMultiplier);
            return this;
        }

        /**
         * Sets how many screen heights the custom status message position should be offset vertically.
         * Valid value is a float >= 0.0
         * @param customStatusPositionMultiplier position multiplier
         * @return CustomizationEditor
         */
        public CustomizationEditor setCustomStatusPositionMultiplier(@FloatRange(from = 0) Float customStatusPositionMultiplier) {
            tempCustomization.setCustomStatusPositionMultiplier(customStatusPositionMultiplier);
            return this;
        }

        /**
         * Sets custom status label text
         * @param customValue custom status label text
         * @return CustomizationEditor
         */
        public CustomizationEditor setCustomLabelStatus(SpannableString customValue) {
            tempCustomization.setCustomLabelStatus(customValue);
            return this;
        }

        /**
         * Sets the value of the background mask alpha
         * @param backgroundMaskAlpha Valid value is a Float in range 0 to 1
         * @return CustomizationEditor
         */
        public CustomizationEditor setBackgroundMaskAlpha(@FloatRange(from = 0, to = 1) Float backgroundMaskAlpha) {
            tempCustomization.setBackgroundMaskAlpha(backgroundMaskAlpha);
            return this;
        }

        /**
         * Sets the background {@link Drawable} for camera frame border
         * @param backgroundImage {@link Drawable}
         * @return CustomizationEditor
         */
        public CustomizationEditor setBorderBackgroundImage(Drawable backgroundImage) {
            tempCustomization.setBorderBackgroundImage(backgroundImage);
            return this;
        }

        /**
         * Sets the width offset of the camera preview frame
         * @param cameraFrameWidthOffset value to offset camera frame width
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameOffsetWidth(@IntRange(from = 0) Integer cameraFrameWidthOffset) {
            tempCustomization.setCameraFrameOffsetWidth(cameraFrameWidthOffset);
            return this;
        }

        /**
         * Sets how many screen heights the 'result' camera preview text position should be offset from the top.
         * Valid value is a float >= 0.0
         * @param resultStatusPositionMultiplier position multiplier
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatusPositionMultiplier(@FloatRange(from = 0) Float resultStatusPositionMultiplier) {
            // Writes the field directly rather than through setResultStatusPositionMultiplier.
            // Both only assign, so the stored value is the same.
            tempCustomization.mResultStatusPositionMultiplier = resultStatusPositionMultiplier;
            return this;
        }

        /**
         * Sets how many screen heights the camera preview text position should be offset from the top.
         * Valid value is a float >= 0.0
         * @param StatusPositionMultiplier position multiplier
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatusPositionMultiplier(@FloatRange(from = 0) Float StatusPositionMultiplier) {
            tempCustomization.setStatusPositionMultiplier(StatusPositionMultiplier);
            return this;
        }

        /**
         * Sets background image Matrix of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationBackImageMatrix(Matrix backImageMatrix) {
            tempCustomization.setMultipageAnimationBackImageMatrix(backImageMatrix);
            return this;
        }

        /**
         * Sets background image scaleType of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationBackImageScaleType(ImageView.ScaleType backImageScaleType) {
            tempCustomization.setMultipageAnimationBackImageScaleType(backImageScaleType);
            return this;
        }

        /**
         * Sets Matrix of camera preview screen help animation
         */
        public CustomizationEditor setHelpAnimationImageMatrix(Matrix helpAnimationImageMatrix) {
            tempCustomization.setHelpAnimationImageMatrix(helpAnimationImageMatrix);
            return this;
        }

        /**
         * Sets Resource of background image of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationBackImage(Drawable multipageAnimationBackImage) {
            tempCustomization.setMultipageAnimationBackImage(multipageAnimationBackImage);
            return this;
        }

        /**
         * Sets front image Matrix of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationFrontImageMatrix(Matrix frontImageMatrix) {
            tempCustomization.setMultipageAnimationFrontImageMatrix(frontImageMatrix);
            return this;
        }

        /**
         * Sets camera preview help animation image scaleType
         */
        public CustomizationEditor setHelpAnimationImageScaleType(ImageView.ScaleType helpAnimationImageScaleType) {
            tempCustomization.setHelpAnimationImageScaleType(helpAnimationImageScaleType);
            return this;
        }

        /**
         * Sets front image scaleType of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationFrontImageScaleType(ImageView.ScaleType frontImageScaleType) {
            tempCustomization.setMultipageAnimationFrontImageScaleType(frontImageScaleType);
            return this;
        }

        /**
         * Sets front resource image of multi-page document animation
         */
        public CustomizationEditor setMultipageAnimationFrontImage(Drawable multipageAnimationFrontImage) {
            tempCustomization.setMultipageAnimationFrontImage(multipageAnimationFrontImage);
            return this;
        }

        /**
         * Sets camera preview help animation image
         */
        public CustomizationEditor setHelpAnimationImage(Drawable helpAnimationImage) {
            tempCustomization.setHelpAnimationImageDrawable(helpAnimationImage);
            return this;
        }

        /**
         * Sets the visibility of background mask on camera preview screen
         * @return CustomizationEditor
         */
        public CustomizationEditor setShowBackgroundMask(boolean showBackgroundMask) {
            tempCustomization.setShowBackgroundMask(showBackgroundMask);
            return this;
        }

        /**
         * Sets the visibility of multi-page animation on camera preview screen
         * @return CustomizationEditor
         */
        public CustomizationEditor setShowNextPageAnimation(boolean showNextPageAnimation) {
            tempCustomization.setShowNextPageAnimation(showNextPageAnimation);
            return this;
        }

        /**
         * Sets color of activity indicator
         * @return CustomizationEditor
         */
        public CustomizationEditor setActivityIndicatorColor(String activityIndicatorColor) {
            tempCustomization.setActivityIndicatorColor(activityIndicatorColor);
            return this;
        }

        /**
         * Sets tint color of the main view controls
         * @return CustomizationEditor
         */
        public CustomizationEditor setTintColor(String tintColor) {
            tempCustomization.setTintColor(tintColor);
            return this;
        }

        /**
         * Sets background color of multi-page button
         * @return CustomizationEditor
         */
        public CustomizationEditor setMultipageButtonBackgroundColor(String multipageButtonBackgroundColor) {
            tempCustomization.setMultipageButtonBackgroundColor(multipageButtonBackgroundColor);
            return this;
        }

        /**
         * Sets background color of 'result' camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatusBackgroundColor(String resultStatusBackgroundColor) {
            tempCustomization.setResultStatusBackgroundColor(resultStatusBackgroundColor);
            return this;
        }

        /**
         * Sets text color of result camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatusTextColor(String resultStatusTextColor) {
            tempCustomization.setResultStatusTextColor(resultStatusTextColor);
            return this;
        }

        /**
         * Sets the size of result camera preview text.
         * @param resultStatusTextSize the size of result camera preview text(with min value 8, max value 24)
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatusTextSize(@IntRange(from = 8, to = 24) Integer resultStatusTextSize) {
            tempCustomization.setResultStatusTextSize(resultStatusTextSize);
            return this;
        }

        /**
         * Sets font of result camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatusTextFont(Typeface resultStatusTextFont) {
            tempCustomization.setResultStatusTextFont(resultStatusTextFont);
            return this;
        }

        /**
         * Sets camera preview frame line length
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameLineLength(Integer cameraFrameLineLength) {
            // No range annotation here, unlike the inner setter's 5 to 100. The value is passed
            // through unchanged.
            tempCustomization.setCameraFrameLineLength(cameraFrameLineLength);
            return this;
        }

        public CustomizationEditor setCameraFrameShapeType(Integer cameraFrameShapeType) {
            tempCustomization.setCameraFrameShapeType(cameraFrameShapeType);
            return this;
        }

        /**
         * Sets text color of camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatusTextColor(String statusTextColor) {
            tempCustomization.setStatusTextColor(statusTextColor);
            return this;
        }

        /**
         * Sets text size of camera preview text
         * @param statusTextSize the size of camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatusTextSize(@IntRange(from = 8, to = 24) Integer statusTextSize) {
            tempCustomization.setStatusTextSize(statusTextSize);
            return this;
        }

        /**
         * Sets background color of camera preview screen text
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatusBackgroundColor(String statusBackgroundColor) {
            tempCustomization.setStatusBackgroundColor(statusBackgroundColor);
            return this;
        }

        /**
         * Sets font of camera preview screen text
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatusTextFont(Typeface statusTextFont) {
            tempCustomization.setStatusTextFont(statusTextFont);
            return this;
        }

        /**
         * Sets active color of camera preview frame
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameActiveColor(String cameraFrameActiveColor) {
            tempCustomization.setCameraFrameActiveColor(cameraFrameActiveColor);
            return this;
        }

        /**
         * Sets default color of camera preview frame
         * @param cameraFrameDefaultColor color of camera preview frame
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameDefaultColor(String cameraFrameDefaultColor) {
            tempCustomization.setCameraFrameDefaultColor(cameraFrameDefaultColor);
            return this;
        }

        /**
         * Sets border width of camera preview frame
         * @param cameraFrameBorderWidth border width of camera preview frame
         * @return CustomizationEditor
         */
        public CustomizationEditor setCameraFrameBorderWidth(Integer cameraFrameBorderWidth) {
            // Passed unchanged to the inner setter, whose 0 to 25 annotation is not checked at
            // runtime.
            tempCustomization.setCameraFrameBorderWidth(cameraFrameBorderWidth);
            return this;
        }

        /**
         * Sets visibility of help animation on camera preview screen
         * @return CustomizationEditor
         */
        public CustomizationEditor setShowHelpAnimation(boolean showHelpAnimation) {
            tempCustomization.setShowHelpAnimation(showHelpAnimation);
            return this;
        }

        /**
         * Sets visibility of result status messages on camera preview screen
         * @return CustomizationEditor
         */
        public CustomizationEditor setShowResultStatusMessages(boolean showResultStatusMessages) {
            tempCustomization.setShowResultStatusMessages(showResultStatusMessages);
            return this;
        }

        /**
         * Sets visibility of text messages on camera preview screen
         * @return CustomizationEditor
         */
        public CustomizationEditor setShowStatusMessages(boolean showStatusMessages) {
            tempCustomization.setShowStatusMessages(showStatusMessages);
            return this;
        }

        /**
         * Sets text of 'result' camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setResultStatus(String resultStatus) {
            tempCustomization.setResultStatus(resultStatus);
            return this;
        }

        /**
         * Sets text of camera preview text
         * @return CustomizationEditor
         */
        public CustomizationEditor setStatus(String status) {
            tempCustomization.setStatus(status);
            return this;
        }

        public CustomizationEditor setTorchImageOn(Drawable torchButtonOnImage) {
            tempCustomization.setTorchImageOnDrawable(torchButtonOnImage);
            return this;
        }

        public CustomizationEditor setTorchImageOff(Drawable torchButtonOffImage) {
            tempCustomization.setTorchImageOffDrawable(torchButtonOffImage);
            return this;
        }

        public CustomizationEditor setCloseButtonImage(Drawable closeButtonImage) {
            tempCustomization.setCloseButtonDrawable(closeButtonImage);
            return this;
        }

        public CustomizationEditor setCaptureButtonImage(Drawable captureButtonImage) {
            tempCustomization.setCaptureButtonDrawable(captureButtonImage);
            return this;
        }

        public CustomizationEditor setChangeFrameCollapseButtonImage(Drawable changeFrameButtonImage) {
            tempCustomization.setChangeFrameCollapseButtonDrawable(changeFrameButtonImage);
            return this;
        }

        public CustomizationEditor setChangeFrameExpandButtonImage(Drawable changeFrameButtonImage) {
            tempCustomization.setChangeFrameExpandButtonDrawable(changeFrameButtonImage);
            return this;
        }

        public CustomizationEditor setCameraSwitchButtonImage(Drawable cameraSwitchButtonImage) {
            tempCustomization.setCameraSwitchButtonDrawable(cameraSwitchButtonImage);
            return this;
        }

        public CustomizationEditor setToolbarSize(Float toolbarSize) {
            tempCustomization.setToolbarSize(toolbarSize);
            return this;
        }

        /**
         * Copies the whole snapshot, not just the fields set on this editor. Calling apply() again
         * re-applies the same snapshot plus any later edits. The editor stays usable after apply.
         */
        public void apply() {
            copy(customizationInstance, tempCustomization);
        }

        /**
         * Applies first so the values are already stored when any receiver reacts to the
         * broadcast. Reversing the order could let a listener read the old settings.
         */
        public void applyImmediately(@NonNull Context context) {
            apply();
            // The broadcast action is the class's canonical name. Receivers must register for
            // exactly this string, so renaming or moving the class changes the action.
            Intent intent = new Intent(ParamsCustomization.class.getCanonicalName());
            // Limits delivery to components in the caller's own package. Receivers in other apps
            // never get this broadcast.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        /**
         * Field-by-field shallow copy from source to target through the package-private setters.
         * Drawable, Matrix, Typeface and SpannableString references are shared, not cloned. A
         * Matrix mutated after apply() is therefore seen by both objects. Any new field must be
         * added here, or it is silently dropped by both the editor snapshot and apply().
         */
        private static void copy(ParamsCustomization target, ParamsCustomization source) {
            target.setCustomLabelStatus(source.getCustomLabelStatus());
            target.setActivityIndicatorColor(source.getActivityIndicatorColor());
            // Boxed values such as this Float are copied as references, including null. Setter
            // range annotations do not reject null or out-of-range values at runtime.
            target.setBackgroundMaskAlpha(source.getBackgroundMaskAlpha());
            target.setBorderBackgroundImage(source.getBorderBackgroundImage());
            target.setCameraFrameActiveColor(source.getCameraFrameActiveColor());
            target.setCameraFrameBorderWidth(source.getCameraFrameBorderWidth());
            target.setCameraFrameCornerRadius(source.getCameraFrameCornerRadius());
            target.setCameraFrameDefaultColor(source.getCameraFrameDefaultColor());
            target.setCameraFrameLandscapeAspectRatio(source.getCameraFrameLandscapeAspectRatio());
            target.setCameraFrameLineCap(source.getCameraFrameLineCap());
            target.setCameraFrameLineLength(source.getCameraFrameLineLength());
            target.setCameraFramePortraitAspectRatio(source.getCameraFramePortraitAspectRatio());
            target.setCameraFrameShapeType(source.getCameraFrameShapeType());
            target.setCameraFrameVerticalPositionMultiplier(source.getCameraFrameVerticalPositionMultiplier());
            // Pairs the getter and setter named "OffsetWidth", which are backed by
            // mCameraFrameWidthOffset.
            target.setCameraFrameOffsetWidth(source.getCameraFrameOffsetWidth());
            target.setCustomStatusPositionMultiplier(source.getCustomStatusPositionMultiplier());
            target.setHelpAnimationImageDrawable(source.getHelpAnimationImageDrawable());
            target.setHelpAnimationImageMatrix(source.getHelpAnimationImageMatrix());
            target.setHelpAnimationImageScaleType(source.getHelpAnimationImageScaleType());
            target.setMultipageAnimationBackImage(source.getMultipageAnimationBackImage());
            target.setMultipageAnimationBackImageMatrix(source.getMultipageAnimationBackImageMatrix());
            target.setMultipageAnimationBackImageScaleType(source.getMultipageAnimationBackImageScaleType());
            target.setMultipageAnimationFrontImage(source.getMultipageAnimationFrontImage());
            target.setMultipageAnimationFrontImageMatrix(source.getMultipageAnimationFrontImageMatrix());
            target.setMultipageAnimationFrontImageScaleType(source.getMultipageAnimationFrontImageScaleType());
            target.setMultipageButtonBackgroundColor(source.getMultipageButtonBackgroundColor());
            target.setResultStatus(source.getResultStatus());
            target.setResultStatusBackgroundColor(source.getResultStatusBackgroundColor());
            // The boolean flags are primitives, so they always carry a value. Unlike the boxed
            // fields, they can never be null.
            target.setShowResultStatusMessages(source.isShowResultStatusMessages());
            target.setResultStatusPositionMultiplier(source.getResultStatusPositionMultiplier());
            target.setResultStatusTextColor(source.getResultStatusTextColor());
            target.setResultStatusTextFont(source.getResultStatusTextFont());
            target.setResultStatusTextSize(source.getResultStatusTextSize());
            target.setStatus(source.getStatus());
            target.setShowBackgroundMask(source.isShowBackgroundMask());
            target.setShowHelpAnimation(source.isShowHelpAnimation());
            target.setShowNextPageAnimation(source.isShowNextPageAnimation());
            target.setShowStatusMessages(source.isShowStatusMessages());
            target.setStatusPositionMultiplier(source.getStatusPositionMultiplier());
            target.setStatusTextColor(source.getStatusTextColor());
            target.setStatusBackgroundColor(source.getStatusBackgroundColor());
            target.setStatusTextFont(source.getStatusTextFont());
            target.setStatusTextSize(source.getStatusTextSize());
            target.setTintColor(source.getTintColor());
            target.setTorchImageOnDrawable(source.getTorchImageOnDrawable());
            target.setTorchImageOffDrawable(source.getTorchImageOffDrawable());
            target.setCloseButtonDrawable(source.getCloseButtonDrawable());
            target.setCaptureButtonDrawable(source.getCaptureButtonDrawable());
            target.setChangeFrameCollapseButtonDrawable(source.getChangeFrameCollapseButtonDrawable());
            target.setChangeFrameExpandButtonDrawable(source.getChangeFrameExpandButtonDrawable());
            target.setCameraSwitchButtonDrawable(source.getCameraSwitchButtonDrawable());
            target.setToolbarSize(source.getToolbarSize());
        }
    }
}
