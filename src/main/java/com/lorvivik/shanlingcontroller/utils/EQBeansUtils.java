/*
 * Builds the list of equalizer presets offered for a device: the two flags pick one of three fixed
 * tables, and each preset pairs a localized name with one value per band and a false flag. In
 * every table the Customize preset comes first and has all bands equal, while the other presets
 * vary around that level.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.EQBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * EQBeans 预设模式
 */

public class EQBeansUtils {
    public static List<EQBean> getEQbeans(Context context, boolean isSLPro, boolean isFiveBand) {
        List<EQBean> beans = new ArrayList<>();

        // SL Pro devices get either five or ten bands; every other device gets the ten-band table
        // below.
        if (isSLPro) {
            // The five-band table holds six presets and offers bass and treble boosts in place of
            // Blues, Classical and Folk.
            if (isFiveBand) {  //5段EQ预设
                beans.add(new EQBean(context.getString(R.string.Customize), new int[]{720, 720, 720, 720, 720}, false));
                beans.add(new EQBean(context.getString(R.string.bass_boost), new int[]{1008, 780, 726,720, 720}, false));
                beans.add(new EQBean(context.getString(R.string.treble_boost), new int[]{720, 720, 828,1170,1440}, false));
                beans.add(new EQBean(context.getString(R.string.Rock), new int[]{960,720, 630,870,840}, false));
                beans.add(new EQBean(context.getString(R.string.Jazz), new int[]{768,768,834,840,840}, false));
                beans.add(new EQBean(context.getString(R.string.Pop), new int[]{780,840,660,828,840}, false));
            }else{
                // Each ten-band SL Pro value is six times the matching value in the non-SL Pro
                // table; for example Blues starts 600, 720, 840 against 100, 120, 140.
                beans.add(new EQBean(context.getString(R.string.Customize), new int[]{720, 720, 720, 720, 720,720,720,720,720,720}, false));
                beans.add(new EQBean(context.getString(R.string.Blues), new int[]{600, 720, 840,780, 720,720,720,720,600,480}, false));
                beans.add(new EQBean(context.getString(R.string.Classical), new int[]{720, 1200, 0,960,720,720,720,720,840,840}, false));
                beans.add(new EQBean(context.getString(R.string.Rock), new int[]{600, 720, 840, 1440, 1440,1440,1440,1440,1440,1440}, false));
                beans.add(new EQBean(context.getString(R.string.Jazz), new int[]{720, 720, 720, 960,960,960,720,840,900,960}, false));
                beans.add(new EQBean(context.getString(R.string.Folk), new int[]{480, 720, 840, 780, 720,720,720,720,480,360}, false));
                beans.add(new EQBean(context.getString(R.string.Pop), new int[]{900, 780, 720, 600, 480,480,600,720,780,840}, false));
            }
        } else {    //others 设备  支持10段EQ设置
            // The flat level here is 120, against 720 in both SL Pro tables; Classical's third
            // band is 0 in both ten-band tables.
            beans.add(new EQBean(context.getString(R.string.Customize), new int[]{120,120, 120, 120, 120,120, 120, 120, 120,120}, false));
            beans.add(new EQBean(context.getString(R.string.Blues), new int[]{100, 120, 140, 130, 120,120, 120, 120, 100,80}, false));
            beans.add(new EQBean(context.getString(R.string.Classical), new int[]{120, 200, 0,160, 120, 120,  120,120, 140,140}, false));
            beans.add(new EQBean(context.getString(R.string.Rock), new int[]{100, 120, 140, 240, 240, 240,  240, 240, 240,240}, false));
            beans.add(new EQBean(context.getString(R.string.Jazz), new int[]{120, 120, 120, 160, 160, 160,  120,140, 150,160}, false));
            beans.add(new EQBean(context.getString(R.string.Folk), new int[]{80, 120, 140, 130, 120, 120, 120, 120,80, 60}, false));
            beans.add(new EQBean(context.getString(R.string.Pop), new int[]{150, 130, 120, 100, 80, 80, 100,120, 130,140}, false));
        }

        // A new list is built on every call, so callers can modify it freely, and each call
        // re-reads the localized names.
        return beans;
    }
}
