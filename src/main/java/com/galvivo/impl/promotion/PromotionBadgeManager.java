/*
 * Records and reads back, per promotion badge target, the time in seconds when its contents were
 * last requested, persisted through the Property store. Both public methods load the properties
 * first if needed and build the key as the target's promotion key plus an optional postfix, so a
 * write and a read match only with the same target and postfix. memorizeContentsRequest writes the
 * file at once, then logs the stored NEWS and NOTICE times.
 */
package com.galvivo.impl.promotion;

import android.text.TextUtils;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;

public class PromotionBadgeManager {

    /**
     * Key example: promotion key K with postfix "_2" is stored under "K_2"; a null or empty
     * postfix gives just "K". The value is whole seconds since the epoch, kept as a string.
     */
    public static void memorizeContentsRequest(Promotion.PromotionBadgeTarget target, String postfix) {
        long timeStamp = System.currentTimeMillis() / 1000;
        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(Configuration.getContext());
        }
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append(target.getPromotionKey());
        if(!TextUtils.isEmpty(postfix)) {
            sbBuilder.append(postfix);
        }
        Property.getInstance().setValue(sbBuilder.toString(), String.valueOf(timeStamp));
        LoggerImpl.iB(Promotion.TAG, "[BadgeManager::memorize..()] key : " + target.getPromotionKey() + ", value : "+String.valueOf(timeStamp));
        Property.getInstance().writeProperties(Configuration.getContext());

        printTimeContentsRequested();
    }

    /**
     * Returns 0 when nothing is stored or the stored text is not a valid long, so a missing record
     * looks the same as one made at time 0.
     */
    public static long getTimeContentsRequested(Promotion.PromotionBadgeTarget target, String postfix) {
        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(Configuration.getContext());
        }

        long timeStamp = 0;
        try {
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(target.getPromotionKey());
            if(!TextUtils.isEmpty(postfix)) {
                sbBuilder.append(postfix);
            }
            String value = Property.getInstance().getValue(sbBuilder.toString());
            if(value != null) {
                timeStamp = Long.valueOf(value);
            }

        } catch(NumberFormatException exception){
            exception.printStackTrace();
        }
        return timeStamp;
    }

    private static void printTimeContentsRequested() {
        long timeNow = System.currentTimeMillis() / 1000;
        LoggerImpl.iB(Promotion.TAG, "[BadgeManager::printTimeContentsRequested()] : ");
        LoggerImpl.iB(Promotion.TAG, ":: Let's check the time contents has requested. \n:: Now : "+timeNow);

        long timeContentsRequestedNews = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NEWS, null);
        long timeContentsRequestedNotice = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NOTICE, null);

        // Minutes are total seconds divided by 60, not the remainder: a 3700 s gap logs as 1 h 61
        // m 3700 s. A target never stored reads as 0, so its gap equals the current time.
        LoggerImpl.iB(Promotion.TAG, ":: [timeContentsRequestedNews] was called at " + timeContentsRequestedNews + " and is " + (timeNow - timeContentsRequestedNews)/3600 + " h " + (timeNow - timeContentsRequestedNews)/60 + " m " + (timeNow - timeContentsRequestedNews) + " s before.");
        LoggerImpl.iB(Promotion.TAG, ":: [timeContentsRequestedNotice] was called at " + timeContentsRequestedNotice + " and is " + (timeNow - timeContentsRequestedNotice)/3600 + " h " + (timeNow - timeContentsRequestedNotice)/60 + " m " + (timeNow - timeContentsRequestedNotice) + " s before.");
    }

}
