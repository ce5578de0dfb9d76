/*
 * Blurs images as a Glide bitmap transformation: transform copies the source into a mutable
 * ARGB_8888 bitmap, runs RenderScript's intrinsic Gaussian blur over it with the configured
 * radius, and writes the result back into that copy. The radius is the only value that sets
 * instances apart, so the disk cache key, equals and hashCode all derive from it.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 利用 Glide图片处理  完成模糊当前的背景
 *
 */

public class BlurTransformation extends BitmapTransformation {
    private RenderScript rs;  //android自带的 RenderScript
    private int radius;  //模糊的半径大小

    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25; any other value makes setRadius
     * throw during transform, not here.
     */
    public BlurTransformation(Context context, int radius) {
        rs = RenderScript.create(context);
        this.radius = radius;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The copy leaves the pooled source untouched and gives a mutable four-byte-per-pixel
        // bitmap that matches the U8_4 element the blur script is created with.
        Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

        //使用 RenderScript 新建一个Allocation 对象 用于存储 创建的bitmap 。
        Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);

        // Allocation 对象 存储 我们最终处理之后的图像数据
        Allocation output = Allocation.createTyped(rs, input.getType());

        // 根据用RenderScript脚本高斯模糊
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //设置输入的位图数据
        script.setInput(input);

        // 设置模糊半径
        script.setRadius(radius);

        // 根据输入关联脚本生成
        script.forEach(output);

        // 将带有最终模糊图像的分配数据复制到位图中
        output.copyTo(blurredBitmap);

        // These are released only after copyTo has moved the blurred pixels into blurredBitmap.
        input.destroy();
        output.destroy();
        script.destroy();

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The fixed text and the radius go into the digest, so each radius has its own cache key.
        messageDigest.update(("blur transformation" + radius).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same radius compare equal, so Glide can reuse a cached result
        // across separately created transformations.
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("blur transformation" + radius).hashCode();
    }
}
