/*
 * Routes a scanned QR string by the query part after its first "?". Group codes are split into a
 * key-value map for QrCodeHandleUtil, and user card codes open FriendCardActivity with their
 * single value as "intent_data".
 */
package com.lorsalia.sp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;

import java.util.HashMap;

public class HideIntentUtil {

    public static void handleQrCode(Activity activity,String string) throws Exception{

        UI.logE("路径=" + string);

        String[] array = string.split("\\?");

        // A string without "?" throws ArrayIndexOutOfBoundsException here. Strings matching
        // neither marker do nothing, and "groupqr" is checked first.
        String body = array[1];


        if (string.contains("groupqr")){  //群组码扫描
            HashMap<String, String> map = new HashMap<String, String>();

            String[] bodys = body.split("&");
            for (String value : bodys){
                // A pair with no "=" or an empty value, such as "a=", yields one element, so is[1]
                // throws.
                String[] is = value.split("=");
                map.put(is[0],is[1]);
            }
            QrCodeHandleUtil.handleGroupCard(activity,map);
        }
        else if (string.contains("userqr")){ //名片码扫描
            String[] is = body.split("=");

            // "id=42" gives ["id","42"] and passes, but a body with a second "=" fails this check.
            if (is.length != 2 || StringUtil.isEmpty(is[1])){
                throw new Exception("StringUtil.isEmpty(is[1])");
            }

            Bundle bundle = new Bundle();
            bundle.putString("intent_data",is[1]);

            Intent it = new Intent(activity, FriendCardActivity.class);
            it.putExtras(bundle);

            activity.startActivity(it);
        }
    }

}
