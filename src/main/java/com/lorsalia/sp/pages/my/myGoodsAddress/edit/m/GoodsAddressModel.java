/*
 * Sends delivery address changes to the server, each at Url.GOODS_ADDRESS with a different
 * request. Editing PUTs JSON, adding POSTs a string, and deleting sends a DELETE to an id path.
 * Each method maps code 200 to its own success callback and other codes to requireFailed with the
 * code and body. Network failures pass straight through to requireFailed.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.p.GoodsAddressCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

public class GoodsAddressModel implements EditAddressModelInterface {

    @Override
    public void editAddress(final GoodsAddressEntity entity, final GoodsAddressCallBack callBack) {
        // Logs the exact body that is sent next.
        UI.logE("编辑收货地址=" + entity.toEditString());
        NetConnection.putReqToJson(Url.GOODS_ADDRESS, entity.toEditString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                // Whether the address is now the default comes from the entity that was sent, not
                // from the response: getDefaultAddress() == 1 gives true.
                if (code == 200)
                    callBack.editAddressSuccess(entity.getDefaultAddress() == 1);
                else callBack.requireFailed(new SpException(code, result));
            }
        });
    }

    @Override
    public void addAddress(final GoodsAddressEntity entity, final GoodsAddressCallBack callBack) {
        UI.logE("添加收货地址=" + entity.toAddString());
        NetConnection.postReqToString(Url.GOODS_ADDRESS, entity.toAddString(),
                new NetConnection.MainCallBack() {
                    @Override
                    public void onFailed(SpException e) {
                        callBack.requireFailed(e);
                    }

                    @Override
                    public void onResponse(int code, String result) {
                        if (code == 200)
                            callBack.addAddressSuccess();
                        else callBack.requireFailed(new SpException(code, result));
                    }
                });
    }

    @Override
    public void deleteAddress(final int id, final GoodsAddressCallBack callBack) {
        // The id becomes a path segment, so id 7 goes to Url.GOODS_ADDRESS + "/7", with an empty
        // body.
        NetConnection.toDelete(Url.GOODS_ADDRESS + "/" + id, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                if (code == 200)
                    callBack.deleteAddressSuccess(id);
                else if (code == 10001)
                    callBack.deleteAddressSuccess(id);
                else callBack.requireFailed(new SpException(code, result));
            }
        });
    }
}
