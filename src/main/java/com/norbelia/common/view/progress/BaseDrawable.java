/*
 * Declares what a tintable progress drawable must accept: tint color, tint list and tint mode
 * setters, plus paired getters and setters for showing its background and using intrinsic padding.
 */
package com.norbelia.common.view.progress;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface BaseDrawable {
    void setTint(@ColorInt int tintColor);

    void setTintList(@Nullable ColorStateList tint);

    void setTintMode(@NonNull PorterDuff.Mode tintMode);

    void setShowBackground(boolean showTrack);

    boolean getShowBackground();

    void setUseIntrinsicPadding(boolean useIntrinsicPadding);

    boolean getUseIntrinsicPadding();
}
